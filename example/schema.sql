CREATE TABLE IF NOT EXISTS user_info (
    id BIGINT PRIMARY KEY,
    user_name VARCHAR(64) NOT NULL,
    age INT
);

CREATE TABLE IF NOT EXISTS user_item (
    id BIGINT PRIMARY KEY,
    user_id BIGINT NOT NULL,
    item_name VARCHAR(128)
);
