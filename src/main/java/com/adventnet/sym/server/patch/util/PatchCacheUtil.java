package com.adventnet.sym.server.patch.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Patches whose download is in progress on this server, so a patch is downloaded by one task at a
 * time.
 */
public class PatchCacheUtil {
    private static PatchCacheUtil patchCacheUtil = null;
    private final Set<Long> downloadInprogressPatches = ConcurrentHashMap.newKeySet();

    public static synchronized PatchCacheUtil getInstance() {
        if (patchCacheUtil == null) {
            patchCacheUtil = new PatchCacheUtil();
        }
        return patchCacheUtil;
    }

    public boolean isPatchDownloadInprogress(Long patchId) {
        return downloadInprogressPatches.contains(patchId);
    }

    public void setPatchDownloadInprogress(Long patchId) {
        downloadInprogressPatches.add(patchId);
    }

    public void removePatchDownloadInprogress(Long patchId) {
        downloadInprogressPatches.remove(patchId);
    }
}
