package com.me.devicemanagement.framework.server.rocksdb;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * The queues' store as callers read it (ApiFactoryProvider.getRocksAPI()).
 */
public interface RocksAPI {

    String hget(String name, String field);

    List<String> lrange(String name);

    Object deserialize(String value);

    /** The extension table data of the queue's items waiting for each of the resources. */
    ArrayList<JSONObject> getRocksDataForMultipleRID(String queueName, String queueTable, String queueExtnTable, List resourceIDs);
}
