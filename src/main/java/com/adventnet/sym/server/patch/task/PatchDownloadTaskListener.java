package com.adventnet.sym.server.patch.task;

/**
 * Told of one patch's download task and of each language binary it downloads.
 */
public interface PatchDownloadTaskListener {

    void taskStarted();

    void taskCompleted(boolean isDownloadSuccess);

    void downloadStarted(Long patchId, Integer languageId);

    void downloadCompleted(Long patchId, Integer languageId, Integer downloadStatus, String remarks);
}
