package com.me.devicemanagement.onpremise.server.rocksdb;

import com.me.devicemanagement.framework.server.rocksdb.RocksAPI;
import com.me.devicemanagement.framework.server.rocksdb.RocksConstants;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import org.json.JSONObject;
import org.rocksdb.Options;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.rocksdb.RocksIterator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The queues' store: hashes (hset, hget ...) and lists (lpush, rpop ...) kept in a RocksDB
 * database in the server home (rocksdb/QUEUE_DB), so queued items outlive a restart. Settings
 * from conf/rocksdb_settings.conf of the server home.
 */
public class RocksDBServerUtil implements RocksAPI {

    private static final Logger LOGGER = Logger.getLogger("RocksDBLogger");
    private static RocksDBServerUtil rocksDBServerUtil = null;
    public static boolean isRocksFileWriteEnabled = false;
    public static int rocksMaxFileLength = 1048576;
    private final RocksDB rocksDB;
    private final Map<String, LinkedList<String>> lists = new HashMap<>();
    private int maxBulkSize = RocksConstants.DEFAULT_ROCKS_MAX_BULK_SIZE;

    private RocksDBServerUtil() throws Exception {
        String serverHome = SyMUtil.getInstallationDir();
        Properties settings = StartupUtil.getProperties(serverHome + File.separator + "conf" + File.separator + "rocksdb_settings.conf");
        isRocksFileWriteEnabled = Boolean.parseBoolean(settings.getProperty(RocksConstants.ROCKS_FILE_WRITE_ENABLED, "false"));
        rocksMaxFileLength = Integer.parseInt(settings.getProperty(RocksConstants.ROCKS_LENGTH_MAX, String.valueOf(rocksMaxFileLength)));
        maxBulkSize = Integer.parseInt(settings.getProperty(RocksConstants.ROCKS_MAX_BULK_SIZE, String.valueOf(maxBulkSize)));
        File dbFolder = new File(serverHome + File.separator + "rocksdb", RocksConstants.QUEUE_DB);
        dbFolder.mkdirs();
        RocksDB.loadLibrary();
        rocksDB = RocksDB.open(new Options().setCreateIfMissing(true), dbFolder.getAbsolutePath());
        LOGGER.log(Level.INFO, "Queue store opened at {0}", dbFolder.getAbsolutePath());
    }

    public static synchronized RocksDBServerUtil getInstance() {
        if (rocksDBServerUtil == null) {
            try {
                rocksDBServerUtil = new RocksDBServerUtil();
            } catch (Exception ex) {
                throw new IllegalStateException("Cannot open the queue store", ex);
            }
        }
        return rocksDBServerUtil;
    }

    private byte[] get(byte[] key) {
        try {
            return rocksDB.get(key);
        } catch (RocksDBException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void put(byte[] key, byte[] value) {
        try {
            rocksDB.put(key, value);
        } catch (RocksDBException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void delete(byte[] key) {
        try {
            rocksDB.delete(key);
        } catch (RocksDBException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static byte[] bytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    private static String hashKey(String name, String field) {
        return "h\u0000" + name + "\u0000" + field;
    }

    /** Opens the store for the queue and its tables. */
    public void initRocksData(String queueName, String queueTable, String queueExtnTable, String priorityQRefTable) {
        LOGGER.log(Level.INFO, "Queue {0} uses the store (tables {1}, {2}, {3})", new Object[]{queueName, queueTable, queueExtnTable, priorityQRefTable});
    }

    public int getMaxBulkSize() {
        return maxBulkSize;
    }

    public synchronized boolean hset(String name, String field, String value) {
        put(bytes(hashKey(name, field)), bytes(value));
        return true;
    }

    public synchronized String hget(String name, String field) {
        byte[] value = get(bytes(hashKey(name, field)));
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public synchronized boolean hdel(String name, String field) {
        byte[] key = bytes(hashKey(name, field));
        if (get(key) == null) {
            return false;
        }
        delete(key);
        return true;
    }

    public synchronized Set<String> hkeys(String name) {
        Set<String> keys = new HashSet<>();
        String prefix = hashKey(name, "");
        try (RocksIterator iterator = rocksDB.newIterator()) {
            for (iterator.seek(bytes(prefix)); iterator.isValid(); iterator.next()) {
                String key = new String(iterator.key(), StandardCharsets.UTF_8);
                if (!key.startsWith(prefix)) {
                    break;
                }
                keys.add(key.substring(prefix.length()));
            }
        }
        return keys;
    }

    public synchronized long hlen(String name) {
        return hkeys(name).size();
    }

    /** Removes the hash and the list of the name. */
    public synchronized boolean del(String name) {
        boolean deleted = false;
        for (String field : hkeys(name)) {
            deleted |= hdel(name, field);
        }
        if (!getList(name).isEmpty()) {
            getList(name).clear();
            storeList(name);
            deleted = true;
        }
        return deleted;
    }

    private LinkedList<String> getList(String name) {
        LinkedList<String> list = lists.get(name);
        if (list == null) {
            list = new LinkedList<>();
            byte[] value = get(bytes("l\u0000" + name));
            if (value != null) {
                list.addAll((List<String>) deserialize(new String(value, StandardCharsets.UTF_8)));
            }
            lists.put(name, list);
        }
        return list;
    }

    private void storeList(String name) {
        put(bytes("l\u0000" + name), bytes(serialize(new ArrayList<>(getList(name)))));
    }

    public synchronized long lpush(String name, String value) {
        getList(name).addFirst(value);
        storeList(name);
        notifyAll();
        return getList(name).size();
    }

    public synchronized long rpush(String name, String value) {
        getList(name).addLast(value);
        storeList(name);
        notifyAll();
        return getList(name).size();
    }

    public synchronized String rpop(String name) {
        LinkedList<String> list = getList(name);
        if (list.isEmpty()) {
            return null;
        }
        String value = list.removeLast();
        storeList(name);
        return value;
    }

    /** rpop that waits for an item while the list is empty. */
    public synchronized String brpop(String name) {
        while (getList(name).isEmpty()) {
            try {
                wait();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return rpop(name);
    }

    public synchronized long llen(String name) {
        return getList(name).size();
    }

    public synchronized List<String> lrange(String name) {
        return new ArrayList<>(getList(name));
    }

    @Override
    public ArrayList<JSONObject> getRocksDataForMultipleRID(String queueName, String queueTable, String queueExtnTable, List resourceIDs) {
        ArrayList<JSONObject> queueData = new ArrayList<>();
        for (Object resourceID : resourceIDs) {
            String fileNames = hget(queueTable + "_EXTN_DATA", String.valueOf(resourceID));
            if (fileNames == null) {
                continue;
            }
            for (String fileName : (List<String>) deserialize(fileNames)) {
                String extnData = hget(queueExtnTable, fileName);
                if (extnData != null) {
                    queueData.add(new JSONObject(extnData));
                }
            }
        }
        LOGGER.log(Level.FINE, "{0} items of {1} waiting for {2}", new Object[]{queueData.size(), queueName, resourceIDs});
        return queueData;
    }

    public String serialize(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject((Serializable) value);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public Object deserialize(String value) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(value)))) {
            return in.readObject();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
