package com.adventnet.mfw.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the platform module framework's bean lookup (com.adventnet.mfw.bean.BeanUtil): named
 * service objects ("Persistence", "EPMDataAccess" ...) that the start registers and the code looks up.
 */
public class BeanUtil {

    private static final Map<String, Object> BEANS = new ConcurrentHashMap<>();

    public static void register(String name, Object bean) {
        BEANS.put(name, bean);
    }

    public static Object lookup(String name) throws Exception {
        Object bean = BEANS.get(name);
        if (bean == null) {
            throw new Exception("No bean registered under the name " + name);
        }
        return bean;
    }
}
