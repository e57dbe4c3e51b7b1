package com.me.devicemanagement.framework.server.certificate;

public class CertificateUtils {
}
