package com.me.devicemanagement.framework.server.util;

public class ChecksumProvider {
}
