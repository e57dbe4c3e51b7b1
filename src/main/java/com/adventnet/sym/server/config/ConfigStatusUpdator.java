/*
 * Records configuration and collection status posted by agents in AppliedConfigHistory,
 * UpdatedConfigHistory, ConfigHistoryToErrCode and CollnToResources. Each status is a Properties
 * set: either one set per AGENT_PARAM_ID from convertDOToProps, or one value of a caller's map.
 * The single-entry path resolves the resource id and queries and writes each status with its own
 * calls. The batch path works in slices of 1000, resolves one resource id per slice and prefetches
 * existing rows with one join query per table group. It then stages each status in a shared
 * DataObject and writes it once, replaying row by row if the bulk write fails.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMComputerUtil;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton reached through getInstance; its only fields are loggers and a shared constant, so
 * each method works from its arguments and the database.
 */
public class ConfigStatusUpdator {

    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static ConfigStatusUpdator configStUpdator = null;
    Logger logger = Logger.getLogger("AgentCfgStatusLogger");
    private static Logger patchCollnStatusLogger = Logger.getLogger("PatchCollnStatusLogger");
    public static final Integer CONFIG_TABLE_LOCK = new Integer(1);

    private ConfigStatusUpdator() {
    }

    /**
     * Synchronized so concurrent first calls create one instance; every later call returns that
     * same object.
     */
    public static synchronized ConfigStatusUpdator getInstance() {
        if (configStUpdator == null) {
            configStUpdator = new ConfigStatusUpdator();
        }
        return configStUpdator;
    }

