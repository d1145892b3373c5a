/*
 * Builds 64-bit IDs by packing elapsed milliseconds, an instance number, a worker number and a
 * per-millisecond sequence into separate bit ranges. getId is synchronized because every call
 * reads and updates the last timestamp, the sequence and the instance number.
 */
package com.baomidou.mybatisplus.core.toolkit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ID工厂
 *
 */
public class IdFactory {

    private static final Logger log = LoggerFactory.getLogger(IdFactory.class);

    private int moduleId = 1;

    private long workerId = 1;

    public IdFactory(){

    }

    /**
     * getId places workerId at bit 12 of each ID.
     */
    public IdFactory(int moduleId, long workerId) {
        this.moduleId = moduleId;
        this.workerId = workerId;
        log.info("serverId = {}, workId = {}", moduleId, workerId);
    }

    /**
     * 开始时间截
     */
    private final static long fromTime = 1288834974657L;

    /**
     * 机器id所占的位数
     */
    private final static long workerIdBits = 5L;

    private final static long dataCenterIdBits = 5L;

    /**
     * 序列在id中所占的位数
     */
    private final static long sequenceBits = 12L;

    /**
     * 机器ID向左移12位
     */
    private final static long workerIdShift  = sequenceBits;

    private final static long dataCenterIdShift = sequenceBits + workerIdBits;

    /**
     * 时间截向左移22位
     */
    private final static long timestampLeftShift = sequenceBits + workerIdBits + dataCenterIdBits;

    /**
     * 生成序列的掩码，这里是4095
     */
    private final static long sequenceMask = -1L ^ (-1L << sequenceBits);

    /**
     * 上次生产id时间截
     */
    private long lastTimestamp = -1L;

    /**
     * 0-4095
     */
    private long sequence = 0L;

    /**
     * 时钟回拨时递增，取值1-31
     */
    private long instanceId = 1L;

    public synchronized long getId() {
        long timestamp = currentTime();
        // When the clock has moved backwards, the instance number is bumped and wraps from 32 back
        // to 1, so it stays in 1 to 31. This changes the bits from 17 up for IDs issued on
        // repeated timestamps.
        if (timestamp < this.lastTimestamp) {
            log.warn("服务器时间被修改！");
            instanceId ++;
            if (instanceId == 1L << dataCenterIdBits) {
                instanceId = 1;
            }
        }

        // Within the same millisecond the sequence counts up. Wrapping from 4095 to 0 means that
        // millisecond is used up, so the method waits for the next one.
        if (lastTimestamp == timestamp) {
            sequence = (sequence + 1) & sequenceMask;
            if (sequence == 0) {
                timestamp = tilNextMillis(lastTimestamp);
            }
        }
        else {
            // A new millisecond, or a clock that went back, restarts the sequence at 0.
            sequence = 0L;
        }

        lastTimestamp = timestamp;

        // Example: elapsed 1, instance 1, worker 1 and sequence 0 give (1<<22)|(1<<17)|(1<<12) =
        // 4329472.
        return ((timestamp - fromTime) << timestampLeftShift)
               | (instanceId << dataCenterIdShift)
               | (workerId << workerIdShift)
               | sequence;
    }

    /**
     * 等待下一个毫秒的到来
     */
    private long tilNextMillis(final long lastTimestamp) {
        long timestamp = currentTime();
        // Busy-waits without sleeping until the clock passes the given millisecond.
        while (timestamp <= lastTimestamp) {
            timestamp = currentTime();
        }
        return timestamp;
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }
}
