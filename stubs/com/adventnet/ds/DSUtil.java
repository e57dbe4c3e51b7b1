package com.adventnet.ds;

import com.zoho.cp.TraceInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/*
 * Stand-in for the vendor data source helpers (com.adventnet.ds.DSUtil): the connections that the
 * persistence stand-in hands out are traced from the moment they are taken until they are closed,
 * so that the connections in use (for at least some seconds) can be listed.
 */
public class DSUtil {
    private static final Map<Long, TraceInfo> IN_USE = new ConcurrentHashMap<>();
    private static final AtomicLong COUNTER = new AtomicLong();

    /** the connections taken at least that many seconds ago and not yet closed */
    public static TreeSet<TraceInfo> getInUseTraceInfo(long minimumSeconds) {
        long takenBefore = System.currentTimeMillis() - minimumSeconds * 1000L;
        TreeSet<TraceInfo> result = new TreeSet<>();
        for (TraceInfo info : IN_USE.values()) {
            if (info.getTakenAt() <= takenBefore) {
                result.add(info);
            }
        }
        return result;
    }

    /** the connection, traced while in use */
    public static Connection trace(Connection connection) {
        long id = COUNTER.incrementAndGet();
        IN_USE.put(id, new TraceInfo(id, System.currentTimeMillis(), Thread.currentThread().getName(),
                Thread.currentThread().getStackTrace()));
        return (Connection) Proxy.newProxyInstance(DSUtil.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, method, args) -> {
                    if ("close".equals(method.getName())) {
                        IN_USE.remove(id);
                    }
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
