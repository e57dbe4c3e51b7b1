package com.me.devicemanagement.onpremise.server.util;

public class DBUtil {
}
