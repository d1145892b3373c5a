/*
 * Checks the bit layout of IdFactory ids: ids from one factory rise strictly and carry the worker
 * id, and when the clock seems to go backwards the instance value cycles within five bits.
 */
package com.baomidou.mybatisplus.core.toolkit;

import java.lang.reflect.Field;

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
            // Shifting right by 12 and masking with 31 reads bits 12 to 16, where the worker id 21
            // is expected.
            assertEquals(21, (id >> 12) & 31);
            last = id;
        }
    }

    @Test
    public void clockGoingBackKeepsTheInstanceInItsFiveBits() throws Exception {
        IdFactory factory = new IdFactory(2, 21);
        Field lastTimestamp = IdFactory.class.getDeclaredField("lastTimestamp");
        lastTimestamp.setAccessible(true);
        for (int i = 1; i <= 40; i++) {
            // Long.MAX_VALUE makes the current time look earlier than the last timestamp, so each
            // getId sees the clock going back.
            lastTimestamp.setLong(factory, Long.MAX_VALUE);
            // Bits 17 to 21 must hold i % 31 + 1: 2 for i = 1, 31 for i = 30 and 1 again for i =
            // 31, so the value stays within 1 to 31.
            assertEquals(i % 31 + 1, (factory.getId() >> 17) & 31);
        }
    }
}
