package com.me.devicemanagement.framework.server.common;

public class DMApplicationHandler {
}
