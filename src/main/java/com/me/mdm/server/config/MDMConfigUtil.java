package com.me.mdm.server.config;

public class MDMConfigUtil {
}
