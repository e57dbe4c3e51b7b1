package com.adventnet.sym.server.mdm.util;

import com.adventnet.persistence.Persistence;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Small helpers of the MDM server.
 */
public class MDMUtil {

    private static MDMUtil mdmUtil;
    public static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("MDMLogger");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static MDMUtil getInstance() {
        if (mdmUtil == null) {
            mdmUtil = new MDMUtil();
        }
        return mdmUtil;
    }

    public static Persistence getPersistence() {
        return SyMUtil.getPersistence();
    }

    /**
     * The folder of the customer's credential certificates, inside the installation folder and
     * outside the client data that devices download.
     */
    public static String getCredentialCertificateFolder(Long customerId) {
        return SyMUtil.getInstallationDir() + File.separator + "mdm" + File.separator + "customer-data" + File.separator + customerId + File.separator + "credential";
    }

    /** How many rows the case expression gives a value for, as a column of the type named by the alias. */
    public com.adventnet.ds.query.Column getCountCaseExpressionColumn(com.adventnet.ds.query.CaseExpression caseExpression, int type, String columnAlias) {
        return new com.me.mdm.server.tracker.MDMTrackerUtil().getCountCaseExpressionColumn(caseExpression, type, columnAlias);
    }

    /**
     * The parameters of a query string written as hex text (as a device returns a token), e.g.
     * the hex of "templateToken=t&erid=5" gives {templateToken=t, erid=5}.
     */
    public static java.util.Map<String, String> extractQueryParamsFromHexString(String hexString) throws Exception {
        String query = new String(org.apache.commons.codec.binary.Hex.decodeHex(hexString.toCharArray()), java.nio.charset.StandardCharsets.UTF_8);
        java.util.Map<String, String> params = new java.util.HashMap<>();
        for (String param : query.split("&")) {
            int equals = param.indexOf('=');
            if (equals > 0) {
                params.put(java.net.URLDecoder.decode(param.substring(0, equals), "UTF-8"), java.net.URLDecoder.decode(param.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The security layer's checked view of the request. */
    public com.adventnet.iam.security.SecurityRequestWrapper getSecurityRequestWrapper(javax.servlet.http.HttpServletRequest request) {
        return com.adventnet.iam.security.SecurityRequestWrapper.getInstance(request);
    }

    public static boolean isStringEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isCollectionEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public boolean isValidEmail(String emailId) {
        return emailId != null && EMAIL_PATTERN.matcher(emailId).matches();
    }

    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    /** The list cut, in order, into lists of at most subListSize elements. */
    public List<List> splitListIntoSubLists(List list, int subListSize) {
        List<List> subLists = new ArrayList<>();
        for (int start = 0; start < list.size(); start += subListSize) {
            subLists.add(new ArrayList(list.subList(start, Math.min(start + subListSize, list.size()))));
        }
        return subLists;
    }

    /** The login name of the user, null when there is no such user. */
    public String getUserNameFromUserId(Long userId) {
        return userId == null ? null : DCCoreUserHandler.getUserNameFromUserID(userId);
    }

    public boolean isIosPlatformPresentInResList(List<Long> resourceIds) {
        return !com.adventnet.sym.server.mdm.core.ManagedDeviceHandler.filterDevicesBasedOnGivenPlatform(resourceIds, 1).isEmpty();
    }

    public boolean isWindowsPlatformPresentInResList(List<Long> resourceIds) {
        return !com.adventnet.sym.server.mdm.core.ManagedDeviceHandler.filterDevicesBasedOnGivenPlatform(resourceIds, 3).isEmpty();
    }

    /**
     * Whether erasing the Apple device takes a PIN: a Mac (MdModelInfo.MODEL_TYPE 3 laptop or 4
     * desktop) without Apple silicon.
     */
    public boolean isPinRequiredForDeviceWipe(Long resourceId) throws Exception {
        com.adventnet.ds.query.SelectQuery query = new com.adventnet.ds.query.SelectQueryImpl(com.adventnet.ds.query.Table.getTable("MdDeviceInfo"));
        query.addJoin(new com.adventnet.ds.query.Join("MdDeviceInfo", "MdModelInfo", new String[]{"MODEL_ID"}, new String[]{"MODEL_ID"}, com.adventnet.ds.query.Join.INNER_JOIN));
        query.addSelectColumn(com.adventnet.ds.query.Column.getColumn("MdModelInfo", "*"));
        query.setCriteria(new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn("MdDeviceInfo", "RESOURCE_ID"), resourceId, com.adventnet.ds.query.QueryConstants.EQUAL));
        com.adventnet.persistence.DataObject modelDO = getPersistence().get(query);
        Object modelType = modelDO.isEmpty() ? null : modelDO.getFirstValue("MdModelInfo", "MODEL_TYPE");
        return (Integer.valueOf(3).equals(modelType) || Integer.valueOf(4).equals(modelType)) && !com.me.mdm.server.apple.mac.MacUtil.isAppleSilicon(resourceId);
    }

    /** Whether erasing any of the devices takes a PIN. */
    public boolean isPinRequiredForDeviceWipe(List<Long> resourceIds) throws Exception {
        for (Long resourceId : resourceIds) {
            if (isPinRequiredForDeviceWipe(resourceId)) {
                return true;
            }
        }
        return false;
    }
}
