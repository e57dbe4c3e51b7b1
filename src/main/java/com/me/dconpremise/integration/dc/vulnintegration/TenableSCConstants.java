package com.me.dconpremise.integration.dc.vulnintegration;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;

/**
 * Constants of the Tenable.sc integration: the keystore with the Tenable.sc server's certificate,
 * trusted when that certificate is not signed by a known authority (settings
 * tenablesc.keystore.path, relative to the installation folder, and tenablesc.keystore.passphrase).
 */
public class TenableSCConstants {
    public static final String Tenablesc_KEYSTORE_PATH = SyMUtil.getInstallationDir() + File.separator + SyMUtil.getProductSettingsProperty("tenablesc.keystore.path", "conf" + File.separator + "tenablesc.keystore");
    public static final String Tenablesc_KEYSTORE_PASSPHRASE = SyMUtil.getProductSettingsProperty("tenablesc.keystore.passphrase", "");
}
