package com.adventnet.sym.server.filter;

/**
 * Told when the targets of a collection start and finish being recomputed (TargetsUpdator, task
 * property "tUpdateListener").
 */
public interface TargetsUpdateListener {

    void targetsUpdateStarted(Long collectionId);

    void targetsUpdateCompleted(Long collectionId);
}
