package com.me.devicemanagement.framework.server.queue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import redis.clients.jedis.Jedis;

/**
 * Reads the queues kept in Redis (server parameter enableRedis), laid out as the Rocks store
 * keeps them: hash "&lt;queue table&gt;_EXTN_DATA" maps a resource id to the list of its waiting
 * files, hash "&lt;extension table&gt;" maps a file to its extension data (JSON).
 */
public class RedisQueueUtil {

    private static Logger logger = Logger.getLogger("DCQueueLogger");

    /** The extension data of every item of the queue still waiting for one of the resources. */
    public static ArrayList<JSONObject> getRedisDataForMultipleRID(String queueName, String queueTable, String queueExtnTable, List resourceIDs) {
        ArrayList<JSONObject> queueData = new ArrayList<JSONObject>();
        try (Jedis jedis = ApiFactoryProvider.getRedisQueueAPI().getJedis()) {
            for (Object resourceID : resourceIDs) {
                String fileNames = jedis.hget(queueTable + "_EXTN_DATA", String.valueOf(resourceID));
                if (fileNames == null) {
                    continue;
                }
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(fileNames)))) {
                    for (Object fileName : (List) in.readObject()) {
                        String extnData = jedis.hget(queueExtnTable, String.valueOf(fileName));
                        if (extnData != null) {
                            queueData.add((JSONObject) new JSONParser().parse(extnData));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the Redis data of " + queueName, ex);
            throw new RuntimeException("Could not read the Redis data of " + queueName, ex);
        }
        return queueData;
    }
}
