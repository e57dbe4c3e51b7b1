package com.me.mdm.files.upload;

import com.me.ems.framework.common.api.utils.FileAccess;

import org.json.JSONObject;

/**
 * Files uploaded through the REST APIs, by their file id (DCFiles).
 */
public class FileUploadManager {

    /** {"file_path": where the file of {"file_id"} lies}; no file_path for an unknown id. */
    public static JSONObject getFilePath(JSONObject fileJSON) throws Exception {
        return new JSONObject().put("file_path", FileAccess.getFilePath(fileJSON.getLong("file_id")));
    }
}
