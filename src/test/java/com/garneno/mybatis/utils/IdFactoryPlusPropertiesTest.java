/*
 * Starts a Spring context with server property 2 and a given worker property. It can also register
 * a ready-made bean named idFactory, then registers IdFactoryPlus and refreshes the context. The
 * other IdFactoryPlus test classes reuse startContext. In this case, worker 7 with no bean is
 * expected to give ids with 7 in bits 12 to 16.
 */
package com.garneno.mybatis.utils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import static org.junit.Assert.assertEquals;

/** IdFactoryPlus keeps its factory in static fields: each case is a test class of its own, run in its own JVM. */
public class IdFactoryPlusPropertiesTest {

    static void startContext(String worker, Object idFactory) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        Map<String, Object> properties = new HashMap<>();
        properties.put("jzt.app.server", "2");
        properties.put("jzt.app.worker", worker);
        // addFirst puts these test properties ahead of every other property source in the
        // environment.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", properties));
        if (idFactory != null) {
            // The bean is registered as a finished singleton before refresh, so it already exists
            // under the name idFactory while IdFactoryPlus is created.
            context.getBeanFactory().registerSingleton("idFactory", idFactory);
        }
        context.register(IdFactoryPlus.class);
        // Refreshing creates IdFactoryPlus, and the static getId calls in the tests are made only
        // after this point.
        context.refresh();
    }

    @Test
    public void idsCarryTheWorkerProperty() {
        startContext("7", null);
        assertEquals(7, (IdFactoryPlus.getId() >> 12) & 31);
    }
}
