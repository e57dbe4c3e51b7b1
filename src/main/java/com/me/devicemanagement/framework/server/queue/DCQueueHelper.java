package com.me.devicemanagement.framework.server.queue;

/**
 * Reads and removes the stored data of a queue's items.
 */
public interface DCQueueHelper {

    String readFile(String filePath) throws Exception;

    boolean deleteFile(String filePath);

    String unCompressString(DCQueueData dcQData);

    void deleteDBEntry(DCQueueData qData, boolean isFileDeleted, DCQueueMetaData qMetadata);
}
