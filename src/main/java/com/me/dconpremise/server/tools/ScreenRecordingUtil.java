/*
 * Locates, decrypts and unpacks remote-session screen recordings per customer and connection. File
 * names come from the stored history path, and the extension is chosen by the device's platform
 * value. startFileExtraction launches an external 7-Zip process into the customer's temp folder
 * and records it by connection id in a static map. getExtractionStatus polls that map: it reports
 * in progress while the process lives, otherwise checks for the AVI, deletes the compressed file
 * on success and drops the entry. Both methods lock the shared map when they read or change it.
 */
package com.me.dconpremise.server.tools;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.webclient.admin.RdsHistoryDetails;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.onpremise.winaccess.WinAccessProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScreenRecordingUtil {

    private final String className = ScreenRecordingUtil.class.getSimpleName();
    private static Logger logger = Logger.getLogger("RDSLogger");

    public static final String RDS_SCRREC_ENC_FILE_EXT = ".dat";
    public static final String RDS_SCRREC_COMPRESS_FILE_EXT = ".7z";
    public static final String RDS_SCREEC_COMPRESS_LINUX_EXT = ".xz";
    public static final String RDS_SCRREC_VIDEO_FILE_EXT = ".avi";
    public static final int SCREEN_REC_EXTRACTION_SUCCESS = 1;
    public static final int SCREEN_REC_EXTRACTION_INPROGRESS = 0;
    public static final int SCREEN_REC_EXTRACTION_FAILED = 2;
    
    /**
     * Shared by all instances; an entry stays until getExtractionStatus finds its process finished
     * and removes it.
     */
    private static final Map<Long, Process> extractionStatusMap  = new HashMap();  

    public String getScreenRecCompressedFileExtension(Long resourceId) {
        // Platform 1, treated as Windows in getScreenRecAVIFilePathTemp, gives ".7z"; any other
        // value gives the combined ".avi.xz".
        return RDSUtil.getInstance().getOSPlatform(resourceId) == 1 ? RDS_SCRREC_COMPRESS_FILE_EXT : RDS_SCRREC_VIDEO_FILE_EXT + RDS_SCREEC_COMPRESS_LINUX_EXT;
    }

    public String getScreenRecFileNameFromDB(Long connectionId) {
        String filePathFromDB = RdsHistoryDetails.getInstance().getFilePathFromDB(connectionId);
        // The regex "\\\\" matches one backslash, so a stored path a\b\rec.dat yields rec.dat; a
        // path with no backslash is returned whole.
        String[] fileNameArr = filePathFromDB.split("\\\\");
        String fileName = fileNameArr[fileNameArr.length - 1];
        return fileName;
    }

    public String getCompressedFilePathFromDB(Long customerId, Long connectionId) {
        String fileName = getScreenRecFileNameFromDB(connectionId);
        // The name is appended with no separator added between folder and file.
        String srcRecFilePath = RDSUtil.getInstance().getScreenRecFolderPath(customerId) + fileName;
        return srcRecFilePath;
    }

    public String getScreenRecCompressedFilePath(Long resourceId, Long customerId, Long connectionId) {
        String compressedFilePath = getCompressedFilePathFromDB(customerId, connectionId);
        // getExtractionStatus deletes the file at this path once the extracted AVI is found.
        compressedFilePath = ToolsCommonUtil.getInstance().renameFilePathExtension(compressedFilePath, getScreenRecCompressedFileExtension(resourceId));
        return compressedFilePath;
    }

    public String getOldScreenRecFileName(Long resourceId, Long connectionId) throws DataAccessException {
        String computerName = SoMUtil.getInstance().getComputerName(resourceId);
        // Older naming, computer name then dash then connection id; getScreenRecAVIFilePathTemp
        // falls back to it on platform 1.
        return computerName + "-" + connectionId + RDS_SCRREC_VIDEO_FILE_EXT;
    }

    public String getNewScreenRecFileName(Long resourceId, Long connectionid) {
        // Current naming, e.g. resource 12 and connection 34 give RC_VID_12-34.avi.
        return "RC_VID_" + resourceId + "-" + connectionid + RDS_SCRREC_VIDEO_FILE_EXT;
    }

    public String getScreenRecAVIFilePathTemp(Long resourceId, Long customerId, Long connectionId) {
        String sourceMethod = String.format("%s::%s - ", className, "getScreenRecAVIFilePathTemp");
        String screenRecFilePath = "";
        try {
            String fileName = getNewScreenRecFileName(resourceId, connectionId);
            String tempFolderPath = RDSUtil.getInstance().getScreenRecTempFolderPath(customerId);
            screenRecFilePath = tempFolderPath + fileName;
            boolean isFileExists = ApiFactoryProvider.getFileAccessAPI().isFileExists(screenRecFilePath);
            boolean isWindowsOS = (RDSUtil.getInstance().getOSPlatform(resourceId) == 1);
            // Only on platform 1, a missing new-style file makes the older computer-name form be
            // tried; other platforms get the new-style path even when absent. If an exception
            // occurs after the path was built, the last assigned path is still returned.
            if (!isFileExists && isWindowsOS) {
                screenRecFilePath = tempFolderPath + getOldScreenRecFileName(resourceId, connectionId);
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, sourceMethod + "Exception occurred- ", ex);
        }
        return screenRecFilePath;
    }

    /**
     * Checks the temp AVI path directly on the local file system, and getExtractionStatus uses
     * this as its sole success test.
     */
    private boolean checkForExtractedfileExists(Long resourceId, Long custId, Long connectionId) {
        boolean isExists = false;
        String aviFilePath = getScreenRecAVIFilePathTemp(resourceId, custId, connectionId);
        logger.log(Level.FINE, "RemoteControlService::checkForExtractedfileExists -> video File Name :  " + aviFilePath);
        File aviFile = new File(aviFilePath);
        if (aviFile.exists()) {
            isExists = true;
        }
        return isExists;
    }

    public String handleFileDecryptionIfApplicable(String videoPath, Long resourceId) {
        String sourceMethod = String.format("%s::%s - ", className, "handleFileDecryptionIfApplicable");
        // Encryption is detected by ".dat" appearing anywhere in the path, not only at its end.
        boolean isEncrypted = videoPath.contains(RDS_SCRREC_ENC_FILE_EXT);
        try {
            if (isEncrypted) {
                String encryptedFilePath = videoPath;
                String decryptedFilePath = ToolsCommonUtil.getInstance().renameFilePathExtension(encryptedFilePath, getScreenRecCompressedFileExtension(resourceId));
                // The decrypted copy keeps the base name with the platform's compressed extension.
                // If decryption throws, videoPath stays unchanged and the encrypted file is kept.
                WinAccessProvider.getInstance().decryptFileAES(encryptedFilePath, decryptedFilePath);
                videoPath = decryptedFilePath;
                ApiFactory.getFileAccessAPI().deleteFile(encryptedFilePath);//removing already encrypted file
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + "Exception while decrypting file", ex);
        }
        return videoPath;
    }

    private void extract7zfile(String source1, String destination1, Long connectionId) {
        String sourceMethod = String.format("%s::%s - ", className, "extract7zFile");
        try {
            // 7za.exe is resolved under the bin folder of the server.home system property.
            String baseDir = System.getProperty("server.home") + File.separator + "bin" + File.separator + "7za.exe";
            logger.log(Level.INFO, "RemoteControlService::extract7zfile -> base Path : " + baseDir + " -> Source Path : " + source1 + " Destination Path : " + destination1);

            //x - extract files with full path
            //"-o" + destination - destination filepath
            //"-aos" - Skip extracting of existing files. 
            ProcessBuilder pbuilder = new ProcessBuilder(baseDir, "x", source1, "-o" + destination1, "-aos");
            // Errors are merged into the output and passed to the server's own console, and stdin
            // is closed next, so the child does not stall on an unread pipe or waiting input.
            pbuilder.redirectErrorStream(true);
            pbuilder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            Process process = pbuilder.start();
            process.getOutputStream().close();
            // The process is not waited on; recording it lets later status calls see whether it is
            // still alive. A failed start throws before this put, so no entry is added.
            extractionStatusMap.put(connectionId, process);
            logger.log(Level.INFO, sourceMethod + "File extracted");
        } catch (Exception e) {
            SyMLogger.error(logger, sourceMethod, "extract7zfile", "extract7zfile : Exception occoured in extract7zfile()....", e);
        }
    }

    public void startFileExtraction(String videoPath, Long customerId, Long connectionId) {
        String sourceMethod = String.format("%s::%s - ", className, "startFileExtraction");
        String destination = RDSUtil.getInstance().getScreenRecTempFolderPath(customerId);
        // The temp folder is created on demand; if the source archive is missing nothing is
        // started.
        if (!ApiFactory.getFileAccessAPI().isFileExists(destination)) {
            ApiFactory.getFileAccessAPI().createDirectory(destination);
        }
        if (ApiFactory.getFileAccessAPI().isFileExists(videoPath)) {
            synchronized (extractionStatusMap) {
                // A new extraction starts only when none is recorded for this connection or the
                // recorded process has ended, so repeated calls during a run do not spawn a second
                // process.
                if(extractionStatusMap.isEmpty() || !extractionStatusMap.containsKey(connectionId) || !extractionStatusMap.get(connectionId).isAlive()){
                    ScreenRecordingUtil screenRecordingUtil = new ScreenRecordingUtil();
                    screenRecordingUtil.extract7zfile(videoPath, destination, connectionId);
                    logger.log(Level.INFO, sourceMethod + "file extraction started for connection id - {0}", connectionId);
                }
            }
        }
    }

    public Map<String, Object> getExtractionStatus(Long resourceID, Long customerId, Long connectionId) {
        Map resMap = new HashMap<>();
        try {
            synchronized (extractionStatusMap) {
                // While this connection's process is alive, report 0 and leave the entry in place.
                if(!extractionStatusMap.isEmpty() && extractionStatusMap.containsKey(connectionId) && extractionStatusMap.get(connectionId).isAlive()){
                        resMap.put("extractionStatus", SCREEN_REC_EXTRACTION_INPROGRESS);
                        return resMap;
                }
            }
            
            // Once the process has finished, or if none was recorded, the result is 1 if the AVI
            // exists and 2 if not, whatever the process exit code was.
            boolean fileExists = checkForExtractedfileExists(resourceID, customerId, connectionId);
            if (fileExists) {
                resMap.put("extractionStatus", SCREEN_REC_EXTRACTION_SUCCESS);
            }else{
                resMap.put("extractionStatus", SCREEN_REC_EXTRACTION_FAILED);
            }
            
            //After extraction deleting compressed file
            String compressedFilePath = getScreenRecCompressedFilePath(resourceID, customerId, connectionId);
            // The archive is deleted only after success, so a failed extraction leaves it in
            // place.
            if (fileExists) {
                ApiFactoryProvider.getFileAccessAPI().deleteFile(compressedFilePath);
            }
            synchronized (extractionStatusMap) {
                // Dropping the entry lets the next startFileExtraction for this connection begin
                // afresh; if an exception occurs earlier, the entry stays and the returned map may
                // lack extractionStatus.
                extractionStatusMap.remove(connectionId);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting extraction status{0}", e);
        }
        return resMap;
    }
}
