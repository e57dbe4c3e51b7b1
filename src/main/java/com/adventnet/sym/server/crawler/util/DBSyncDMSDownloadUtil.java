package com.adventnet.sym.server.crawler.util;

import com.me.devicemanagement.framework.server.dms.DMSDownloadEvent;
import com.me.devicemanagement.framework.server.dms.DefaultDMSDownloadListener;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Downloads the named files of the patch-database repository (CRS). The repository publishes a meta
 * JSON, {@code <crs.base.url>/dms-meta.json}, that maps each file key to its path on the repository
 * and its checksum: {"crs-meta-data": {"path": "crs-meta-data.xml", "checksum": "...",
 * "checksumType": "SHA256"}, ...}.
 */
public class DBSyncDMSDownloadUtil {
    private static Logger logger = Logger.getLogger("CRSLogger");
    private static DBSyncDMSDownloadUtil dbSyncDMSDownloadUtil = null;
    private static final String META_JSON_NAME = "dms-meta.json";
    private static final String LISTENERS_FILE = "conf/dms-listeners.properties";

    public static DBSyncDMSDownloadUtil getInstance() {
        if (dbSyncDMSDownloadUtil == null) {
            dbSyncDMSDownloadUtil = new DBSyncDMSDownloadUtil();
        }
        return dbSyncDMSDownloadUtil;
    }

    public String getMetaJsonDownloadUrl() {
        return getRepositoryBaseUrl() + "/" + META_JSON_NAME;
    }

    /**
     * Downloads the file published under fileKey to destFile. The returned event carries the
     * repository URL and the download status: 0 downloaded, 10010 not modified since the
     * If-Modified-Since header, 404 no such file key, 10009 checksum mismatch (when validated).
     * A caller that passes form data or headers decides the request itself (the sync asks for
     * If-Modified-Since only when CHECK_IS_MODIFIED is set); when it passes neither, the download
     * listener of the file key, if any, sets them. The listener acts on the event after it.
     */
    public DMSDownloadEvent downloadFile(String fileKey, String destFile, boolean validateChecksum, Properties formData, Properties headers) throws Exception {
        DMSDownloadEvent event = new DMSDownloadEvent();
        event.setFormData(formData);
        event.setHeaders(headers);
        DefaultDMSDownloadListener listener = getDownloadListener(fileKey);
        if (listener != null && formData == null && headers == null) {
            event = listener.preFileDownload(event);
            formData = event.getFormData();
            headers = event.getHeaders();
        }
        event = download(fileKey, destFile, validateChecksum, formData, headers, event);
        return listener != null ? listener.postDownloadEvent(event) : event;
    }

    /**
     * The listener of conf/dms-listeners.properties (file key=listener class) told before and
     * after each download of the file; null when the file has none.
     */
    private static DefaultDMSDownloadListener getDownloadListener(String fileKey) {
        try (InputStream in = DBSyncDMSDownloadUtil.class.getClassLoader().getResourceAsStream(LISTENERS_FILE)) {
            Properties listeners = new Properties();
            if (in != null) {
                listeners.load(in);
            }
            String listenerClass = listeners.getProperty(fileKey);
            if (listenerClass != null) {
                return (DefaultDMSDownloadListener) Class.forName(listenerClass).getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while loading the download listener of " + fileKey, e);
        }
        return null;
    }

    private DMSDownloadEvent download(String fileKey, String destFile, boolean validateChecksum, Properties formData, Properties headers, DMSDownloadEvent event) throws Exception {
        DownloadManager downloadMgr = DownloadManager.getInstance();
        File metaFile = File.createTempFile("dms-meta", ".json");
        try {
            String metaUrl = getMetaJsonDownloadUrl();
            DownloadStatus metaStatus = downloadMgr.downloadFile(metaUrl, metaFile.getAbsolutePath(), formData);
            if (metaStatus.getStatus() != 0) {
                logger.log(Level.WARNING, "DMS meta json download failed with status " + metaStatus.getStatus());
                event.setCrsFilePath(metaUrl);
                event.setStatusCode(metaStatus.getStatus());
                event.setDownloadStatus(metaStatus);
                return event;
            }
            JSONObject metaJson = new JSONObject(new String(Files.readAllBytes(metaFile.toPath()), StandardCharsets.UTF_8));
            JSONObject fileMeta = metaJson.optJSONObject(fileKey);
            if (fileMeta == null) {
                logger.log(Level.WARNING, "No file published for the key " + fileKey);
                DownloadStatus notFound = new DownloadStatus();
                notFound.setStatus(404);
                event.setCrsFilePath(metaUrl);
                event.setStatusCode(404);
                event.setDownloadStatus(notFound);
                return event;
            }
            String fileUrl = getRepositoryBaseUrl() + "/" + fileMeta.getString("path");
            event.setCrsFilePath(fileUrl);
            File dest = new File(destFile);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            DownloadStatus downloadStatus = downloadMgr.downloadFile(fileUrl, destFile, formData, headers);
            if (downloadStatus.getStatus() == 0 && validateChecksum && fileMeta.has("checksum")) {
                String checksum = getChecksum(destFile, fileMeta.optString("checksumType", "SHA256"));
                if (!fileMeta.getString("checksum").equalsIgnoreCase(checksum)) {
                    logger.log(Level.WARNING, "Checksum mismatch for " + fileKey + " downloaded from " + fileUrl);
                    downloadStatus.setStatus(10009);
                }
            }
            event.setStatusCode(downloadStatus.getStatus());
            event.setDownloadStatus(downloadStatus);
            logger.log(Level.INFO, "DMS download of " + fileKey + " from " + fileUrl + " : " + downloadStatus.getStatus());
        } finally {
            metaFile.delete();
        }
        return event;
    }

    private static String getChecksum(String filePath, String checksumType) throws Exception {
        String algorithm = checksumType.equalsIgnoreCase("MD5") ? "MD5" : checksumType.equalsIgnoreCase("SHA1") ? "SHA-1" : "SHA-256";
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The static file server the files come from: STATIC_FILE_SERVER_BASE_URL while a sync from a
     * local repository runs, else the repository of the setting crs.base.url.
     */
    private static String getRepositoryBaseUrl() {
        String baseUrl = SyMUtil.getSyMParameter("STATIC_FILE_SERVER_BASE_URL");
        try {
            if (baseUrl == null || baseUrl.isEmpty()) {
                baseUrl = ApiFactoryProvider.getUtilAccessAPI().getCrsBaseUrl();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the repository URL", e);
        }
        if (baseUrl == null) {
            baseUrl = "";
        }
        return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }
}
