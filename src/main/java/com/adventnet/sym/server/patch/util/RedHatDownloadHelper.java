/*
 * Downloads one package through ExternalDLLTool. It first builds its properties from the stored
 * credentials and cookie plus the caller's name, path, checksum and relogin values. Afterwards it
 * saves the returned cookie, any SSL validation record and, for dependency packages, the checksum.
 * In MSP mode the singleton keeps the customerID whose credentials were last used and reuses them
 * while the patch's affected customers include that customer. On any exception it logs and returns
 * dloadStatus as it stood: null before the download result is wrapped, otherwise a partly filled
 * status.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.externalDownloadDLLUtil.ExternalDLLTool;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.uems.patch_mgmt.redhat_settings.util.RedhatSettingsUtil;

import java.util.HashSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedHatDownloadHelper {
    private Logger logger = Logger.getLogger("PatchManagementLogger");
    private Logger redHatDownloadLogger = Logger.getLogger("RedHatDownloadHelper");
    private static RedHatDownloadHelper redHatDownloadHelper = null;
    /**
     * State shared across calls on the singleton. In MSP mode it is the customer whose credentials
     * were last chosen; in non-MSP mode it is overwritten with the current customer ID after each
     * download.
     */
    private Long customerID = null;

    private RedHatDownloadHelper() {

    }

    public static RedHatDownloadHelper getInstance() {
        if (redHatDownloadHelper == null) {
            redHatDownloadHelper = new RedHatDownloadHelper();
        }
        return redHatDownloadHelper;
    }

    /**
     * Reads patchId, isDependencyPatch, patchName or fileName, storeFilePath, DBCheckSum and
     * isReloginRequired from dloadProps; only the storeFilePath value is always copied.
     */
    public DownloadStatus startDownloadOfRedHatBinary(Properties dloadProps) {
        Properties downloadProps = new Properties();
        DownloadStatus dloadStatus = null;
        boolean isReloginRequired = false;
        try {
            boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            if (isMsp) {
                boolean isDependencyPackage = false;
                Long patchId = (Long) dloadProps.get("patchId");
                HashSet<Long> custSet = null;
                // Dependency packages look up affected customers through the package mapping, and
                // ordinary patches through the patch mapping.
                if ((dloadProps.get("isDependencyPatch") != null) && ((Boolean) dloadProps.get("isDependencyPatch"))) {
                    isDependencyPackage = true;
                    custSet = PatchUtil.getInstance().getCustForPackage(patchId);
                } else {
                    custSet = PatchUtil.getInstance().getCustForPatch(patchId);
                }
                Properties credentials = null;
                // Choosing credentials: an empty set with no remembered customer loads the default
                // credentials, adopts their customerID and flags a relogin. An empty set with a
                // remembered customer reuses that customer. A set holding the remembered customer
                // reuses it without relogin. Otherwise the first customer the HashSet yields is
                // taken and a relogin is flagged. Example: remembered 5 and set {7, 9} switches to
                // 7 or 9, whichever iteration gives first.
                if (custSet.isEmpty()) {
                    if (customerID == null) {
                        isReloginRequired = true;
                        credentials = RedhatSettingsUtil.getInstance().getRedHatCredentials();
                        customerID = (Long) credentials.get("customerID");
                    } else {
                        credentials = RedhatSettingsUtil.getInstance().getRedHatCredentials(customerID);
                    }
                } else if (customerID != null) {
                    if (custSet.contains(customerID)) {
                        credentials = RedhatSettingsUtil.getInstance().getRedHatCredentials(customerID);
                    } else {
                        isReloginRequired = true;
                        customerID = custSet.iterator().next();
                        credentials = RedhatSettingsUtil.getInstance().getRedHatCredentials(customerID);
                    }
                } else {
                    isReloginRequired = true;
                    customerID = custSet.iterator().next();
                    credentials = RedhatSettingsUtil.getInstance().getRedHatCredentials(customerID);
                }
                // The relogin flag is added only when the credential account was just loaded or
                // switched; otherwise the key is absent.
                if (isReloginRequired) {
                    downloadProps.put("isReloginRequired", true);
                }
                downloadProps.put("redHatUser", credentials.get("redHatUser"));
                downloadProps.put("redHatPass", credentials.get("redHatPass"));
                // A missing cookie makes toString throw, which ends the method through the outer
                // catch before any download.
                String cookie = credentials.get("cookie").toString();
                downloadProps.put("cookie", cookie);
                downloadProps.put("cookieVersion", credentials.get("cookieVersion"));
                logger.log(Level.INFO, "Login cred used | customerID : " + customerID + " | ID : " + patchId + " isDependencyPackage : " + isDependencyPackage + " | isReloginRequired : " + isReloginRequired + " | AffectedCustomers : " + custSet.toString());
            } else {
                Properties credentials = RedhatSettingsUtil.getInstance().getRedHatCredentials();
                downloadProps.put("redHatUser", credentials.get("redHatUser"));
                downloadProps.put("redHatPass", credentials.get("redHatPass"));
                String cookie = credentials.get("cookie").toString();
                downloadProps.put("cookie", cookie);
                downloadProps.put("cookieVersion", credentials.get("cookieVersion"));
            }
            // When no patchName is given, the file name is used as the patch name.
            if (dloadProps.containsKey("patchName") == false) {
                downloadProps.put("patchName", dloadProps.get("fileName"));
            } else {
                downloadProps.put("patchName", dloadProps.get("patchName"));
            }
            downloadProps.put("storeFilePath", dloadProps.get("storeFilePath"));
             if (dloadProps.containsKey("DBCheckSum")) {
                downloadProps.put("DBCheckSum", dloadProps.get("DBCheckSum"));
            }
             // Copied after the MSP decision, so a caller-supplied value replaces the computed
             // flag. Example: computed true and caller false sends false.
             if ((dloadProps.get("isReloginRequired")) != null) {
                downloadProps.put("isReloginRequired", dloadProps.get("isReloginRequired"));
            }
            ExternalDLLTool extDLL = new ExternalDLLTool();
            Properties dloadStatusProps = extDLL.downloadRHPackage(downloadProps);
            dloadStatus = new DownloadStatus();
            // When the tool returns no cookie, the placeholder "--" is what gets passed to
            // updateRedHatCookie below.
            String newCookie = (String) dloadStatusProps.getOrDefault("Cookie", "--");
            if (isMsp == false) {
                // Non-MSP downloads always use the default credentials, so the cookie is saved
                // against the current customer.
                customerID = CustomerInfoUtil.getInstance().getCustomerId();
            }
            Criteria custIdCri = new Criteria(new Column("RedhatCredentials", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            DataObject RHCred = DataAccess.get("RedhatCredentials", custIdCri);
            Row redHatAccount = RHCred.getRow("RedhatCredentials");
            // The cookie is saved only when a RedhatCredentials row exists for the chosen
            // customer; the outcome is only logged and does not change the returned status.
            if ((redHatAccount != null)) {
                if (RedhatSettingsUtil.getInstance().updateRedHatCookie(newCookie, customerID)) {
                    logger.log(Level.INFO, "NEW COOKIES UPDATED SUCCESSFULLY");
                } else {
                    logger.log(Level.INFO, "NEW COOKIES UPDATION FAILED");
                }
            }
            dloadStatus.setStatus((Integer) dloadStatusProps.get("DownloadStatus"));
            dloadStatus.setErrorMessage((String) dloadStatusProps.get("Remarks"));
            dloadStatus.setLastModifiedTime((String) dloadStatusProps.getOrDefault("LastModifiedTime", " "));
            // The tool's Remarks value fills the error message, the message key and its arguments
            // alike.
            dloadStatus.setErrMsgKey((String) dloadStatusProps.get("Remarks"));
            dloadStatus.setErrMsgArgs(dloadStatusProps.get("Remarks"));
            if (dloadStatusProps.containsKey("sslDownloadStatus")) {
                dloadStatus.setSslValidationStatus((int) dloadStatusProps.get("sslDownloadStatus"));
            }
            // An SSL validation record is stored only when the status is 0 and the tool returned
            // both domainName and sslValidationException.
            if ((dloadStatus != null) && (dloadStatus.getStatus() == 0)) {
                if (dloadStatusProps.containsKey("domainName") && dloadStatusProps.containsKey("sslValidationException")) {
                    PatchConfigUtil pcUtil = new PatchConfigUtil();
                    pcUtil.addOrUpdateSslValidationDownload(dloadStatusProps.get("domainName").toString(), dloadStatusProps.get("sslValidationException").toString(), dloadStatus.getSslValidationStatus());
                }
            }
             Long patchId = (Long) dloadProps.get("patchId");
            if ((dloadProps.get("isDependencyPatch") != null) && ((Boolean) dloadProps.get("isDependencyPatch"))) {
                // The checksum type defaults to SHA256. A checksum returned by the tool is stored
                // as is; failing that, it is computed from the stored file, but only when
                // DownloadStatus is 0.
                String checkSumType = (dloadStatusProps.containsKey("CheckSumType") && (dloadStatusProps.get("CheckSumType") != null)) ? (String) dloadStatusProps.get("CheckSumType") : "SHA256";
                if (dloadStatusProps.containsKey("CheckSum") && (dloadStatusProps.get("CheckSum") != null)) {
                    RedhatSettingsUtil.getInstance().updateDependencyPackageChecksum(patchId, (String) dloadStatusProps.get("CheckSum"), checkSumType);
                } else if ((int) dloadStatusProps.get("DownloadStatus") == 0) {
                    String storeFilePath = (String) downloadProps.get("storeFilePath");
                    RedhatSettingsUtil.getInstance().updateDependencyPackageChecksum(patchId, PatchUtil.getInstance().getCheckSumByType(storeFilePath, checkSumType), checkSumType);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in RedHatDownloadHelper.startDownloadOfRedHatBinary", e);
        }
        return dloadStatus;
    }
}
