// Stand-in for the host framework's bean look-up: "PurePersistence" gives the Persistence bean.
package com.adventnet.mfw.bean;

import com.adventnet.persistence.Persistence;

public class BeanUtil {
    private static final Persistence PERSISTENCE = new Persistence();

    public static Object lookup(String beanName) throws Exception {
        if ("PurePersistence".equals(beanName)) {
            return PERSISTENCE;
        }
        throw new IllegalArgumentException("No bean named " + beanName);
    }
}
