package com.me.devicemanagement.framework.server.httpclient;

public class DMHttpResponse {
}
