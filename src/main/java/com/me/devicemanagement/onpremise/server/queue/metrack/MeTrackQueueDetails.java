/*
 * Counts queue activity in memory in one shared instance. The increment and decrement methods move
 * the count of waiting items per queue up and down. Slow additions are counted per queue and
 * logged with their timings. Reset failures are summed per queue. The maps are concurrent and the
 * counters atomic, so callers on different threads can update them without locking.
 */
package com.me.devicemanagement.onpremise.server.queue.metrack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Usage figures of the queues: items waiting per queue, slow additions and items that could not
 * be queued again at start.
 */
public class MeTrackQueueDetails {

    private static final Logger LOGGER = Logger.getLogger("METrackLogger");
    private static MeTrackQueueDetails meTrackQueueDetails = null;
    private final Map<String, AtomicLong> queueCounts = new ConcurrentHashMap<>();
    private final Map<String, Long> slowAdditionCounts = new ConcurrentHashMap<>();
    private final Map<String, Long> resetFailureCounts = new ConcurrentHashMap<>();

    public static synchronized MeTrackQueueDetails getInstance() {
        if (meTrackQueueDetails == null) {
            meTrackQueueDetails = new MeTrackQueueDetails();
        }
        return meTrackQueueDetails;
    }

    public void incrementQueueTracker(String queueName) {
        queueCounts.computeIfAbsent(queueName, name -> new AtomicLong()).incrementAndGet();
    }

    public void decrementQueueTracker(String queueName) {
        // Decrementing a queue that was never incremented creates it at -1; the count has no floor
        // at zero.
        queueCounts.computeIfAbsent(queueName, name -> new AtomicLong()).decrementAndGet();
    }

    public void updateAdditionTimeDetails(String queueName, Long totalTime, Long fileTime, Long dbTime) {
        slowAdditionCounts.merge(queueName, 1L, Long::sum);
        LOGGER.log(Level.INFO, "Slow addition to {0}: {1} s (file {2} s, store {3} s)", new Object[]{queueName, totalTime, fileTime, dbTime});
    }

    public void updateResetFailureDetails(String queueName, int failureCount) {
        // The first report starts the sum at failureCount and later ones add to it; 2 and then 3
        // gives 5.
        resetFailureCounts.merge(queueName, (long) failureCount, Long::sum);
    }
}
