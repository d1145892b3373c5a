/*
 * An IdFactory bean with worker 9 is registered while the worker property is 7, and the ids are
 * expected to carry 9.
 */
package com.garneno.mybatis.utils;

import com.baomidou.mybatisplus.core.toolkit.IdFactory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class IdFactoryPlusBeanTest {

    @Test
    public void idsComeFromTheIdFactoryBean() {
        IdFactoryPlusPropertiesTest.startContext("7", new IdFactory(3, 9));
        assertEquals(9, (IdFactoryPlus.getId() >> 12) & 31);
    }
}
