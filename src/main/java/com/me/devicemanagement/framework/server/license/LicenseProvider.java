package com.me.devicemanagement.framework.server.license;

public class LicenseProvider {
}
