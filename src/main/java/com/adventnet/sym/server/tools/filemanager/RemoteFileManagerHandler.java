/*
 * Stores and serves file listings received as JSON, as rows of the RemoteFileDetails table keyed
 * by resource, session and file id. addFileList turns one directory's listing into rows in a
 * single insert and derives a rounded-up kilobyte size for each entry. getFileDetails reads rows
 * back as JSON for one or several file ids, and the rename, delete and add methods change rows one
 * id set at a time. These methods log their exceptions instead of throwing them, and the Boolean
 * ones then return false. The remaining methods post session ids to the server's
 * /remoteFileManager endpoint and map request codes to usage counters and recorded events.
 */
package com.adventnet.sym.server.tools.filemanager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.metracker.METrackParamManager;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteFileManagerHandler {

    private static RemoteFileManagerHandler remEventLogsHandler;
    Logger logger = Logger.getLogger("RemFileManagerGatewayLogger");
    
    final Object lockObject = new Object();

    /**
     * The method is synchronized on the class, so concurrent first calls still create only one
     * instance, which every later caller shares.
     */
    public static synchronized RemoteFileManagerHandler getInstance() {
        if (remEventLogsHandler == null) {
            remEventLogsHandler = new RemoteFileManagerHandler();
        }
        return remEventLogsHandler;
    }

    /**
     * Expects DRIVE_NAME, SUB_PATH and SESSION_ID as strings and RESOURCE_ID as a Long. A missing
     * key makes org.json's get throw, a wrong type fails the cast, and either way the method
     * returns false.
     */
    public boolean addFileList(JSONObject jsonObject) {
        try {
            DataObject fileListDO = SyMUtil.getPersistence().constructDataObject();
            String driveName = (String) jsonObject.get("DRIVE_NAME");
            String subPath = (String) jsonObject.get("SUB_PATH");
            String sessionID = (String) jsonObject.get("SESSION_ID");
            Long resourceID = (Long) jsonObject.get("RESOURCE_ID");
            // Every row from this call gets the same directory path. For example, drive "C:" and
            // sub path "Users" give "C:\Users" on Windows, because File.separator follows the
            // server's platform.
            String dirPath = driveName + File.separator + subPath;
            
            Object objInstance = jsonObject.get("FILES");
            
            // A string in FILES means there is nothing to list. Whatever its text, the method
            // returns true and stores no rows.
            if (objInstance instanceof String) {
                String files = objInstance.toString();
                if (files.equals("no_files_found")) {
                    return true;
                }
                return true;
            }
            
            JSONArray logsList = (JSONArray) jsonObject.get("FILES");
            // An empty array skips both the loop and the insert, and the call still returns true.
            int logsListLength = logsList == null ? 0 : logsList.length();
            if (logsList != null && logsListLength != 0) {
                for (int i = 0; i < logsListLength; i++) {

                    JSONObject remFileJSON = logsList.getJSONObject(i);
                    // Empty entries are skipped without raising an error.
                    if (remFileJSON != null && remFileJSON.length() != 0) {
                        // The value -1 stays as FILE_SIZE_LONG when the size text has no leading
                        // number.
                        Long fileSizeLong = -1L;
                        Row remoteFileDetRow = new Row("RemoteFileDetails");
                        String fileSize = (String) remFileJSON.get("FILE_SIZE");
                        String lastWriteTime = (String) remFileJSON.get("FILE_LAST_WRITE_TIME");
                        String creationTime = (String) remFileJSON.get("FILE_CREATION_TIME");
                        String fileName = (String) remFileJSON.get("FILE_NAME");
                        String lastAccessTime = (String) remFileJSON.get("FILE_LAST_ACCESS_TIME");
                        Boolean isHidden = (Boolean) remFileJSON.get("IS_HIDDEN");
                        Boolean hasChild = false;

                        // IS_DIRECTORY must be present and non-null because it is unboxed here.
                        // HASCHILD is read only for directories; files keep false.
                        Boolean isDirectory = (Boolean) remFileJSON.get("IS_DIRECTORY");
                        if (isDirectory) {
                            hasChild = (Boolean) remFileJSON.get("HASCHILD");
                        }
                        // The size text is cut at its first space and treated as bytes. For
                        // example, "1500 bytes" gives 1500, and 1500 / 1024.0 ≈ 1.46 rounds up to
                        // "2 KB". Stripping the letters and spaces then leaves FILE_SIZE_LONG 2. A
                        // non-numeric first token throws NumberFormatException and fails the whole
                        // call.
                        String fileSizeInKB = fileSize.split(" ")[0];
                        // When the size text is empty or starts with a space, the token is empty.
                        // FILE_SIZE then stores the empty string and FILE_SIZE_LONG stays -1.
                        if (!fileSizeInKB.equals("")) {
                            Long fileSizeCon = Long.valueOf(fileSizeInKB);
                            Double fileSizeConDbl = (fileSizeCon / 1024.0);
                            fileSizeInKB = String.valueOf((long) Math.ceil(fileSizeConDbl)) + " KB";
                            fileSizeLong = Long.parseLong(fileSizeInKB.replaceAll("[a-zA-Z\\s]", ""));
                        }
                        remoteFileDetRow.set("RESOURCE_ID", resourceID);
                        remoteFileDetRow.set("FILE_SIZE", fileSizeInKB);
                        // SESSION_ID arrives as a string but is stored as a Long, so it must be
                        // numeric.
                        remoteFileDetRow.set("SESSION_ID", Long.valueOf(sessionID));
                        remoteFileDetRow.set("FILE_NAME", fileName);
                        remoteFileDetRow.set("IS_DIRECTORY", isDirectory);
                        remoteFileDetRow.set("HAS_CHILD", hasChild);
                        remoteFileDetRow.set("LAST_WRITE_TIME", lastWriteTime);
                        remoteFileDetRow.set("CREATION_TIME", creationTime);
                        remoteFileDetRow.set("LAST_ACCESS_TIME", lastAccessTime);
                        remoteFileDetRow.set("DIRECTORY_PATH", dirPath);
                        remoteFileDetRow.set("IS_HIDDEN", isHidden);
                        // ACTUAL_FILE_SIZE keeps the raw first token, the byte count that
                        // getFileDetails returns later. FILE_SIZE holds the rounded KB text.
                        fileSize = fileSize.split(" ")[0];
                        remoteFileDetRow.set("ACTUAL_FILE_SIZE", fileSize );
                        remoteFileDetRow.set("FILE_SIZE_LONG", fileSizeLong);
                        fileListDO.addRow(remoteFileDetRow);
                    }
                }
                // All rows are inserted at once after the loop, so an exception on any entry
                // leaves none of them stored.
                DataAccess.add(fileListDO);
            }

            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while trying to update the data to table", ex);
            return false;
        }
    }

    /**
     * The id strings are parsed with Long.valueOf, so a non-numeric one throws
     * NumberFormatException and the method returns false. Otherwise the result is true whenever no
     * call throws, so true alone does not prove that a row was renamed.
     */
    public Boolean renameFileInDB(String resID, String sessID, String fileID, Long customerID, String newFileName) {

        Boolean isUpdated = false;
        try {

            Criteria criteria = new Criteria(Column.getColumn("RemoteFileDetails", "RESOURCE_ID"), Long.valueOf(resID), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "SESSION_ID"), Long.valueOf(sessID), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "FILE_ID"), Long.valueOf(fileID), QueryConstants.EQUAL));
            DataObject renameFileDO = SyMUtil.getPersistence().get("RemoteFileDetails", criteria);
            if (renameFileDO != null && !renameFileDO.isEmpty()) {
                // The matching row is changed inside the data object, and the update call below
                // writes it back.
                Row renameFileRow = renameFileDO.getRow("RemoteFileDetails", criteria);
                renameFileRow.set("FILE_NAME", newFileName);
                renameFileDO.updateRow(renameFileRow);
            }
            SyMUtil.getPersistence().update(renameFileDO);
            logger.log(Level.INFO, " Successfully renamed in Database. ");
            isUpdated = true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while trying to renameFileInDB - ", ex);
            isUpdated = false;
        }
        return isUpdated;
    }

    /**
     * Deletes the rows that match all three ids in one call. True means only that nothing threw,
     * and a non-numeric id returns false.
     */
    public Boolean deleteFileInDB(String resID, String sessID, String fileID, Long customerID) {

        Boolean isUpdated = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("RemoteFileDetails", "RESOURCE_ID"), Long.valueOf(resID), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "SESSION_ID"), Long.valueOf(sessID), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "FILE_ID"), Long.valueOf(fileID), QueryConstants.EQUAL));
            DataAccess.delete("RemoteFileDetails", criteria);
            logger.log(Level.INFO, " Successfully removed from Database. ");
            isUpdated = true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while trying to renameFileInDB - ", ex);
            isUpdated = false;
        }
        return isUpdated;
    }

    /**
     * Inserts a row that holds only the three ids and leaves every other column unset.
     */
    public Boolean addFileInDB(String resID, String sessID, String fileID, Long customerID) {

        Boolean isUpdated = false;
        try {
            DataObject addFileDO = SyMUtil.getPersistence().constructDataObject();
            Row addFileRow = new Row("RemoteFileDetails");
            addFileRow.set("RESOURCE_ID", Long.valueOf(resID));
            addFileRow.set("SESSION_ID", Long.valueOf(sessID));
            addFileRow.set("FILE_ID", Long.valueOf(fileID));
            addFileDO.addRow(addFileRow);
            DataAccess.add(addFileDO);
            logger.log(Level.INFO, " Successfully added to Database. ");
            isUpdated = true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while trying to addFileInDB - ", ex);
            isUpdated = false;
        }
        return isUpdated;
    }

    /**
     * Returns one JSON object for each matching row. The array is empty when nothing matches or an
     * id fails to parse. If an exception occurs partway, the rows built before it stay in the
     * array.
     */
    public JSONArray getFileDetails(String resID, String sessID, String fileID, Long customerID) {

        JSONArray fileDetJSONArray = new JSONArray();
        Long[] fileListLong = null;
        try {
            Criteria criteria = null;

            // Several file ids separated by ';' are matched as a set
            if (fileID.contains(";")) {
                // "11;12" is split into 11 and 12 for an IN match. Split drops trailing empty
                // parts, so "11;" matches only 11, but an empty part inside, as in "11;;12",
                // throws NumberFormatException.
                String[] fileIDStrArray = fileID.split(";");
                fileListLong = convertStringArrayToLongArray(fileIDStrArray);
                criteria = new Criteria(Column.getColumn("RemoteFileDetails", "FILE_ID"), fileListLong, QueryConstants.IN);
            } else {
                criteria = new Criteria(Column.getColumn("RemoteFileDetails", "FILE_ID"), Long.valueOf(fileID), QueryConstants.EQUAL);
            }

            // Resource and session must match in both branches, so rows from another session are
            // never returned.
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "RESOURCE_ID"), Long.valueOf(resID), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "SESSION_ID"), Long.valueOf(sessID), QueryConstants.EQUAL));
            DataObject renameFileDO = SyMUtil.getPersistence().get("RemoteFileDetails", criteria);
            if (renameFileDO != null && !renameFileDO.isEmpty()) {
                Iterator<Row> fileDetailsItr = renameFileDO.getRows("RemoteFileDetails", criteria);
                while (fileDetailsItr.hasNext()) {
                    Row renameFileRow = fileDetailsItr.next();
                    String fileName = (String) renameFileRow.get("FILE_NAME");
                    String fileNameDir = (String) renameFileRow.get("DIRECTORY_PATH");
                    Boolean isDirectory = (Boolean) renameFileRow.get("IS_DIRECTORY");
                    Long fileIDVal = (Long) renameFileRow.get("FILE_ID");
                    String actualFileSizeInBytes = (String) renameFileRow.get("ACTUAL_FILE_SIZE");
                    Boolean isHidden = (Boolean) renameFileRow.get("IS_HIDDEN");

                    // Only these six columns are returned, and the size is the raw
                    // ACTUAL_FILE_SIZE text, not the KB form. With org.json, putting a null value
                    // leaves the key out, as happens for a row created by addFileInDB.
                    JSONObject fileDetailsJSON = new JSONObject();
                    fileDetailsJSON.put("FILE_NAME", fileName);
                    fileDetailsJSON.put("DIRECTORY_PATH", fileNameDir);
                    fileDetailsJSON.put("IS_DIRECTORY", isDirectory);
                    fileDetailsJSON.put("FILE_ID", fileIDVal);
                    fileDetailsJSON.put("ACTUAL_FILE_SIZE", actualFileSizeInBytes);
                    fileDetailsJSON.put("IS_HIDDEN", isHidden);
                    fileDetJSONArray.put(fileDetailsJSON);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while getFileDetails - ", ex);

        }
        return fileDetJSONArray;
    }

    /**
     * The output keeps the input's order and length. An empty or non-numeric element throws
     * NumberFormatException to the caller, and getFileDetails catches it.
     */
    public Long[] convertStringArrayToLongArray(String[] fileArray) {
        Long[] fileListLong = new Long[fileArray.length];
        for (int i = 0; i < fileArray.length; i++) {
            fileListLong[i] = Long.valueOf(fileArray[i]);
        }
        return fileListLong;
    }

    /**
     * Posts the resource and session ids as plain text to /remoteFileManager on this server's URL.
     * The result is always true, even when the post throws, so only the log shows a failure.
     */
    public boolean createServletRequest(String resourceID, String sessionID) {
        try {
            String dcServerURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
            // The two pairs are joined with no separator, so ids "5" and "7" give the body
            // "resourceID=5sessionID=7".
            String param = "resourceID=" + resourceID + "sessionID=" + sessionID;
            String request = dcServerURL + "/remoteFileManager";
            URL url = new URL(request);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // With redirects turned off, a redirect reply is returned as it is; its code is not
            // 200, so it only skips the success log.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.setRequestProperty("charset", "utf-8");
            connection.setUseCaches(false);
            try {
                // writeBytes sends just the low byte of each char, which keeps ASCII ids intact.
                // The stream closes before the response code is read, and the finally block
                // disconnects even when writing or reading fails.
                try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                    out.writeBytes(param);
                    out.flush();
                }
                // Any code other than 200 is not logged at all.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    logger.log(Level.FINE, " Successfully Connected and Posted data to Servlet ");
                }
            } finally {
                connection.disconnect();
            }
            return true;

        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while createServletRequest - ", ex);
            return true;
        }
    }

    /**
     * Adds one to a usage counter for each recognised request code; 12005 and 12006 both count as
     * a paste, and any other code changes nothing. A null code fails when unboxed in the switch,
     * and that exception is caught and logged here.
     */
    public void incrementMETrackValues(Integer requestCode) {
        try {
            // Request codes of the remote file manager operations
            switch (requestCode) {
                case 12002:
                    METrackParamManager.incrementMETrackParams("FileRenameCount");
                    break;
                case 12003:
                    METrackParamManager.incrementMETrackParams("FileDelCount");
                    break;
                case 12004:
                    METrackParamManager.incrementMETrackParams("FileRecCount");
                    break;
                case 12005:
                case 12006:
                    METrackParamManager.incrementMETrackParams("FilePasteCount");
                    break;
                case 12007:
                    METrackParamManager.incrementMETrackParams("FileSentCount");
                    break;
                case 12008:
                    METrackParamManager.incrementMETrackParams("FolderCreateCount");

                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            
            logger.log(Level.SEVERE, "Exception while incrementMETrackValues - ", ex);
            
        }
    }

    /**
     * Expects INITIATOR_NAME and FILE_NAME as strings and RESOURCE_ID and CUSTOMER_ID as Longs.
     * Unlike incrementMETrackValues, this method catches nothing, so a ClassCastException or a
     * null requestCode reaches the caller.
     */
    public void addOperationEvents(Integer requestCode, HashMap dataHash) {

        String initName = (String) dataHash.get("INITIATOR_NAME");
        Long resourceID = (Long) dataHash.get("RESOURCE_ID");
        Long cusID = (Long) dataHash.get("CUSTOMER_ID");

        String remarksArgs = (String) dataHash.get("FILE_NAME");
        // Only rename, delete, receive and send operations are recorded as events
        switch (requestCode) {
            case 12002:
            case 12003:
            case 12004:
            case 12007:
                RemoteFileManagerUtil.getInstance().addFileManagerEvents(resourceID, initName, null, null, remarksArgs, requestCode, cusID);
                              
                break;
            // Paste (12005, 12006) and folder creation (12008) land here: incrementMETrackValues
            // counts them, but this method records no event for them.
            default:
                break;
        }
    }
}
