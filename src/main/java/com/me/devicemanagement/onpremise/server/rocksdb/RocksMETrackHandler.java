/*
 * Walks the rocksdb folder under the installation directory breadth-first, counting regular files
 * and summing their byte lengths, then stores the totals as a small JSON record in the scalability
 * tracking data and returns it.
 */
package com.me.devicemanagement.onpremise.server.rocksdb;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * The RocksDB store's size (server.home/rocksdb: files and bytes), kept under "RocksDB" in the
 * scalability tracking data for the runs when RocksDB is off.
 */
public class RocksMETrackHandler {

    public static JSONObject getMETrackData() {
        // listFiles gives null when the folder is missing or unreadable; the record then holds
        // zero files and zero bytes.
        File[] files = new File(SyMUtil.getInstallationDir(), "rocksdb").listFiles();
        long size = 0L;
        int count = 0;
        if (files != null) {
            List<File> pending = new ArrayList<>(Arrays.asList(files));
            // An index loop is used because the list grows as sub-folders are expanded, so nested
            // files are reached; for example, one sub-folder holding files of 10 and 20 bytes
            // gives count 2 and size 30.
            for (int i = 0; i < pending.size(); i++) {
                File file = pending.get(i);
                if (file.isFile()) {
                    size += file.length();
                    count++;
                } else if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    if (children != null) {
                        pending.addAll(Arrays.asList(children));
                    }
                }
            }
        }
        JSONObject rocksData = new JSONObject();
        rocksData.put("fileCount", count);
        rocksData.put("sizeInBytes", size);
        ScalabilityOnPremiseUtil.storeMETrackData("RocksDB", rocksData);
        return rocksData;
    }
}
