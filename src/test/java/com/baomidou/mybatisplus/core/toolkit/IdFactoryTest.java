package com.baomidou.mybatisplus.core.toolkit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IdFactoryTest {

    @Test
    public void idsIncreaseAndCarryTheWorkerId() {
        IdFactory factory = new IdFactory(2, 21);
        long last = 0;
        for (int i = 0; i < 10000; i++) {
            long id = factory.getId();
            assertTrue(id > last);
            assertEquals(21, (id >> 12) & 31);
            last = id;
        }
    }
}
