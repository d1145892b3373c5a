/*
 * With a worker property that is not a number and no IdFactory bean, the ids are expected to carry
 * 1 in bits 12 to 16.
 */
package com.garneno.mybatis.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class IdFactoryPlusBadWorkerTest {

    @Test
    public void aWorkerThatIsNoNumberFallsBackToTheDefaultFactory() {
        IdFactoryPlusPropertiesTest.startContext("seven", null);
        assertEquals(1, (IdFactoryPlus.getId() >> 12) & 31);
    }
}
