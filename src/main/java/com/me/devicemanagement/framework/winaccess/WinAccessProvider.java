package com.me.devicemanagement.framework.winaccess;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The server's native store of product secrets. Here the store is a folder (setting
 * winaccess.store.dir, default conf/winaccess under the server home) holding one file per secret,
 * each as encrypted by the server's CryptoAPI.
 */
public class WinAccessProvider {
    private static WinAccessProvider winAccessProvider = null;

    public static synchronized WinAccessProvider getWinAccessAPI() {
        if (winAccessProvider == null) {
            winAccessProvider = new WinAccessProvider();
        }
        return winAccessProvider;
    }

    /** The encrypted FCM project details (service account JSON) of the product code. */
    public String nativeGetFCMProjectDetails(String productCode) throws Exception {
        String storeDir = SyMUtil.getProductSettingsProperty("winaccess.store.dir",
                SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "winaccess");
        return new String(Files.readAllBytes(new File(storeDir, "fcm_" + productCode + ".enc").toPath()), StandardCharsets.UTF_8).trim();
    }

    /** The root CA that signs the agents' client certificates (conf/clientRootCA.crt); null when there is none. */
    public Path getClientRootCACertificatePath() {
        File rootCA = new File(SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "clientRootCA.crt");
        return rootCA.isFile() ? rootCA.toPath() : null;
    }
}
