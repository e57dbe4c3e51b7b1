package com.me.devicemanagement.framework.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * JSON files of the server.
 */
public class JsonUtils {

    /** The JSON object the file holds. */
    public static JSONObject loadJsonFile(File jsonFile) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(jsonFile.toPath()), StandardCharsets.UTF_8));
    }
}