    /**
     * Expands statusDO into one Properties per AGENT_PARAM_ID and handles each entry on its own.
     * An entry carrying COLL_STATUS first updates CollnToResources, and every entry then writes
     * the config history tables. A failure in one entry is logged with its properties and the loop
     * goes on, so earlier entries stay written. A failure inside convertDOToProps is logged and
     * nothing is written, so despite the throws clause no Exception leaves this method.
     */
    public void updateConfigStatus(DataObject statusDO, Boolean isPatchConfig) throws SyMException {
        try {
            LinkedHashMap propsH = convertDOToProps(statusDO);
            Collection c = propsH.values();
            Iterator it = c.iterator();
            while (it.hasNext()) {
                Properties props = (Properties) it.next();
                try {
                    String collnstatus = props.getProperty("COLL_STATUS");
                    // The flag goes into the properties only when true; addOrUpdateCollnToRes
                    // reads a missing flag as false, and the flag only selects whether the patch
                    // log line is written.
                    if (isPatchConfig) {
                        props.put("isPatchConfig", isPatchConfig);
                    }
                    if (collnstatus != null) {
                        addOrUpdateCollnToRes(props);
                    }
                    addorUpdateConfigHistoryTables(props);
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Caught exception while updating config status with Props: " + props, ex);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating config status with DO: " + statusDO, ex);
        }
    }

    /**
     * Returns "--" when lastRetry is 0. Otherwise it returns the localized Retry_Status message
     * filled with lastRetry and then totalRetry. For example, lastRetry 2 and totalRetry 3 give
     * that message with arguments 2 and 3.
     */
    public String convertRetryStatusString(int totalRetry, int lastRetry, int appliedStatus) {
        String retryStat = "";
        if (lastRetry == 0) {
            retryStat = "--";
        } else {
            retryStat = I18NUtil.getString("desktopcentral.server.config.collectionRetry.Retry_Status",
                    new Object[]{lastRetry, totalRetry}, null, null);
        }
        return retryStat;
    }

    /**
     * Sets STATUS on the AppliedConfigHistory row whose HISTORY_ID equals historyId. RETRY_STATUS
     * is set too, but only when retryStatus has non-blank text, so a null or blank value keeps the
     * stored retry text. If no row matches, nothing changes. Database errors are logged and
     * swallowed, so the caller gets no signal of failure.
     */
    public void updateAppliedConfigStatus(Long historyId, int status, String retryStatus) {
        try {
            UpdateQueryImpl uq = new UpdateQueryImpl("AppliedConfigHistory");
            uq.setUpdateColumn("STATUS", status);
            if (retryStatus != null && retryStatus.trim().length() > 0) {
                uq.setUpdateColumn("RETRY_STATUS", retryStatus);
            }

            Column historyIdCol = Column.getColumn("AppliedConfigHistory", "HISTORY_ID");
            Criteria histIdCri = new Criteria(historyIdCol, historyId,
                    QueryConstants.EQUAL);
            uq.setCriteria(histIdCri);
            SyMUtil.getPersistence().update(uq);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating applied config status with status: " + status + " and historyId: " + historyId, ex);
        }

    }

    /**
     * Groups AgentParams rows by AGENT_PARAM_ID into one Properties per id, so several name/value
     * rows form one status entry. The LinkedHashMap keeps the order in which each id is first met,
     * and a name repeated within one id keeps its last value. On non-MSP installations each entry
     * then gets CUSTOMER_ID set to the default customer, replacing any posted value. On MSP
     * installations CUSTOMER_ID is left as posted.
     */
    public LinkedHashMap convertDOToProps(DataObject agentParamsDO) throws Exception {
        LinkedHashMap propsHash = new LinkedHashMap<>();
        try {
            Iterator paramsRows = agentParamsDO.getRows("AgentParams");
            while (paramsRows.hasNext()) {
                Row paramRow = (Row) paramsRows.next();
                Integer paramId = (Integer) paramRow.get("AGENT_PARAM_ID");
                String paramName = (String) paramRow.get("PARAM_NAME");
                String paramValue = (String) paramRow.get("PARAM_VALUE");
                Properties props = (Properties) propsHash.get(paramId);
                if (props == null) {
                    props = new Properties();
                    propsHash.put(paramId, props);
                }
                // Properties rejects null keys and values, so a row with a null PARAM_NAME or
                // PARAM_VALUE throws here and aborts the whole conversion.
                props.setProperty(paramName, paramValue);
            }

            Collection c = propsHash.values();
            Iterator it = c.iterator();
            while (it.hasNext()) {
                Properties props = (Properties) it.next();
                CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
                if (!customerInfoUtil.isMSP()) {
                    Long customerID = customerInfoUtil.getDefaultCustomer();
                    props.setProperty("CUSTOMER_ID", customerID.toString());
                } else {
                    logger.log(Level.INFO, "This is DC MSP installation. Customer ID is null while processing Configuration status update Data!!!");
                }
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while converting DO into Props: " + agentParamsDO, ex);
            // Rethrown after logging, so callers see the failure rather than a partial map.
            throw ex;
        }
        return propsHash;
    }

    /**
     * Stores one tool run for a managed computer: an AppliedConfigHistory row and a
     * ToolStatusHistory row in one DataObject update, then the UpdatedConfigHistory entry for that
     * computer and config data. status, configDataID, the three times, customerId and OS_PLATFORM
     * must all parse as numbers. If the computer is not found as managed, the method returns
     * without writing anything.
     */
    public void updateSystemToolsStatus(Properties prop) throws SyMException {
        try {

            // This path reads mixed-case keys such as machineName and configDataID, unlike the
            // upper-case keys the agent-param paths read.
            String computerName = (String) prop.get("machineName");
            String domainName = (String) prop.get("domainName");
            String remarks = (String) prop.get("remarks");
            String cfgDataIDStr = (String) prop.get("configDataID");
            String statusStr = (String) prop.get("status");
            String schedStartTimeStr = (String) prop.get("schedulerStartTime");
            String toolStartTimeStr = (String) prop.get("toolStartTime");
            String toolEndTimeStr = (String) prop.get("toolEndTime");
            String logFilePath = (String) prop.get("logFilePath");
            String customerIdStr = (String) prop.get("customerId");
                        
            // REMARKS_EN falls back to "--" when remarks_en is absent, the same placeholder the
            // other writers store.
            String remarks_en = "--";
            if(prop.get("remarks_en") != null) {
                remarks_en = (String) prop.get("remarks_en");
            }

            String uniqueValue = (String) prop.get("uniqueValue");
            String osPlatFormStr = (String) prop.get("OS_PLATFORM");

            Integer status = Integer.valueOf(statusStr);
            Long configDataID = Long.valueOf(cfgDataIDStr);
            // Each posted time is multiplied by 1000 before storage; for example, 1700000000
            // becomes 1700000000000. Long.parseLong throws on a missing value, so all three time
            // keys are required.
            Long schedulerStartTime = Long.parseLong(schedStartTimeStr) * 1000;
            Long toolStartTime = Long.parseLong(toolStartTimeStr) * 1000;
            Long toolEndTime = Long.parseLong(toolEndTimeStr) * 1000;
            Long customerId = Long.parseLong(customerIdStr);
            Integer osPlatForm = Integer.parseInt(osPlatFormStr);

            Computer computerObj=new Computer(computerName, domainName, customerId, uniqueValue, osPlatForm);
            
            // Looks the computer up by name, domain, customer, unique value and platform. Unlike
            // the type 2 handling in the agent-param paths, no resource row is created when this
            // lookup finds nothing.
            Long compResourceId = SoMComputerUtil.getInstance().getManagedCompResourceId(computerObj);
            logger.log(Level.INFO, "Resource ID from ManagedComputer for the name : " + computerName + " domain name: " + domainName + " is :" + compResourceId + " customerId: " + customerId);
            if (compResourceId == null) {
                logger.log(Level.WARNING, "Computer not present in DB for name: " + computerName + " domain name: " + domainName + " customerId: " + customerId);
                return;

            }

            DataObject aisuDO = SyMUtil.getPersistence().constructDataObject();
            Row appliedConfigHistoryRow = new Row("AppliedConfigHistory");
            appliedConfigHistoryRow.set("RESOURCE_ID", compResourceId);
            appliedConfigHistoryRow.set("CONFIG_DATA_ID", configDataID);
            appliedConfigHistoryRow.set("APPLIED_TIME", System.currentTimeMillis());
            appliedConfigHistoryRow.set("STATUS", status);
            appliedConfigHistoryRow.set("COMPUTER_NAME", computerName);

            // Splits the remark into its text part and its argument part, which go to separate
            // columns. A null remarks value skips the split and stores null.
            if (remarks != null) {
                String[] remarksArr = I18NUtil.parseI18NString(remarks);
                appliedConfigHistoryRow.set("REMARKS", remarksArr[0]);
                if (remarksArr[1] != null) {
                    appliedConfigHistoryRow.set("REMARKS_ARGS", remarksArr[1]);
                }
            } else {
                appliedConfigHistoryRow.set("REMARKS", remarks);
            }

            appliedConfigHistoryRow.set("REMARKS_EN", remarks_en);
            aisuDO.addRow(appliedConfigHistoryRow);

            Row toolStatusHistoryRow = new Row("ToolStatusHistory");
            // Copies the HISTORY_ID value the history row holds before any write, so both rows in
            // this DataObject carry the same key.
            toolStatusHistoryRow.set("HISTORY_ID", appliedConfigHistoryRow.get("HISTORY_ID"));
            toolStatusHistoryRow.set("EXECUTION_DATE", schedulerStartTime);
            toolStatusHistoryRow.set("EXECUTION_START_TIME", toolStartTime);
            toolStatusHistoryRow.set("EXECUTION_END_TIME", toolEndTime);
            // LOG_FILE_PATH stays unset when the tool posted no path.
            if(null != logFilePath){
            toolStatusHistoryRow.set("LOG_FILE_PATH", logFilePath);
            }
            aisuDO.addRow(toolStatusHistoryRow);

            // The DataObject returned by update is used from here on, because the pointer row
            // below needs the HISTORY_ID as it was stored.
            aisuDO = SyMUtil.getPersistence().update(aisuDO);
            appliedConfigHistoryRow = aisuDO.getRow("AppliedConfigHistory");
            Row updatedCfgHistRow = new Row("UpdatedConfigHistory");
            updatedCfgHistRow.set("CONFIG_DATA_ID", configDataID);
            updatedCfgHistRow.set("RESOURCE_ID", compResourceId);
            updatedCfgHistRow.set("HISTORY_ID", appliedConfigHistoryRow.get("HISTORY_ID"));
            // Looks for an UpdatedConfigHistory entry matching this row. If there is none, the row
            // is inserted; otherwise the match is overwritten, so it refers to the history row
            // just written.
            DataObject updatedHistDO = SyMUtil.getPersistence().get("UpdatedConfigHistory", updatedCfgHistRow);
            if (updatedHistDO.isEmpty()) {
                updatedHistDO.addRow(updatedCfgHistRow);
                SyMUtil.getPersistence().add(updatedHistDO);
            } else {
                updatedHistDO.updateRow(updatedCfgHistRow);
                SyMUtil.getPersistence().update(updatedHistDO);
            }

        } catch (Exception excep) {
            // Every failure, including NumberFormatException from a missing field, reaches the
            // caller as SyMException code 1001. Writes already made before the failure are not
            // rolled back in this method.
            throw new SyMException(1001, excep);
        }
    }

    /**
     * Keeps ConfigHistoryToErrCode in step with the latest error code for one history id; codes 0
     * and -1 are never stored. With no stored row, code 5 adds a row. A stored 5 and code 7
     * updates the row to 7, and a stored 5 and code 0 deletes it. A stored 5 and code 5, or no row
     * and code -1, changes nothing. Errors are logged and swallowed.
     */
    private void updateConfigHistoryToErrCode(Long historyId, Integer errorCode) {
        try {
            Row row = new Row("ConfigHistoryToErrCode");
            row.set("HISTORY_ID", historyId);
            DataObject resultDO = SyMUtil.getPersistence().get("ConfigHistoryToErrCode", row);
            // Unboxing a null errorCode throws here, and the catch below logs it.
            int errCode = errorCode;
            if (resultDO.isEmpty()) {
                if (errCode != 0 && errCode != -1) {
                    row.set("ERROR_CODE", errorCode);
                    resultDO.addRow(row);
                    SyMUtil.getPersistence().add(resultDO);
                    logger.log(Level.INFO, "Added ConfigHistoryToErrCode row in DB for historyId: " + historyId + " and the error code :" + errorCode);
                } else {
                    logger.log(Level.INFO, "ConfigHistoryToErrCode row is not added in DB for historyId: " + historyId + " and the error code :" + errorCode);
                }
            } else {
                Row errCodeRow = resultDO.getRow("ConfigHistoryToErrCode");
                int dbErrCode = (int) errCodeRow.get("ERROR_CODE");
                if (dbErrCode != errCode) {
                    if (errCode != 0 && errCode != -1) {
                        row.set("ERROR_CODE", errorCode);
                        resultDO.updateRow(row);
                        SyMUtil.getPersistence().update(resultDO);
                        logger.log(Level.INFO, "Updated ConfigHistoryToErrCode row in DB for historyId: " + historyId + " and the error code :" + errorCode);
                    } else {
                        SyMUtil.getPersistence().delete(errCodeRow);
                        logger.log(Level.INFO, "Deleted ConfigHistoryToErrCode row in DB for historyId: " + historyId);
                    }
                } else {
                    logger.log(Level.INFO, "No change of error code in ConfigHistoryToErrCode row in DB for historyId: " + historyId);
                }
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught Exception while updating ConfigHistoryToErrCode details in DB for historyId: " + historyId, ex);
        }
    }

    /**
     * For each entry grouped from statusDO, first writes the history rows through
     * addorUpdateConfigHistoryTables. It then mirrors the returned AppliedConfigHistory row into
     * CollnToResources for the posted COLLECTION_ID. The order matters because the mapping row
     * copies its resource, times and remarks from that returned row. An entry with a missing or
     * "0" CONFIG_DATA_ID yields an empty DataObject and skips the mapping update. Failures are
     * logged per entry.
     */
    public void updateAnnouncementStatus(DataObject statusDO) throws SyMException {
        try {
            LinkedHashMap propsH = convertDOToProps(statusDO);
            Collection c = propsH.values();
            Iterator it = c.iterator();
            while (it.hasNext()) {
                Properties statusProps = (Properties) it.next();
                try {
                    DataObject dobj = addorUpdateConfigHistoryTables(statusProps);
                    if (dobj != null && !dobj.isEmpty()) {
                        Row appCfgHistRow = dobj.getRow("AppliedConfigHistory");
                        // COLLECTION_ID must be present and numeric here. Otherwise Long.valueOf
                        // throws and the mapping update is skipped, although the entry's history
                        // rows are already stored.
                        Long collectionId = Long.valueOf(statusProps.getProperty("COLLECTION_ID"));//No I18N
                        int status = (int) appCfgHistRow.get("STATUS");

                        Row collnToResRow = new Row("CollnToResources");//No I18N
                        collnToResRow.set("COLLECTION_ID", collectionId);
                        collnToResRow.set("RESOURCE_ID", appCfgHistRow.get("RESOURCE_ID"));
                        collnToResRow.set("APPLIED_TIME", appCfgHistRow.get("APPLIED_TIME"));
                        collnToResRow.set("REMARKS", appCfgHistRow.get("REMARKS"));
                        collnToResRow.set("REMARKS_EN", appCfgHistRow.get("REMARKS_EN"));
                        collnToResRow.set("REMARKS_ARGS", appCfgHistRow.get("REMARKS_ARGS"));
                        // Uses the row as a template to find an existing mapping. When one exists,
                        // its stored STATUS and AGENT_APPLIED_TIME are copied in first, so the
                        // rules below can keep them.
                        DataObject collnToResDO = SyMUtil.getPersistence().get("CollnToResources", collnToResRow);//No I18N
                        boolean isNew = true;
                        if (!collnToResDO.isEmpty()) {
                            isNew = false;
                            collnToResRow.set("STATUS", collnToResDO.getFirstValue("CollnToResources", "STATUS"));//No I18N
                            collnToResRow.set("AGENT_APPLIED_TIME", collnToResDO.getFirstValue("CollnToResources", "AGENT_APPLIED_TIME"));//No I18N
                        }

                        // Status rules: a posted 74 on a new mapping is stored as 72, and a posted
                        // 74 on an existing mapping keeps the stored status and agent time. Any
                        // other status is stored as posted, and 71 also takes AGENT_APPLIED_TIME
                        // from the history row. For example, an existing mapping with 71 and a
                        // posted 74 stays at 71.
                        if (status == 74 && isNew) {
                            collnToResRow.set("STATUS", 72);
                        } else if (status != 74) {
                            collnToResRow.set("STATUS", status);
                            if (status == 71) {
                                collnToResRow.set("AGENT_APPLIED_TIME", appCfgHistRow.get("AGENT_APPLIED_TIME"));
                            }
                        }
                        if (collnToResDO.isEmpty()) {
                            collnToResDO.addRow(collnToResRow);
                            SyMLogger.debug(logger, "ConfigStatusUpdator.java", "updateAnnouncementStatus", "Going to add row in CollnToResources: {0}", new Object[]{collnToResRow});
                            SyMUtil.getPersistence().add(collnToResDO);
                        } else {
                            collnToResDO.updateRow(collnToResRow);
                            SyMLogger.debug(logger, "ConfigStatusUpdator.java", "updateAnnouncementStatus", "Going to update row in CollnToResources: {0}", new Object[]{collnToResRow});
                            SyMUtil.getPersistence().update(collnToResDO);
                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Caught exception while updating Announcement status with Props: " + statusProps, ex);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating Announcement status with DO: " + statusDO, ex);
        }
    }

    /**
     * Writes one status entry to the history tables with separate queries. It resolves the
     * resource id, inserts a new AppliedConfigHistory row and points the matching
     * UpdatedConfigHistory entry at it, then syncs ConfigHistoryToErrCode. The returned DataObject
     * holds the stored history and pointer rows, or is empty when CONFIG_DATA_ID is missing or
     * "0". RESOURCE_TYPE and CUSTOMER_ID must be numeric, or parsing throws before anything is
     * written.
     */
    public DataObject addorUpdateConfigHistoryTables(Properties statusProps) throws Exception {
        DataObject dobj = SyMUtil.getPersistence().constructDataObject();
        String domainName = statusProps.getProperty("DOMAIN_NETBIOS_NAME");
        String resTypeStr = statusProps.getProperty("RESOURCE_TYPE");
        Integer resType = Integer.valueOf(resTypeStr);
        String name = statusProps.getProperty("NAME");
        String computerName = statusProps.getProperty("COMPUTER_NAME");
        String ipAddress = statusProps.getProperty("IP_ADDRESS");
        String computerDomainName = statusProps.getProperty("COMPUTER_DOMAIN_NAME");

        String errCode = statusProps.getProperty("ERROR_CODE");
        String customerIdStr = statusProps.getProperty("CUSTOMER_ID");
        Long customerId = Long.valueOf(customerIdStr);
        String totRetryCntStr = statusProps.getProperty("TOTAL_RETRY_COUNT");
        String lastRetryAttemptStr = statusProps.getProperty("LAST_RETRY_ATTEMPT");
        String applyType = statusProps.getProperty("APPLY_TYPE");
        String nextApplyType = statusProps.getProperty("NEXT_APPLY_TYPE");
        String agentTime = statusProps.getProperty("AGENT_TIME");
        String resourceIDstr = statusProps.getProperty("RESOURCE_ID");
        String uniqueValue = statusProps.getProperty("UNIQUE_VALUE");
        String osPlatFormStr = statusProps.getProperty("OS_PLATFORM");

        Long resourceId = null;
        if (resourceIDstr != null) {
            resourceId = Long.valueOf(resourceIDstr);
        }

        Integer osPlatForm = null;
        if(osPlatFormStr!=null){
            osPlatForm=Integer.parseInt(osPlatFormStr);
        }


        // Resource resolution: type 1 keeps a posted RESOURCE_ID and otherwise searches managed
        // computers. Type 2 always searches the Resource table, replacing any posted id. Other
        // types keep the posted id or null. Only type 2 creates a resource row when the search
        // finds nothing.
        if (resType.intValue() == 1) {
            if(resourceId == null) {
                Computer computerObj=new Computer(name, domainName, customerId, uniqueValue, osPlatForm);
                resourceId = SoMComputerUtil.getInstance().getManagedCompResourceId(computerObj);
                logger.log(Level.INFO, "Resource ID from ManagedComputer for the name : " + name + " domain name: " + domainName + " resource type: " + resType + " unique value: "+uniqueValue+" is :" + resourceId + " customerId: " + customerId);
            }
        } else if (resType.intValue() == 2) {
            resourceId = ResourceDataProvider.getResourceIdFromDB(name, domainName, resType, customerId, null);
            logger.log(Level.INFO, "Resource ID from Resource for the name : " + name + " domain name: " + domainName + " resource type: " + resType + " is :" + resourceId + " customerId: " + customerId);
        }

        if (resourceId == null && resType.intValue() == 2) {
            logger.log(Level.WARNING, "Resource not present in DB for name: " + name + " domain name: " + domainName + " resource type: " + resType + " customerId: " + customerId);
            Row resRow = ResourceDataPopulator.addOrUpdateResourceRow(name, domainName, resType, customerId, null);
            resourceId = (Long) resRow.get("RESOURCE_ID");
        }
        
        String cfgDataIdStr = statusProps.getProperty("CONFIG_DATA_ID");
        // No history row is written unless a config data id other than "0" is posted.
        if (cfgDataIdStr != null && !cfgDataIdStr.equals("0")) {
            DataObject AppHistoryDO = SyMUtil.getPersistence().constructDataObject();
            Row appCfgHistRow = new Row("AppliedConfigHistory");
            appCfgHistRow.set("RESOURCE_ID", resourceId);
            appCfgHistRow.set("CONFIG_DATA_ID", Long.valueOf(cfgDataIdStr));
            appCfgHistRow.set("APPLIED_TIME", System.currentTimeMillis());
            String statusStr = statusProps.getProperty("STATUS");
            // A posted status of 17 is stored as 6, and the retry text and log line below use the
            // rewritten value.
            if (statusStr != null && statusStr.equals("17")) {
                statusStr = "6";
            }
            // Once a config data id is posted, STATUS is required; a missing value makes
            // Integer.valueOf throw.
            appCfgHistRow.set("STATUS", Integer.valueOf(statusStr));

            if (computerName != null) {
                appCfgHistRow.set("COMPUTER_NAME", computerName);
            }

            if (computerDomainName != null) {
                appCfgHistRow.set("COMPUTER_DOMAIN_NAME", computerDomainName);
            }

            if (ipAddress != null) {
                // An address longer than 255 characters is cut to its first 254 characters; a
                // shorter one is stored whole.
                if (ipAddress.length() > 255) {
                    ipAddress = ipAddress.substring(0, 254);
                }
                appCfgHistRow.set("IP_ADDRESS", ipAddress);
            }
            String remarkStr = statusProps.getProperty("REMARKS");
            if (remarkStr != null) {
                // Any [Enc] Base64 section is decoded before the remark is split into text and
                // arguments, so encoded remarks are stored in readable form.
                remarkStr = parseEncodedRemarksString(remarkStr);
                String[] remarks = I18NUtil.parseI18NString(remarkStr);
                appCfgHistRow.set("REMARKS", remarks[0]);
                if (remarks[1] != null) {
                    appCfgHistRow.set("REMARKS_ARGS", remarks[1]);
                }
            }
            String remarks_en = statusProps.getProperty("REMARKS_EN");
            // REMARKS_EN defaults to "--" and is replaced only when an English remark is posted;
            // transformRemarks gets arguments only when the split found some.
            appCfgHistRow.set("REMARKS_EN", "--");
            if (remarks_en != null) {
                remarks_en = parseEncodedRemarksString(remarks_en);
                String[] remarks = I18NUtil.parseI18NString(remarks_en);
                if(remarks[1] == null) {
                    appCfgHistRow.set("REMARKS_EN", I18NUtil.transformRemarks(remarks[0], null, true));
                } else {
                    appCfgHistRow.set("REMARKS_EN", I18NUtil.transformRemarks(remarks[0], remarks[1], true));
                }
            }

            if (applyType != null) {
                appCfgHistRow.set("APPLY_TYPE", applyType);
            }

            if (nextApplyType != null) {
                appCfgHistRow.set("NEXT_APPLY_TYPE", nextApplyType);
            }

            // AGENT_TIME, when present, must be numeric; without it the server's current time is
            // stored.
            if (agentTime != null) {
                appCfgHistRow.set("AGENT_APPLIED_TIME", Long.parseLong(agentTime));
            } else {
                appCfgHistRow.set("AGENT_APPLIED_TIME", System.currentTimeMillis());
            }

            // Retry columns are written only when LAST_RETRY_ATTEMPT is posted, and RETRY_STATUS
            // also needs TOTAL_RETRY_COUNT. A total of 0 or less stores the Not_Configured key. A
            // positive total stores convertRetryStatusString's text: total 3 with last 0 gives
            // "--", and total 3 with last 2 gives the localized retry message.
            if (lastRetryAttemptStr != null) {
                appCfgHistRow.set("LAST_RETRY_ATTEMPT", Integer.valueOf(lastRetryAttemptStr));
            if (totRetryCntStr != null) {
                    int totalCnt = Integer.parseInt(totRetryCntStr);
                    String retryStat = "desktopcentral.configurations.common.Not_Configured";
                    if (totalCnt > 0) {
                        int lastRetry = Integer.parseInt(lastRetryAttemptStr);
                        int appliedStatus = Integer.parseInt(statusStr);
                        retryStat = convertRetryStatusString(totalCnt, lastRetry, appliedStatus);
                    }
                    appCfgHistRow.set("RETRY_STATUS", retryStat);
                }
            }
            AppHistoryDO.addRow(appCfgHistRow);
            // add returns the stored DataObject, and its row is read back so the pointer and
            // error-code rows use the HISTORY_ID as stored.
            AppHistoryDO = SyMUtil.getPersistence().add(AppHistoryDO);
            // merge gathers the stored rows into the DataObject this method returns, which
            // updateAnnouncementStatus reads.
            dobj.merge(AppHistoryDO);
            appCfgHistRow = AppHistoryDO.getRow("AppliedConfigHistory");
            Row updatedCfgHistRow = new Row("UpdatedConfigHistory");
            updatedCfgHistRow.set("CONFIG_DATA_ID", Long.valueOf(cfgDataIdStr));
            updatedCfgHistRow.set("RESOURCE_ID", resourceId);
            updatedCfgHistRow.set("HISTORY_ID", appCfgHistRow.get("HISTORY_ID"));

            // Same insert-or-overwrite rule as in updateSystemToolsStatus, leaving the matched
            // entry pointing at the newest history row.
            DataObject updatedHistDO = SyMUtil.getPersistence().get("UpdatedConfigHistory", updatedCfgHistRow);
            if (updatedHistDO.isEmpty()) {
                updatedHistDO.addRow(updatedCfgHistRow);
                SyMUtil.getPersistence().add(updatedHistDO);
            } else {
                updatedHistDO.updateRow(updatedCfgHistRow);
                SyMUtil.getPersistence().update(updatedHistDO);
            }
            dobj.merge(updatedHistDO);

            // The error-code row is synced only when ERROR_CODE is posted, and the code must be
            // numeric. Because the history row is always new, a posted 0 or -1 adds nothing.
            if (errCode != null) {
                logger.log(Level.INFO, "going to call updateConfigHistoryToErrCode ");
                updateConfigHistoryToErrCode((Long) appCfgHistRow.get("HISTORY_ID"), Integer.valueOf(errCode));
                logger.log(Level.INFO, "Finished updateConfigHistoryToErrCode ");
            }

            String collIdStr = statusProps.getProperty("COLLECTION_ID");
            logger.log(Level.INFO, "Updated config status for resource : " + name + " from computer : " + computerName + " in domain : " + domainName + " with resource id : " + resourceId + " customer id : " + customerId + " for collection id : " + collIdStr + " with status : " + statusStr);
        }
        return dobj;
    }

    /**
     * Writes one entry's collection status to CollnToResources, keyed by collection and resource.
     * CUSTOMER_ID, RESOURCE_TYPE and OS_PLATFORM are parsed before the try block, so bad values
     * throw to the caller; later failures are logged and swallowed. Nothing is written when
     * COLLECTION_ID is empty or no Collection row has that id. That check runs after resource
     * resolution, so a type 2 resource row may already exist by then.
     */
    public void addOrUpdateCollnToRes(Properties props) {
        String collIdStr = props.getProperty("COLLECTION_ID");
        Long resourceId = null;
        String domainName = props.getProperty("DOMAIN_NETBIOS_NAME");
        String name = props.getProperty("NAME");
        String customerIdStr = props.getProperty("CUSTOMER_ID");
        Long customerId = Long.valueOf(customerIdStr);
        String resTypeStr = props.getProperty("RESOURCE_TYPE");
        Integer resType = Integer.valueOf(resTypeStr);
        String resourceIDstr = props.getProperty("RESOURCE_ID");
        if (resourceIDstr != null) {
            resourceId = Long.valueOf(resourceIDstr);
        }
        Boolean isPatchConfig = (props.get("isPatchConfig") != null) ? (Boolean) props.get("isPatchConfig") : false;
        String remarkStr = props.getProperty("COLL_REMARKS");
        String remarks_en = props.getProperty("COLL_REMARKS_EN");
        String statusStr = props.getProperty("COLL_STATUS");
        String uniqueValue = props.getProperty("UNIQUE_VALUE");
        String osPlatFormStr = props.getProperty("OS_PLATFORM");

        Integer osPlatForm = null;
        if(osPlatFormStr!=null){
            osPlatForm=Integer.parseInt(osPlatFormStr);
        }

        try {
            // Type 1 keeps a posted id and otherwise searches managed computers. Type 2 always
            // searches the Resource table and, when nothing is found, creates the row below.
            if (resType.intValue() == 1 && resourceId == null) {
                Computer computerObj=new Computer(name, domainName, customerId, uniqueValue, osPlatForm);
                resourceId = SoMComputerUtil.getInstance().getManagedCompResourceId(computerObj);
                logger.log(Level.INFO, "addOrUpdateCollnToRes : Resource ID from ManagedComputer for the name : " + name + " domain name: " + domainName + " resource type: " + resType + " is :" + resourceId + " customerId: " + customerId);
            } else if (resType.intValue() == 2) {
                resourceId = ResourceDataProvider.getResourceIdFromDB(name, domainName, resType, customerId, null);
                logger.log(Level.INFO, "addOrUpdateCollnToRes : Resource ID from Resource for the name : " + name + " domain name: " + domainName + " resource type: " + resType + " is :" + resourceId + " customerId: " + customerId);
            }

            if (resourceId == null && resType.intValue() == 2) {
                logger.log(Level.WARNING, "addOrUpdateCollnToRes : Resource not present in DB for name: " + name + " domain name: " + domainName + " resource type: " + resType + " customerId: " + customerId);
                Row resRow = ResourceDataPopulator.addOrUpdateResourceRow(name, domainName, resType, customerId, null);
                resourceId = (Long) resRow.get("RESOURCE_ID");
            }




            String agentTime = props.getProperty("AGENT_TIME");
            if (collIdStr == null || collIdStr.equals("")) {
                return;
            }
            Long collnId = Long.valueOf(collIdStr);
            DataObject collDO = SyMUtil.getPersistence().get("Collection", new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collnId, QueryConstants.EQUAL));
            if (!collDO.isEmpty()) {
                // The template holds only COLLECTION_ID and RESOURCE_ID when it is used for the
                // lookup. The remaining columns are set afterwards on the same object, for the
                // insert or update.
                Row collnToResRow = new Row("CollnToResources");//No I18N
                collnToResRow.set("COLLECTION_ID", collnId);
                collnToResRow.set("RESOURCE_ID", resourceId);
                DataObject collnToResDO = SyMUtil.getPersistence().get("CollnToResources", collnToResRow);//No I18N

                collnToResRow.set("APPLIED_TIME", System.currentTimeMillis());
                if (agentTime != null) {
                    collnToResRow.set("AGENT_APPLIED_TIME", Long.parseLong(agentTime));
                } else {
                    collnToResRow.set("AGENT_APPLIED_TIME", System.currentTimeMillis());
                }
                if (remarkStr != null) {
                    remarkStr = parseEncodedRemarksString(remarkStr);
                    String[] remarks = I18NUtil.parseI18NString(remarkStr);
                    collnToResRow.set("REMARKS", remarks[0]);
                    if (remarks[1] != null) {
                        collnToResRow.set("REMARKS_ARGS", remarks[1]);
                    }
                }
                collnToResRow.set("REMARKS_EN", "--");
                if (remarks_en != null) {
                    remarks_en = parseEncodedRemarksString(remarks_en);
                    String[] remarks = I18NUtil.parseI18NString(remarks_en);
                    if(remarks[1] == null) {
                        collnToResRow.set("REMARKS_EN", I18NUtil.transformRemarks(remarks[0], null, true));
                    } else {
                        collnToResRow.set("REMARKS_EN", I18NUtil.transformRemarks(remarks[0], remarks[1], true));
                    }
                }
                // Without COLL_STATUS the STATUS column is left unset; updateConfigStatus calls
                // here only when COLL_STATUS is present.
                if (statusStr != null) {
                    int status = Integer.parseInt(statusStr);
                    collnToResRow.set("STATUS", status);
                }
                if (collnToResDO.isEmpty()) {
                    collnToResDO.addRow(collnToResRow);
                    logger.log(Level.INFO, "addOrUpdateCollnToRes: New Resource is getting added for collection final status to collnToResources " + resourceId + " for collection " + collnId);
                    SyMUtil.getPersistence().add(collnToResDO);
                } else {
                    collnToResDO.updateRow(collnToResRow);
                    SyMUtil.getPersistence().update(collnToResDO);
                }
                // The patch line is tab-separated: collection id, resource id, status and agent
                // time. It goes only to the patch logger.
                if (isPatchConfig) {
                    patchCollnStatusLogger.log(Level.INFO, "colln status post by agent\t\t\t" + collnId + "\t\t\t" + resourceId + "\t\t\t" + statusStr + "\t\t\t" + agentTime);
                }

                // The config id is fetched only for the log line below.
                int configId = CollectionUtil.getConfigIdForCollectionId(collnId);
                logger.log(Level.INFO, "Collection status for resource : " + name + " in domain : " + domainName + " with resource id : " + resourceId + " customer id : " + customerId + " for collection id : " + collIdStr + " of config type : " + configId + " with status : " + statusStr);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "addOrUpdateCollnToRes:Caught exception while updating config status with Props: " + props, ex);
        }
    }

    /**
     * Returns the Base64-decoded text between the first [Enc] and the first [/Enc] when both tags
     * occur, dropping text outside them; otherwise the input comes back unchanged. For example,
     * "x[Enc]YWJj[/Enc]y" gives "abc". The bytes become a String in the platform default charset.
     * A null input, a close tag before the open tag, or invalid Base64 is logged. The result is
     * then the input as given, or the undecoded middle when only decoding failed.
     */
    public String parseEncodedRemarksString(String parseString) {
        String resultString = parseString;
        String encOpenTag = "[Enc]";
        String encCloseTag = "[/Enc]";
        try {
            if (parseString.contains(encOpenTag) && parseString.contains(encCloseTag)) {
                resultString = parseString.substring(parseString.indexOf(encOpenTag) + encOpenTag.length(), parseString.indexOf(encCloseTag));
                resultString = new String((Base64.getDecoder().decode(resultString)));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while parsing encoded string - " + parseString, ex);
        }
        return resultString;
    }

    /**
     * Processes the posted map in slices of 1000 entries, in map order. Each slice gets one
     * id-collecting pass, then the CollnToResources update and, unless isAPDorTestGP is set, the
     * history update; each update is written as one DataObject. For 2500 entries the slices are
     * 0-999, 1000-1999 and 2000-2499. The caller's Properties are edited in place: RESOURCE_ID and
     * isPatchConfig are added.
     */
    public void updateConfigStatusInBatch(LinkedHashMap statusProperties, Boolean isPatchConfig, Boolean isAPDorTestGP) {
        try {
            int startIndex = 0, endIndex;
            int statusPropSize = statusProperties.size();
            int batchSize = 1000;
            int batchIndex = 0;

            // The mapping update runs for every slice; only the history update depends on a flag.
            Boolean reqCollectionToResStatusUpdate = true;
            // Config history tables are not updated for APD announcements and test groups
            Boolean reqConfigHistoryTableStatusUpdate = !isAPDorTestGP;

            /**
             * The Status properties (which is LinkedHashMap) will contain one Properties entry
             * for each status update. The entries are processed in batches of batchSize.
             */
            while (batchIndex < statusPropSize) {
                try {
                    startIndex = batchIndex;
                    // The end index is inclusive, and Math.min caps the last slice at the map
                    // size; for example, start 2000 with 2500 entries gives end 2499.
                    endIndex = Math.min(startIndex + batchSize, statusPropSize) - 1;

                    /**
                     * 1) Retrieves collection IDs, config data IDs, and resource IDs based on the
                     * Agent-posted Properties. 2) Inserts Resource Rows for any missing entries if
                     * any. 3) Since the received properties are now in property form, it is
                     * converted back to a data object format for easier processing.
                     */
                    HashMap idsMap = getCollectionAndConfigDataIDs(startIndex, endIndex, statusProperties, reqCollectionToResStatusUpdate, reqConfigHistoryTableStatusUpdate);
                    if (reqCollectionToResStatusUpdate) {
                        // Both updates read the same idsMap and touch different tables, so neither
                        // relies on the other's writes.
                        addOrUpdateCollnToRes(startIndex, endIndex, idsMap, statusProperties, isPatchConfig);
                    }
                    if (reqConfigHistoryTableStatusUpdate) {
                        addOrUpdateConfigHistoryTables(startIndex, endIndex, idsMap, statusProperties, isPatchConfig);
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Caught exception while updating config status data in batch", ex);
                } finally {
                    // Advancing the index in finally means a failed slice is logged and skipped,
                    // and later slices still run.
                    batchIndex += batchSize;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating config status data", ex);
        }
    }

    /**
     * Builds the id sets used to prefetch one slice's rows, under the keys collectionIDs,
     * configDataIDs and resourceIDs; the first two are added only when their update is requested.
     * Only one resource id is resolved, and it serves the whole slice: entries lacking RESOURCE_ID
     * receive it, so the slice is treated as belonging to one resource. An entry whose parsing
     * fails is logged and left out of the sets.
     */
    private HashMap<String, Set<Long>> getCollectionAndConfigDataIDs(int startIndex, int endIndex, LinkedHashMap statusProperties,
            Boolean reqCollectionToResStatusUpdate, Boolean reqConfigHistoryTableStatusUpdate) throws Exception {
        HashMap<String, Set<Long>> returnMap = new HashMap<>();
        Set<Long> collectionIDs = new HashSet<>();
        Set<Long> configDataIDs = new HashSet<>();
        Set<Long> resourceIDs = new HashSet<>();
        Long resourceID = null;
        ArrayList statusPropList = new ArrayList(statusProperties.keySet());

        for (int j = startIndex; j <= endIndex; j++) {
            try {
                // Entries are reached by position through a snapshot of the key list, because a
                // LinkedHashMap offers no index access.
                Properties props = (Properties) statusProperties.get(statusPropList.get(j));

                // Resolved at most once per slice. If the first entry throws before it is
                // resolved, the next entry tries, because resourceID is still null.
                if (resourceID == null) {
                    resourceID = getResourceIDFromStatusProps(props);
                }

                /**
                 * We always ensure that the props contains the resourceID, which is already
                 * populated in the getResourceIDFromStatusProps method call above.
                 */
                String resourceIDStr = props.getProperty("RESOURCE_ID");
                if (resourceIDStr == null || resourceIDStr.equals("")) {
                    // RESOURCE_ID is filled only when missing, so a posted id is kept even if it
                    // differs from the one resolved for the slice.
                    props.setProperty("RESOURCE_ID", resourceID.toString());
                }

                if (reqCollectionToResStatusUpdate) {
                    String collnStatus = props.getProperty("COLL_STATUS");
                    Long collectionID = (props.getProperty("COLLECTION_ID") != null) ? Long.valueOf(props.getProperty("COLLECTION_ID")) : null;
                    // A collection id counts only when the entry also has COLL_STATUS, the same
                    // condition under which addOrUpdateCollnToResInDO writes.
                    if (collectionID != null && resourceID != null && collnStatus != null) {
                        collectionIDs.add(collectionID);
                    }
                }

                if (reqConfigHistoryTableStatusUpdate) {
                    Long configDataID = (props.getProperty("CONFIG_DATA_ID") != null) ? Long.valueOf(props.getProperty("CONFIG_DATA_ID")) : null;
                    // A config data id of 0 is left out; the per-entry history writer skips "0" as
                    // well.
                    if (resourceID != null && configDataID != null && ! configDataID.equals(0l)) {
                        configDataIDs.add(configDataID);
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "getCollectionAndConfigDataIDs : Caught exception in collecting IDs", ex);
                logger.log(Level.WARNING, "getCollectionAndConfigDataIDs : Collection IDs : {0}, ConfigDataIds : {1}, ResourceIDs : {2}", 
                        new Object[]{collectionIDs, configDataIDs, resourceIDs});
            }
        }

        if (reqCollectionToResStatusUpdate) {
            returnMap.put("collectionIDs", collectionIDs);
        }
        if (reqConfigHistoryTableStatusUpdate) {
            returnMap.put("configDataIDs", configDataIDs);
        }
        // resourceIDs always holds exactly this one id, which is null if every entry failed before
        // resolution.
        resourceIDs.add(resourceID);
        returnMap.put("resourceIDs", resourceIDs);
        return returnMap;
    }

    /**
     * Inserts and updates rows in AppliedConfigHistory, UpdatedConfigHistory and ConfigHistoryToErrCode tables
     * 
     * @param startIndex
     * @param endIndex
     * @param idsMap
     * @param statusProperties
     * @param isPatchConfig
     * @throws Exception 
     */
    public void addOrUpdateConfigHistoryTables(int startIndex, int endIndex, HashMap idsMap, LinkedHashMap statusProperties, boolean isPatchConfig) throws Exception {
        // Prefetches ConfigData with its UpdatedConfigHistory, AppliedConfigHistory and
        // ConfigHistoryToErrCode rows for the slice and indexes them by config data id. It then
        // stages each entry from startIndex to endIndex in that one DataObject and writes it
        // through batchProcessDataObject. When no config data ids were collected, the prefetch is
        // null and nothing is written. A failure in one entry is logged, and the other entries
        // still go into the write.
        try {
            if (idsMap != null) {
                
                // DataObject containing the supporting tables to be processed
                DataObject persistDO = getConfigHistoryDO(idsMap);
                // Converted map from received DO for easier processing
                HashMap<Long, HashMap<String, Row>> persistDOMap = convertConfigHistoryDOToMap(persistDO);

                if (persistDO != null || persistDOMap != null) {
                    ArrayList statusPropList = new ArrayList(statusProperties.keySet());

                    for (int j = startIndex; j <= endIndex; j++) {
                        String configDataID = null, resourceID = null;
                        try {
                            Properties props = (Properties) statusProperties.get(statusPropList.get(j));
                            configDataID = props.getProperty("CONFIG_DATA_ID");
                            resourceID = props.getProperty("RESOURCE_ID");
                            // Called for each received properties and processed
                            addorUpdateConfigHistoryTablesInDO(props, persistDO, persistDOMap);
                        } catch (Exception ex) {
                            String exceptionMessage = "Exception in processing ConfigHistoryTables status for config data id : "
                                    +configDataID + ", res id : " +resourceID;
                            logger.log(Level.WARNING, exceptionMessage, ex);
                        }
                    }
                    // The constructed DO is now persisted
                    batchProcessDataObject(persistDO, isPatchConfig);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred while processing ConfigHistoryTables status Update in batch", e);
        }
    }

    /**
     * Stages one status entry in the prefetched DataObject without any database call. When
     * persistDOMap holds an AppliedConfigHistory row for the config data id, that row and its
     * UpdatedConfigHistory row are marked updated; otherwise new rows are added. Unlike
     * addorUpdateConfigHistoryTables, an existing history row is overwritten rather than followed
     * by a new one. RESOURCE_ID is read as set earlier in the slice, with no lookup here. A config
     * data id that is missing, empty or "0" is skipped.
     */
    public void addorUpdateConfigHistoryTablesInDO(Properties statusProps, DataObject persistDO,
            HashMap<Long, HashMap<String, Row>> persistDOMap) throws Exception {

        if (persistDO == null) {
            return;
        }
        String domainName = statusProps.getProperty("DOMAIN_NETBIOS_NAME");
        String name = statusProps.getProperty("NAME");
        String computerName = statusProps.getProperty("COMPUTER_NAME");
        String ipAddress = statusProps.getProperty("IP_ADDRESS");
        String computerDomainName = statusProps.getProperty("COMPUTER_DOMAIN_NAME");
        String errCode = statusProps.getProperty("ERROR_CODE");
        String customerIdStr = statusProps.getProperty("CUSTOMER_ID");
        // CUSTOMER_ID feeds only the log line, yet a missing or non-numeric value still throws and
        // skips the entry.
        Long customerId = Long.valueOf(customerIdStr);
        String totRetryCntStr = statusProps.getProperty("TOTAL_RETRY_COUNT");
        String lastRetryAttemptStr = statusProps.getProperty("LAST_RETRY_ATTEMPT");
        String applyType = statusProps.getProperty("APPLY_TYPE");
        String nextApplyType = statusProps.getProperty("NEXT_APPLY_TYPE");
        String agentTime = statusProps.getProperty("AGENT_TIME");
        String resourceIDstr = statusProps.getProperty("RESOURCE_ID");
        String collIdStr = statusProps.getProperty("COLLECTION_ID");

        Long resourceId = null;
        if (resourceIDstr != null) {
            resourceId = Long.valueOf(resourceIDstr);
        }

        String cfgDataIdStr = statusProps.getProperty("CONFIG_DATA_ID");
        if (cfgDataIdStr != null && !cfgDataIdStr.equals("0") && !cfgDataIdStr.equals("")) {
            Boolean addNew = Boolean.FALSE;
            Long configDataID = Long.valueOf(cfgDataIdStr);
            Integer configID = null;

            // An entry for this id without a ConfigData row is skipped; otherwise CONFIG_ID is
            // read, for the log line only. An id absent from the map falls through with a null
            // CONFIG_ID and gets new rows.
            if (persistDOMap.containsKey(configDataID) && persistDOMap.get(configDataID) != null) {
                Row configDataRow = persistDOMap.get(configDataID).get("ConfigData");
                if (configDataRow == null) {
                    logger.log(Level.INFO, "Processed config data is deleted in DB. Config data ID : {0}, Resource ID : {1}, Collection ID : {2}",
                            new Object[]{configDataID, resourceId, collIdStr});
                    return;
                }
                configID = configDataRow.getInt("CONFIG_ID");
            }
                
            Row appCfgHistRow = null;
            if (persistDOMap.containsKey(configDataID) && persistDOMap.get(configDataID) != null) {
                appCfgHistRow = persistDOMap.get(configDataID).get("AppliedConfigHistory");
            }
            // addNew also decides below whether the UpdatedConfigHistory and
            // ConfigHistoryToErrCode rows are added or updated.
            if (appCfgHistRow == null) {
                appCfgHistRow = new Row("AppliedConfigHistory");
                addNew = true;
            }
            
            appCfgHistRow.set("RESOURCE_ID", resourceId);
            appCfgHistRow.set("CONFIG_DATA_ID", configDataID);
            // APPLIED_TIME is always the server time of this call, while AGENT_APPLIED_TIME below
            // comes from the agent when posted.
            appCfgHistRow.set("APPLIED_TIME", System.currentTimeMillis());
            String statusStr = statusProps.getProperty("STATUS");
            // Same 17-to-6 rewrite as in the single-entry writer; the two paths must change
            // together.
            if (statusStr != null && statusStr.equals("17")) {
                statusStr = "6";
            }
            appCfgHistRow.set("STATUS", Integer.valueOf(statusStr));

            if (computerName != null) {
                appCfgHistRow.set("COMPUTER_NAME", computerName);
            }

            if (computerDomainName != null) {
                appCfgHistRow.set("COMPUTER_DOMAIN_NAME", computerDomainName);
            }

            if (ipAddress != null) {
                // Same length rule as the single-entry writer: an address over 255 characters
                // keeps its first 254 characters.
                if (ipAddress.length() > 255) {
                    ipAddress = ipAddress.substring(0, 254);
                }
                appCfgHistRow.set("IP_ADDRESS", ipAddress);
            }
            String remarkStr = statusProps.getProperty("REMARKS");
            if (remarkStr != null) {
                remarkStr = parseEncodedRemarksString(remarkStr);
                String[] remarks = I18NUtil.parseI18NString(remarkStr);
                appCfgHistRow.set("REMARKS", remarks[0]);
                if (remarks[1] != null) {
                    appCfgHistRow.set("REMARKS_ARGS", remarks[1]);
                }
            }
            String remarks_en = statusProps.getProperty("REMARKS_EN");
            appCfgHistRow.set("REMARKS_EN", "--");
            if (remarks_en != null) {
                remarks_en = parseEncodedRemarksString(remarks_en);
                String[] remarks = I18NUtil.parseI18NString(remarks_en);
                if(remarks[1] == null) {
                    appCfgHistRow.set("REMARKS_EN", I18NUtil.transformRemarks(remarks[0], null, true));
                } else {
                    appCfgHistRow.set("REMARKS_EN", I18NUtil.transformRemarks(remarks[0], remarks[1], true));
                }
            }

            if (applyType != null) {
                appCfgHistRow.set("APPLY_TYPE", applyType);
            }

            if (nextApplyType != null) {
                appCfgHistRow.set("NEXT_APPLY_TYPE", nextApplyType);
            }

            if (agentTime != null) {
                appCfgHistRow.set("AGENT_APPLIED_TIME", Long.parseLong(agentTime));
            } else {
                appCfgHistRow.set("AGENT_APPLIED_TIME", System.currentTimeMillis());
            }

            // Retry columns follow the same rules as in addorUpdateConfigHistoryTables: they need
            // LAST_RETRY_ATTEMPT, and RETRY_STATUS also needs a positive TOTAL_RETRY_COUNT to get
            // the computed text.
            if (lastRetryAttemptStr != null) {
                appCfgHistRow.set("LAST_RETRY_ATTEMPT", Integer.valueOf(lastRetryAttemptStr));
                if (totRetryCntStr != null) {
                    int totalCnt = Integer.parseInt(totRetryCntStr);
                    String retryStat = "desktopcentral.configurations.common.Not_Configured";
                    if (totalCnt > 0) {
                        int lastRetry = Integer.parseInt(lastRetryAttemptStr);
                        int appliedStatus = Integer.parseInt(statusStr);
                        retryStat = convertRetryStatusString(totalCnt, lastRetry, appliedStatus);
                    }
                    appCfgHistRow.set("RETRY_STATUS", retryStat);
                }
            }
            // Rows are only staged here; the write happens once per slice, in
            // batchProcessDataObject.
            if(addNew) {
                persistDO.addRow(appCfgHistRow);
            } else {
                persistDO.updateRow(appCfgHistRow);
            }
            
            Row updatedCfgHistRow = null;
            if(! addNew) {
                // On update, the UpdatedConfigHistory row prefetched with the history row is
                // reused; a new row is made when the map has none.
                updatedCfgHistRow = persistDOMap.get(configDataID).get("UpdatedConfigHistory");
            }
            if(updatedCfgHistRow == null) {
                updatedCfgHistRow = new Row("UpdatedConfigHistory");
            }

            updatedCfgHistRow.set("CONFIG_DATA_ID", Long.valueOf(cfgDataIdStr));
            updatedCfgHistRow.set("RESOURCE_ID", resourceId);
            // For a new history row this copies the HISTORY_ID the row holds before the write,
            // linking the pointer row to it within the same DataObject.
            updatedCfgHistRow.set("HISTORY_ID", appCfgHistRow.get("HISTORY_ID"));

            if(addNew) {
                persistDO.addRow(updatedCfgHistRow);
            } else {
                persistDO.updateRow(updatedCfgHistRow);
            }
           
            if (errCode != null) {
                // addNew is passed as the isEmpty flag, so a new history row never looks for an
                // existing error-code row.
                updateConfigHistoryToErrCode(Integer.valueOf(errCode), appCfgHistRow, persistDO, addNew, persistDOMap);
            }

            logger.log(Level.INFO, "Updated config status for resource : " + name + " from computer : " + computerName + " in domain : "
                    + domainName + " with resource id : " + resourceId + " customer id : " + customerId + " for collection id : " + collIdStr + 
                    " ,Config ID : " + configID + " with status : " + statusStr);
        }
    }
    
    /**
     * Inserts or updates rows in ConfigHistoryToErrCode table
     * @param errorCode
     * @param appliedConfigHistoryRow
     * @param persistDO
     * @param isEmpty
     * @param persistDOMap 
     */
    private void updateConfigHistoryToErrCode(Integer errorCode, Row appliedConfigHistoryRow, DataObject persistDO, Boolean isEmpty, HashMap<Long, HashMap<String, Row>> persistDOMap) {
        // DataObject form of the error-code sync, with the same rules as the per-row method: 0 and
        // -1 are never stored, a changed code updates the row, and a change to 0 or -1 deletes it.
        // It only stages adds, updates and deletes in persistDO, and reads the existing row from
        // persistDOMap instead of querying. When isEmpty is false but no error-code row was
        // prefetched, any other code adds one. Errors are logged and swallowed.
        try {
            if(persistDO == null) {
                return;
            }
            int errCode = errorCode;
            if (isEmpty) {
                if (errCode != 0 && errCode != -1) {
                    Row row = new Row("ConfigHistoryToErrCode");
                    row.set("HISTORY_ID", appliedConfigHistoryRow.get("HISTORY_ID"));
                    row.set("ERROR_CODE", errorCode);
                    persistDO.addRow(row);
                    logger.log(Level.INFO, "Added ConfigHistoryToErrCode row in DB for config data id : {0} and the error code : {1} ",
                            new Object[]{appliedConfigHistoryRow.get("CONFIG_DATA_ID"), errorCode});
                }
            } else {
                Long configDataID = appliedConfigHistoryRow.getLong("CONFIG_DATA_ID");
                // persistDOMap has an entry for this id, because isEmpty is false only when the
                // history row came from that map.
                Row errCodeRow = persistDOMap.get(configDataID).get("ConfigHistoryToErrCode");
                if (errCodeRow == null) {
                    if (errCode != 0 && errCode != -1) {
                        Row row = new Row("ConfigHistoryToErrCode");
                        row.set("HISTORY_ID", appliedConfigHistoryRow.get("HISTORY_ID"));
                        row.set("ERROR_CODE", errorCode);
                        persistDO.addRow(row);
                        logger.log(Level.INFO, "Added ConfigHistoryToErrCode row in DB for config data id : {0} and the error code : {1} ",
                                new Object[]{appliedConfigHistoryRow.get("CONFIG_DATA_ID"), errorCode});
                    }
                } else {
                    int dbErrCode = (int) errCodeRow.get("ERROR_CODE");
                    if (dbErrCode != errCode) {
                        if (errCode != 0 && errCode != -1) {
                            errCodeRow.set("ERROR_CODE", errorCode);
                            persistDO.updateRow(errCodeRow);
                            logger.log(Level.INFO, "Updated ConfigHistoryToErrCode row in DB for config data id : {0} and the error code : {1} ",
                                    new Object[]{configDataID, errorCode});
                        } else {
                            persistDO.deleteRow(errCodeRow);
                            logger.log(Level.INFO, "Deleted ConfigHistoryToErrCode row in DB for config data id : {0}",
                                    new Object[]{configDataID});
                        }
                    } else {
                        logger.log(Level.INFO, "No change of error code in ConfigHistoryToErrCode row in DB for config data id : {0}",
                                new Object[]{configDataID});
                    }
                }
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught Exception while updating ConfigHistoryToErrCode details in DB", ex);
        }
    }

    /**
     * Retrieve data objects from ConfigData, UpdatedConfigHistory, AppliedConfigHistory and ConfigHistoryToErrCode tables
     *
     * @param idsMap
     * @return
     * @throws Exception
     */
    private DataObject getConfigHistoryDO(HashMap<String, Set<Long>> idsMap) throws Exception {
        /**
         * Returns the data object containing the supporting tables from DB if present
         */
        Set<Long> configDataIDs = idsMap.get("configDataIDs");
        // Returns null when either id set is missing or empty, and the caller then skips the
        // slice. Otherwise one query reads every ConfigData row in the set, left-joined to its
        // UpdatedConfigHistory rows for the slice's resource, their AppliedConfigHistory rows and
        // any error-code row. The resource filter sits in the join condition, so ConfigData rows
        // with no history yet for that resource still come back and later get new rows.
        Set<Long> resourceIDs = idsMap.get("resourceIDs");
        if (configDataIDs != null && resourceIDs != null && !configDataIDs.isEmpty() && !resourceIDs.isEmpty()) {

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ConfigData"));
            Criteria configDataCriteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), configDataIDs.toArray(), QueryConstants.IN);
            Criteria resourceCriteria = new Criteria(Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN);
            Criteria joinCriteria = resourceCriteria.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"),
                    Column.getColumn("UpdatedConfigHistory", "CONFIG_DATA_ID"), QueryConstants.EQUAL));
            Criteria joinCriteria1 = new Criteria(Column.getColumn("UpdatedConfigHistory", "HISTORY_ID"),
                    Column.getColumn("AppliedConfigHistory", "HISTORY_ID"), QueryConstants.EQUAL);
            Criteria joinCriteria2 = new Criteria(Column.getColumn("AppliedConfigHistory", "HISTORY_ID"),
                    Column.getColumn("ConfigHistoryToErrCode", "HISTORY_ID"), QueryConstants.EQUAL);

            selectQuery.addJoin(new Join("ConfigData", "UpdatedConfigHistory", joinCriteria, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", joinCriteria1, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("AppliedConfigHistory", "ConfigHistoryToErrCode", joinCriteria2, Join.LEFT_JOIN));
            // Only key and id columns are selected, which is all the map building and the staging
            // methods read from these rows.
            selectQuery.addSelectColumn(Column.getColumn("UpdatedConfigHistory", "CONFIG_DATA_ID"));
            selectQuery.addSelectColumn(Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AppliedConfigHistory", "HISTORY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AppliedConfigHistory", "CONFIG_DATA_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AppliedConfigHistory", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ConfigHistoryToErrCode", "HISTORY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ConfigHistoryToErrCode", "ERROR_CODE"));
            selectQuery.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_DATA_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_ID"));
            selectQuery.setCriteria(configDataCriteria);
            
            return SyMUtil.getPersistence().get(selectQuery);
        }
        return null;
    }

    /**
     * Writes one row on its own: the row goes into a fresh WritableDataObject, marked added or
     * updated, and update is called. batchProcessDataObject uses this after a failed bulk write,
     * so a bad row is logged with its content and the remaining rows are still tried. Failures go
     * to the patch logger when isPatchConfig is set.
     */
    public void addOrUpdateRow(Row row, boolean isNeedsToBeAdded, boolean isPatchConfig) {
        String methodName = "addOrUpdateRows";
        String msg = "Exception occurred in the method:" + methodName;
        try {
            DataObject dO = new WritableDataObject();
            if (isNeedsToBeAdded) {
                dO.addRow(row);
            } else {
                dO.updateRow(row);
            }
            SyMUtil.getPersistence().update(dO);

        } catch (Exception ex) {
            if (isPatchConfig) {
                patchCollnStatusLogger.log(Level.SEVERE, msg + " while updating patch row in db:", ex);
                patchCollnStatusLogger.log(Level.SEVERE, "Exception due to the row in:{0}", new Object[]{row.toString()});
            } else {
                logger.log(Level.SEVERE, msg + " while updating patch row in db:", ex);
                logger.log(Level.SEVERE, "Exception due to the row in:{0}", new Object[]{row.toString()});
            }

        }
    }

    /**
     * Writes the whole DataObject in one update. If that throws, it replays every added row and
     * then every updated row from a clone, table by table, through addOrUpdateRow. The clone is
     * taken before the bulk update, so the replay works from the rows as staged, whatever state
     * the failed update left in dataObject.
     */
    public void batchProcessDataObject(DataObject dataObject, boolean isPatchConfig) throws DataAccessException {
        String methodName = "batchProcessDataObject";
        DataObject clonedDo = (DataObject) dataObject.clone();
        try {
            SyMUtil.getPersistence().update(dataObject);
        } catch (Exception e1) {
            String msg = "Exception occurred in the method:" + methodName;
            if (isPatchConfig) {
                patchCollnStatusLogger.log(Level.SEVERE, msg + " while updating patch data in Bulk:", e1);
                patchCollnStatusLogger.log(Level.SEVERE, "Going to update the all the rows from all the table in the dataObject one by one:{0};", new Object[]{dataObject.toString()});
            } else {
                logger.log(Level.SEVERE, msg + " while updating config data:", e1);
                logger.log(Level.SEVERE, "Going to update the all the rows from all the table in the dataObject one by one:{0}", new Object[]{dataObject.toString()});
            }
            List<String> tableNames = clonedDo.getTableNames();//get all the table names in the dataobject
            for (String tableName : tableNames) {//for each table
                Iterator<Row> addedRowsItr = clonedDo.getAddedRows(tableName);//get added rows in the table
                Iterator<Row> updatedRowsItr = clonedDo.getUpdatedRows(tableName);//get updated rows in the table
                while (addedRowsItr.hasNext()) {//iterate throught the added rows 
                    Row row = addedRowsItr.next();
                    addOrUpdateRow(row, true, isPatchConfig);
                }
                while (updatedRowsItr.hasNext()) {//iterate throught the updated rows 
                    Row row = updatedRowsItr.next();
                    addOrUpdateRow(row, false, isPatchConfig);
                }
            }
        }
    }

    /**
     * Prefetches the slice's collections with their CollnToResources rows, stages each entry from
     * startIndex to endIndex in that DataObject, and writes it once through
     * batchProcessDataObject. When no collection ids were collected, nothing is queried or
     * written. Entry failures are logged, and the rest still go into the write.
     */
    public void addOrUpdateCollnToRes(int startIndex, int endIndex, HashMap idsMap, LinkedHashMap statusProperties,
            Boolean isPatchConfig) {
        try {
            if (idsMap != null) {
                DataObject persistDO = getCollntoResStatusUpdateDO(idsMap);
                HashMap<Long, HashMap<String, Row>> persistDOMap = convertCollnToResDOToMap(persistDO);

                if (persistDOMap != null || persistDO != null) {
                    ArrayList statusPropList = new ArrayList(statusProperties
                            .keySet());
                    for (int j = startIndex; j <= endIndex; j++) {
                        String collectionID = null, resourceID = null, collectionStatus = null;
                        try {
                            Properties props = (Properties) statusProperties.get(statusPropList.get(j));
                            // Stored as a Boolean object, which getProperty would not return, so
                            // the per-entry writer reads it with get.
                            props.put("isPatchConfig", isPatchConfig);
                            collectionID = props.getProperty("COLLECTION_ID");
                            resourceID = props.getProperty("RESOURCE_ID");
                            collectionStatus = props.getProperty("COLL_STATUS");

                            addOrUpdateCollnToResInDO(props, persistDO, persistDOMap);
                        } catch (Exception ex) {
                            String exceptionMessage = "Exception in processing collection status for collection id : "
                                    + collectionID + ", res id : " + resourceID + ", colln status : " + collectionStatus;
                            logger.log(Level.WARNING, exceptionMessage, ex);
                        }
                    }
                    batchProcessDataObject(persistDO, isPatchConfig);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred while processing CollnToResourceStatus status Update in batch", e);
        }
    }

    /**
     * Indexes the prefetched rows by collection id. Each entry holds its Collection row and, when
     * the join found one, its CollnToResources row. The query covers one resource per slice, so
     * one mapping row per collection is expected; a later row for the same collection would
     * replace an earlier one. A null DataObject gives null.
     */
    private HashMap<Long, HashMap<String, Row>> convertCollnToResDOToMap(DataObject persistDO) throws DataAccessException {
        if (persistDO == null) {
            return null;
        }
        HashMap<Long, HashMap<String, Row>> returnMap = new HashMap<>();

        Iterator<Row> collectionRowItr = persistDO.getRows("Collection");
        while (collectionRowItr.hasNext()) {
            Row collectionRow = collectionRowItr.next();
            Long collectionID = collectionRow.getLong("COLLECTION_ID");
            if (!returnMap.containsKey(collectionID)) {
                HashMap<String, Row> collectionRowMap = new HashMap<>();
                collectionRowMap.put("Collection", collectionRow);
                returnMap.put(collectionID, collectionRowMap);
            }
        }

        Iterator<Row> collnToResRowItr = persistDO.getRows("CollnToResources");
        while (collnToResRowItr.hasNext()) {
            Row collnToResRow = collnToResRowItr.next();
            Long collectionID = collnToResRow.getLong("COLLECTION_ID");
            HashMap<String, Row> rowMap = returnMap.get(collectionID);
            // Every mapping row came from a join on a fetched Collection row, so its entry was
            // created in the loop above.
            rowMap.put("CollnToResources", collnToResRow);
        }
        return returnMap;
    }

    /**
     * Indexes the prefetched rows by config data id. ConfigData rows create the entries, then
     * UpdatedConfigHistory and AppliedConfigHistory rows are filed under their CONFIG_DATA_ID.
     * ConfigHistoryToErrCode rows carry only HISTORY_ID, so they are routed through a lookup built
     * during the AppliedConfigHistory pass, which must therefore run first. A null DataObject
     * gives null.
     */
    private HashMap<Long, HashMap<String, Row>> convertConfigHistoryDOToMap(DataObject persistDO) throws DataAccessException {
        if (persistDO == null) {
            return null;
        }
        HashMap<Long, HashMap<String, Row>> returnMap = new HashMap<>();
        Long configDataID = null;
        Iterator<Row> configDataRowItr = persistDO.getRows("ConfigData");
        while (configDataRowItr.hasNext()) {
            Row configDataRow = configDataRowItr.next();
            configDataID = configDataRow.getLong("CONFIG_DATA_ID");
            if (!returnMap.containsKey(configDataID)) {
                HashMap<String, Row> configHistoryMap = new HashMap<>();
                configHistoryMap.put("ConfigData", configDataRow);
                returnMap.put(configDataID, configHistoryMap);
            }
        }

        Iterator<Row> uchRowItr = persistDO.getRows("UpdatedConfigHistory");
        while (uchRowItr.hasNext()) {
            Row uchRow = uchRowItr.next();
            configDataID = uchRow.getLong("CONFIG_DATA_ID");
            HashMap<String, Row> rowMap = returnMap.get(configDataID);
            rowMap.put("UpdatedConfigHistory", uchRow);
        }

        Long historyID = null;
        // Keyed by HISTORY_ID, with the config data id as value; for example, history 55 of config
        // data 9 is stored as 55 to 9.
        HashMap<Long, Long> configDataIDToHistoryMap = new HashMap<>();
        Iterator<Row> achRowItr = persistDO.getRows("AppliedConfigHistory");
        while (achRowItr.hasNext()) {
            Row achRow = achRowItr.next();
            configDataID = achRow.getLong("CONFIG_DATA_ID");
            historyID = achRow.getLong("HISTORY_ID");
            configDataIDToHistoryMap.put(historyID, configDataID);
            HashMap<String, Row> rowMap = returnMap.get(configDataID);
            rowMap.put("AppliedConfigHistory", achRow);
        }

        Iterator<Row> cfgErrRowItr = persistDO.getRows("ConfigHistoryToErrCode");
        while (cfgErrRowItr.hasNext()) {
            Row cfgErrRow = cfgErrRowItr.next();
            historyID = cfgErrRow.getLong("HISTORY_ID");
            configDataID = configDataIDToHistoryMap.get(historyID);
            HashMap<String, Row> rowMap = returnMap.get(configDataID);
            rowMap.put("ConfigHistoryToErrCode", cfgErrRow);
        }

        return returnMap;
    }

    /**
     * Stages one entry's collection status in the shared DataObject. The entry is skipped when
     * COLLECTION_ID or COLL_STATUS is missing or empty, or when the prefetch has no Collection row
     * for it. The row is added when the prefetch found no CollnToResources row for the collection,
     * and marked updated otherwise. Remarks, agent time and status follow the same rules as the
     * single-entry addOrUpdateCollnToRes.
     */
    private void addOrUpdateCollnToResInDO(Properties props, DataObject persistDO, HashMap<Long, HashMap<String, Row>> persistDOMap) throws DataAccessException {
        if (persistDO == null) {
            return;
        }
        String collIdStr = props.getProperty("COLLECTION_ID");
        String statusStr = props.getProperty("COLL_STATUS");
        String resourceIDstr = props.getProperty("RESOURCE_ID");
        if (collIdStr == null || collIdStr.equals("") || statusStr == null || statusStr.equals("")) {
            return;
        }
        Long collnId = Long.valueOf(collIdStr);

        // The collection may already be deleted when the status is posted; skip the mapping table update then
        if (! persistDOMap.containsKey(collnId) || persistDOMap.get(collnId) == null || 
                ! persistDOMap.get(collnId).containsKey("Collection")) {
            logger.log(Level.INFO, "Skipping CollnToResources status update because collection was already deleted. "
                    + "Collection : {0}, resource : {1}, status : {2}", new Object[]{collnId, resourceIDstr, statusStr});
            return;
        }
            
        Long resourceId = null;
        if (resourceIDstr != null) {
            resourceId = Long.valueOf(resourceIDstr);
        }

        // The batch caller puts isPatchConfig into the properties; a missing key counts as false.
        Boolean isPatchConfig = (props.get("isPatchConfig") != null) ? (Boolean) props.get("isPatchConfig") : false;
        String remarkStr = props.getProperty("COLL_REMARKS");
        String remarks_en = props.getProperty("COLL_REMARKS_EN");
        String agentTime = props.getProperty("AGENT_TIME");

        Row collnToResRow = new Row("CollnToResources");//No I18N
        collnToResRow.set("COLLECTION_ID", collnId);
        collnToResRow.set("RESOURCE_ID", resourceId);
        collnToResRow.set("APPLIED_TIME", System.currentTimeMillis());
        if (agentTime != null) {
            collnToResRow.set("AGENT_APPLIED_TIME", Long.parseLong(agentTime));
        } else {
            collnToResRow.set("AGENT_APPLIED_TIME", System.currentTimeMillis());
        }
        if (remarkStr != null) {
            remarkStr = parseEncodedRemarksString(remarkStr);
            String[] remarks = I18NUtil.parseI18NString(remarkStr);
            collnToResRow.set("REMARKS", remarks[0]);
            if (remarks[1] != null) {
                collnToResRow.set("REMARKS_ARGS", remarks[1]);
            }
        }
        collnToResRow.set("REMARKS_EN", "--");
        if (remarks_en != null) {
            remarks_en = parseEncodedRemarksString(remarks_en);
            String[] remarks = I18NUtil.parseI18NString(remarks_en);
            if(remarks[1] == null) {
                collnToResRow.set("REMARKS_EN", I18NUtil.transformRemarks(remarks[0], null, true));
            } else {
                collnToResRow.set("REMARKS_EN", I18NUtil.transformRemarks(remarks[0], remarks[1], true));
            }
        }
        if (statusStr != null) {
            int status = Integer.parseInt(statusStr);
            collnToResRow.set("STATUS", status);
        }
        // addNew comes from the prefetch map rather than a query, and it is also reported in the
        // log line below.
        Boolean addNew = !persistDOMap.get(collnId).containsKey("CollnToResources");
        if (addNew) {
            persistDO.addRow(collnToResRow);
        } else {
            persistDO.updateRow(collnToResRow);
        }
        
        if (isPatchConfig) {
            patchCollnStatusLogger.log(Level.INFO, "colln status post by agent\t\t\t" + collnId + "\t\t\t" + resourceId + "\t\t\t" + statusStr + "\t\t\t" + agentTime);
        }
        logger.log(Level.INFO, "addOrUpdateCollnToRes: New Resource : {0}. Updated status in CollnToResources for collection : {1}, resource : {2}, status : {3}", 
                new Object[]{addNew, collnId, resourceId, statusStr});
    }

    /**
     * Retrieve all rows present in Collection and CollnToResources tables only for collection ids and resouces ids present in idsMap
     * @param idsMap
     * @return dataObject
     * @throws Exception 
     */
    private DataObject getCollntoResStatusUpdateDO(HashMap<String, Set<Long>> idsMap) throws Exception {
        // Returns null when either id set is missing or empty, and the caller then skips the
        // slice.
        Set<Long> collectionIDs = idsMap.get("collectionIDs");
        Set<Long> resourceIDs = idsMap.get("resourceIDs");
        if (collectionIDs != null && resourceIDs != null && !collectionIDs.isEmpty() && !resourceIDs.isEmpty()) {
            Criteria collnCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionIDs.toArray(), QueryConstants.IN);
            Criteria collnToResCriteria = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN);
            // The resource filter is part of the join condition rather than the WHERE clause, so
            // collections without a mapping row for the resource still come back and later get a
            // new one.
            Criteria joinCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),
                    Column.getColumn("CollnToResources", "COLLECTION_ID"), QueryConstants.EQUAL);
            joinCriteria = joinCriteria.and(collnToResCriteria);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            selectQuery.addJoin(new Join("Collection", "CollnToResources", joinCriteria, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CollnToResources", "COLLECTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CollnToResources", "RESOURCE_ID"));
            // Collections whose COLLECTION_STATE is 2 are excluded, so their statuses are skipped
            // just as for an absent collection.
            Criteria deletedCollectionCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 2, QueryConstants.NOT_EQUAL);
            Criteria criteria = deletedCollectionCriteria.and(collnCriteria);
            selectQuery.setCriteria(criteria);
            return SyMUtil.getPersistence().get(selectQuery);
        }
        return null;
    }

    /**
     * Return resource id 
     * 
     * @param props
     * @return resourceID
     * @throws Exception 
     */
    private Long getResourceIDFromStatusProps(Properties props) throws Exception {
        /**
         * Returns the resource id from properties if present. If not, retrieves from DB
         * Adds a resource row for any missing entry.
         */
        Long resourceID = null;
        // Resolution order, by the posted RESOURCE_ID and RESOURCE_TYPE: an id with type 1, or
        // with no type, is returned at once. Type 2 always searches the Resource table, replacing
        // any posted id, and type 1 without an id searches managed computers; other types keep a
        // posted id. If the result is still null, a resource row is created, passing the unique
        // value except for type 2. The result is written back to RESOURCE_ID. CUSTOMER_ID must be
        // numeric, and RESOURCE_TYPE is required whenever RESOURCE_ID is absent.
        Integer resType = null;
        String resourceIDStr = props.getProperty("RESOURCE_ID");
        String resTypeStr = props.getProperty("RESOURCE_TYPE");
        resType = (resTypeStr == null || resTypeStr.equals("")) ? null : Integer.valueOf(resTypeStr);

        if (resourceIDStr != null && resType != null) {
            resourceID = Long.valueOf(resourceIDStr);
            // if resource type is COMPUTER and resourceID is present, no furthur validation needed
            if (resType.intValue() == 1 && resourceID != null) {
                return resourceID;
            }
        }
        else if(resourceIDStr != null && (resTypeStr == null || resTypeStr.equals(""))) {
            // With an id but no type, the id is returned without being written back, since the
            // properties already hold it.
            return Long.valueOf(resourceIDStr);
        }

        String name = props.getProperty("NAME");
        String domainName = props.getProperty("DOMAIN_NETBIOS_NAME");
        String uniqueValue = props.getProperty("UNIQUE_VALUE");
        String customerIdStr = props.getProperty("CUSTOMER_ID");
        Long customerId = Long.valueOf(customerIdStr);
        String osPlatFormStr = props.getProperty("OS_PLATFORM");
        Integer osPlatFrom = null;
        if(osPlatFormStr!=null){
            osPlatFrom=Integer.parseInt(osPlatFormStr);
        }
        if (resType.intValue() == 1 && resourceID == null) {
            Computer computerObj = new Computer(name, domainName, customerId, uniqueValue, osPlatFrom);
            resourceID = SoMComputerUtil.getInstance().getManagedCompResourceId(computerObj);
            logger.log(Level.INFO, "addOrUpdateCollnToRes : Resource ID from ManagedComputer for the name : " + name
                    + " domain name: " + domainName + " resource type: " + resType + " is :" + resourceID + " customerId: " + customerId);
        } else if (resType.intValue() == 2) {
            resourceID = ResourceDataProvider.getResourceIdFromDB(name, domainName, resType, customerId, null);
            logger.log(Level.INFO, "addOrUpdateCollnToRes : Resource ID from Resource for the name : " + name
                    + " domain name: " + domainName + " resource type: " + resType + " is :" + resourceID + " customerId: " + customerId);
        }

        if (resourceID == null) {
            logger.log(Level.WARNING, "addOrUpdateCollnToRes : Resource not present in DB for name: " + name
                    + " domain name: " + domainName + " resource type: " + resType + " customerId: " + customerId);
            // Here a row is created for any type when the search fails, including type 1, unlike
            // the single-entry writers, which create one only for type 2.
            Row resRow = ResourceDataPopulator.addOrUpdateResourceRow(name, domainName, resType, customerId, 
                    (resType.intValue() == 2) ? null : uniqueValue);
            resourceID = (Long) resRow.get("RESOURCE_ID");
        }
        // Writing the id back lets later steps in the slice read RESOURCE_ID without another
        // lookup.
        props.setProperty("RESOURCE_ID", String.valueOf(resourceID));
        return resourceID;
    }
}
