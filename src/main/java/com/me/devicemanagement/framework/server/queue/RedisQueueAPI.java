package com.me.devicemanagement.framework.server.queue;

import redis.clients.jedis.Jedis;

/**
 * The Redis store of the queues, used instead of the Rocks store when the server parameter
 * enableRedis is true (ApiFactoryProvider.getRedisQueueAPI()).
 */
public interface RedisQueueAPI {

    Jedis getJedis();
}
