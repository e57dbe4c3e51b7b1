/*
 * Singleton helper for the remote tools feature. It reads gateway ports when first built and
 * caches gateway port status in static fields backed by SyM parameters. It reads and writes
 * per-technician params, per-customer compliance and confirmation-prompt settings, task status and
 * inventory rows through the persistence layer. Compliance reads feed getDisabledToolsList and
 * isDisabledTool, which first seed default rows when a customer has none or exactly two, and port
 * status and restart flags hide or unhide named console messages. setToolsActionStatus bumps a
 * version counter that isChangeInStatus compares with a version a client sends back, and many
 * methods log and swallow exceptions, returning null, empty, false or a default.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMComputerUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.adventnet.sym.server.filter.PersistFilter;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.filter.TargetsUpdateUtilNew;
import com.adventnet.sym.server.inventory.InvBulkDataPopulator;
import com.adventnet.sym.server.inventory.InvComputerDataPopulator;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvObject;
import com.adventnet.sym.server.inventory.InvQueueData.InvManufacturerUtil;
import com.adventnet.sym.server.inventory.InventoryBasePopulator;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.tools.liveconnect.ComputerDetails;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCRemoteAccessAPI;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.dc.configuration.core.TargetUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.start.util.WebServerUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtained only through getInstance. The instance fields hold the two ports and the status version
 * counter. Port statuses, the large-customer flag and the FQDN JSON are static, so they are shared
 * by every caller.
 */
public class ToolsCommonUtil {

    private static Logger toolsLogger = Logger.getLogger("ToolsLogger");

    /**
     * Simple class name used as the prefix of each log message, giving text such as
     * "ToolsCommonUtil::isServerRestarted - ".
     */
    private static String sourceClass = ToolsCommonUtil.class.getSimpleName();

    /**
     * A zero value means enabled and one means disabled, so a status field left at 0 reads as the
     * feature being on.
     */
    public static final Integer DISABLED = 1;

    public static final Integer ENABLED = 0;

    /**
     * These three names are the DISABLED_TOOL values stored in ToolsComplianceSettings, and they
     * are the switch labels used when reading and writing those rows.
     */
    public static final String FILE_MANAGER = "FILE_MANAGER";

    public static final String COMMAND_PROMPT = "COMMAND_PROMPT";

    public static final String COMPUTER_RENAME = "COMPUTER_RENAME";

    /**
     * Keys read from the web server settings in the constructor; both values must parse as int, or
     * the ports stay 0.
     */
    private static final String WS_PORT = "ws.port";

    private static final String WSS_PORT = "wss.port";

    /**
     * Optional WS settings key that overrides the default large-customer endpoint threshold of
     * 50000.
     */
    private static final String TOOLS_LARGECX_ENDPOINT_COUNT = "ToolsLargeCustomerEPCount";

    /**
     * Counter bumped by setToolsActionStatus. Being volatile lets readers such as isChangeInStatus
     * see the latest value without locking, while writes go through synchronized(this) because +=
     * is not atomic.
     */
    private volatile int toolsStatusUpdateVersion = 0;

    /**
     * Set once in the constructor. It stays 0 if reading or parsing the wss.port property throws.
     */
    private int gatewaySecurePort;

    private int gatewayInsecurePort;

    /**
     * Cached status ordinal. A value of 0 (YET_TO_DETERMINE) means "not loaded", so the getter
     * goes back to the DB on each call until a non-zero status is stored.
     */
    private static int gwSecurePortStatus = GW_PORT_STATUS.YET_TO_DETERMINE.ordinal();

    private static int gwInsecurePortStatus = GW_PORT_STATUS.YET_TO_DETERMINE.ordinal();

    /**
     * Managed-computer count above which isToolsLargeCustomer becomes true; replaced when the
     * settings property is present.
     */
    private static int toolsLargeCustomerEndpointCount = 50000;

    /**
     * Written only in the constructor and read by isToolsLargeCustomer(); it stays false unless
     * the RAP, non-SAS path finds the threshold property.
     */
    public static boolean isToolsLargeCustomer = false;

    private static final String SERVER_RESTARTED = "DC_SERVER_RESTARTED";

    /**
     * HTTP 422 status code kept as a boxed Integer for callers that build error responses.
     */
    public static final Integer UNPROCESSABLE_ENTITY = 422;

    /**
     * String keys used by callers when describing custom FQDN and port entries per channel.
     */
    public static final class CustomFQDN {

        public static final String WS = "WS";

        public static final String FT = "FT";

        public static final String DC = "DC";

        public static final String FQDN = "FQDN";

        public static final String PORT = "PORT";
    }

    /**
     * Integer codes; setToolsActionStatus stores whatever featureCode it is given in the
     * FEATURE_CODE column.
     */
    public static final class ToolsFeatureCode {
        public static final int RDS = 1;
        public static final int CHAT = 2;
        public static final int SYSTEM_MANAGER = 3;
        public static final int SHUTDOWN = 4;
        public static final int WAKE_ON_LAN = 5;
    }

    /**
     * The ordinals are the int values stored in the DB and the static caches: YET_TO_DETERMINE 0,
     * PORT_IN_USE 1, PORT_BLOCKED 2, PORT_FINE 3. getGatewayPortStatusString decodes the same
     * ints.
     */
    public enum GW_PORT_STATUS {
        YET_TO_DETERMINE,//not set yet
        PORT_IN_USE,//port used by other process
        PORT_BLOCKED,
        PORT_FINE//port connection fine
    }

    /**
     * Key names for the port map built by getWSGatewayPortDetails and the Properties built by
     * getWSPortDetails. The status and NAT keys are package-private, so outside callers read them
     * by literal string.
     */
    public static final class WSConstants {

        public static final String GW_SECURE_PORT = "gwSecurePort";
        public static final String GW_INSECURE_PORT = "gwNonSecurePort";
        static final String GW_SECURE_PORT_STATUS = "gwSecurePortStatus";
        static final String GW_INSECURE_PORT_STATUS = "gwNonSecurePortStatus";
        public static final String USE_SSL = "useSsl";
        static final String NAT_PORT = "natPort";
    }

    /**
     * Holder-class idiom: the JVM runs Loader's static initialiser, and with it the private
     * constructor, only on the first getInstance call, and class initialisation is thread-safe.
     */
    private static class Loader {
        static ToolsCommonUtil instance = new ToolsCommonUtil();
    }

    public static ToolsCommonUtil getInstance() {
        return Loader.instance;
    }

    /**
     * Reads both gateway ports from the web server settings. For a RAP install that is not SAS, it
     * also reads the large-customer threshold and compares it with the licensed managed-computer
     * count.
     */
    private ToolsCommonUtil() {
        try {
            Properties webSettingsProps = WebServerUtil.getWebServerSettings(Boolean.FALSE);
            this.gatewaySecurePort = Integer.parseInt(webSettingsProps.getProperty(WSS_PORT));
            this.gatewayInsecurePort = Integer.parseInt(webSettingsProps.getProperty(WS_PORT));
            // The threshold and large-customer flag are only evaluated under this condition;
            // elsewhere isToolsLargeCustomer keeps its default of false.
            if(CustomerInfoUtil.getInstance().isRAP() && !CustomerInfoUtil.isSAS()){
                Properties wsSettingsProps = WebServerUtil.getWSSettingsProps();
                String largeCustomerEPCount = wsSettingsProps.getProperty(TOOLS_LARGECX_ENDPOINT_COUNT);
                if(largeCustomerEPCount != null) {
                    toolsLargeCustomerEndpointCount = Integer.parseInt(largeCustomerEPCount);
                    // Example: threshold property "50000" and 60000 managed computers gives 60000
                    // > 50000, so the flag is true; exactly 50000 computers gives false because
                    // the comparison is strict.
                    isToolsLargeCustomer = ((Integer.valueOf(LicenseProvider.getInstance().getNoOfComutersManaged()).intValue() > toolsLargeCustomerEndpointCount) ? true : false);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged. If wss.port fails to parse, ws.port is never read and
            // the large-customer block is skipped, so both ports remain 0.
            toolsLogger.log(Level.SEVERE, sourceClass + " - Exception while reading gateway ports", e);
        }
    }

    public int getGatewaySecurePort() {
        return gatewaySecurePort;
    }

    public int getGatewayInsecurePort() {
        return gatewayInsecurePort;
    }

    /**
     * Returns true when the DC_SERVER_RESTARTED parameter is absent, empty or equals "true" in any
     * case. Any other stored value gives false, and so does a lookup exception. A deleted
     * parameter therefore reads as "restarted".
     */
    public boolean isServerRestarted() {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "isServerRestarted");
        try {
            String isServerRestarted = SyMUtil.getSyMParameter(SERVER_RESTARTED);
            return isServerRestarted == null || isServerRestarted.isEmpty() || isServerRestarted.equalsIgnoreCase("true");
        } catch (Exception ex) {
            toolsLogger.log(Level.INFO, sourceMethod + "Exception while checking if server has been restarted.", ex);
        }
        return false;
    }

    /**
     * Stores the flag as "true" or "false" and keeps the restart-needed alert in step with it.
     * Example: passing false stores "false" and unhides WS_SERVER_RESTART_NEEDED; passing true
     * stores "true" and hides it.
     */
    public void setServerRestartedStatus(boolean isServerRestarted){
        String sourceMethod = String.format("%s::%s - ", sourceClass, "setServerRestartedStatus");
        try {
            SyMUtil.updateSyMParameter(SERVER_RESTARTED, String.valueOf(isServerRestarted));
            // A server that has not restarted still needs a restart, so the alert flag is the
            // inverse of the stored value.
            boolean isServerRestartNeeded = !isServerRestarted;
            setServerRestartNeededAlert(isServerRestartNeeded);
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, "{0}Exception while setting server restarted status", sourceMethod);
        }
    }

    /**
     * Shows or hides the single console message WS_SERVER_RESTART_NEEDED; no other state is
     * touched.
     */
    private void setServerRestartNeededAlert(boolean isServerRestartNeeded) {
        if(isServerRestartNeeded){
            MessageProvider.getInstance().unhideMessage("WS_SERVER_RESTART_NEEDED");
        } else {
            MessageProvider.getInstance().hideMessage("WS_SERVER_RESTART_NEEDED");
        }
    }

    /**
     * Deleting the parameter makes isServerRestarted return true again through its null branch, so
     * the alert is hidden here to match.
     */
    public void resetServerRestartedStatus() {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "resetServerRestartedStatus");
        try {
            SyMUtil.deleteSyMParameter(SERVER_RESTARTED);
            setServerRestartNeededAlert(false);
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while deleting the parameter : " + SERVER_RESTARTED, ex);
        }
    }

    /**
     * Builds a map for the web client holding both ports, the secure status, a fixed insecure
     * status, the useSsl flag from the remote-control connection settings and, for MSP setups, the
     * NAT port. If something throws, the entries added before the failure stay in the returned
     * map.
     */
    public Map<String, Object> getWSGatewayPortDetails() {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getWSGatewayPortDetails");
        Map<String, Object> wsPortInfoMap = new HashMap<>();
        try {
            int gwSSLPort = getGatewaySecurePort();
            int gwNonSSLPort = getGatewayInsecurePort();
            wsPortInfoMap.put(WSConstants.GW_SECURE_PORT, gwSSLPort);
            wsPortInfoMap.put(WSConstants.GW_INSECURE_PORT, gwNonSSLPort);

            int gwSSLPortStatus = getGatewaySecurePortStatus();
            wsPortInfoMap.put(WSConstants.GW_SECURE_PORT_STATUS, gwSSLPortStatus);
            // The call still loads the insecure status cache from the DB when it holds
            // YET_TO_DETERMINE.
            int gwNonSSLPortStatus = getGatewayInsecurePortStatus();
            //insecure port status is always reported as fine
            wsPortInfoMap.put(WSConstants.GW_INSECURE_PORT_STATUS, 3);

            // USE_SSL comes back as an Integer. Null leaves useSsl false, and any non-zero value,
            // not only 1, turns it on.
            HashMap connDetailsHash = RDSUtil.getInstance().getRCConnectionDetailsHash();
            Integer useSSLInt = (Integer) connDetailsHash.get("USE_SSL");
            boolean useSsl = false;
            if (useSSLInt != null) {
                useSsl = useSSLInt != 0;
            }
            wsPortInfoMap.put(WSConstants.USE_SSL, useSsl);
            if (CustomerInfoUtil.getInstance().isMSP()) { //Ignore this if not an msp
                // The NAT port string must be numeric; otherwise NumberFormatException is caught
                // below and the map is returned without natPort.
                int natPort = Integer.parseInt(ToolsGatewayUtil.getInstance().getNatToolsGatewayPort());
                wsPortInfoMap.put(WSConstants.NAT_PORT, natPort);
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting WS gateway port details", ex);
        }
        return wsPortInfoMap;
    }

    /**
     * String-valued version of the port details for Properties consumers. Statuses are turned into
     * names with getGatewayPortStatusString, and no NAT port is added.
     */
    public Properties getWSPortDetails() {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getWSPortDetails");
        Properties wsPortProps = new Properties();
        try {
            int gwSSLPort = getGatewaySecurePort();
            int gwNonSSLPort = getGatewayInsecurePort();
            wsPortProps.setProperty(WSConstants.GW_SECURE_PORT, String.valueOf(gwSSLPort));
            wsPortProps.setProperty(WSConstants.GW_INSECURE_PORT, String.valueOf(gwNonSSLPort));

            int gwSSLPortStatus = getGatewaySecurePortStatus();
            wsPortProps.setProperty(WSConstants.GW_SECURE_PORT_STATUS, getGatewayPortStatusString(gwSSLPortStatus));
            int gwNonSSLPortStatus = getGatewayInsecurePortStatus();
            wsPortProps.setProperty(WSConstants.GW_INSECURE_PORT_STATUS, getGatewayPortStatusString(gwNonSSLPortStatus));

            HashMap connDetailsHash = RDSUtil.getInstance().getRCConnectionDetailsHash();
            Integer useSSLInt = (Integer) connDetailsHash.get("USE_SSL");
            String useSsl = "false";
            if (useSSLInt != null) {
                if (useSSLInt == 0) {
                    useSsl = "false";
                } else {
                    useSsl = "true";
                }
            }
            wsPortProps.setProperty(WSConstants.USE_SSL, useSsl);
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting setting properties", ex);
        }
        return wsPortProps;
    }

    /**
     * Decodes a status ordinal into the name sent to clients. Example: 2 gives "GW_PORT_BLOCKED".
     * Values 1 to 3 get a "GW_" prefix that the enum names lack, and anything outside 0 to 3 gives
     * "UNKNOWN_STATUS".
     */
    public String getGatewayPortStatusString(int gwPortStatus) {
        String statusString = "";
        switch (gwPortStatus) {
            case 0:
                statusString = "YET_TO_DETERMINE";
                break;
            case 1:
                statusString = "GW_PORT_IN_USE";
                break;
            case 2:
                statusString = "GW_PORT_BLOCKED";
                break;
            case 3:
                statusString = "GW_PORT_FINE";
                break;
            default:
                statusString = "UNKNOWN_STATUS";
                break;
        }
        return statusString;
    }

    /**
     * Lazily loads GW_SECURE_PORT_STATUS into the static cache while the cache holds 0. A missing
     * parameter keeps 0, so the next call queries again. A non-numeric stored value makes parseInt
     * throw out of this method, since nothing here catches it.
     */
    public int getGatewaySecurePortStatus() {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getGatewaySecurePortStatus");
        if (gwSecurePortStatus == GW_PORT_STATUS.YET_TO_DETERMINE.ordinal()) {
            toolsLogger.log(Level.INFO, "{0}Getting WSS port Status from DB.", sourceMethod);
            String wsPortStatus = SyMUtil.getSyMParameter("GW_SECURE_PORT_STATUS");
            if (wsPortStatus != null) {
                gwSecurePortStatus = Integer.parseInt(wsPortStatus);
            } else {
                toolsLogger.log(Level.SEVERE, "{0}GW_SECURE_PORT_STATUS param not in DB, returning YET_TO_DETERMINE", sourceMethod);
                gwSecurePortStatus = GW_PORT_STATUS.YET_TO_DETERMINE.ordinal();
            }
        }
        toolsLogger.log(Level.INFO, "{0}GW_SECURE_PORT_STATUS in DB is {1}", new Object[]{sourceMethod, gwSecurePortStatus});
        return gwSecurePortStatus;
    }

    /**
     * Same lazy load as the secure variant, but for GW_NONSECURE_PORT_STATUS and the insecure
     * cache.
     */
    public int getGatewayInsecurePortStatus() {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getGatewayInsecurePortStatus");
        if (gwInsecurePortStatus == GW_PORT_STATUS.YET_TO_DETERMINE.ordinal()) {
            toolsLogger.log(Level.INFO, "{0}Getting WS port Status from DB.", sourceMethod);
            String wsPortStatus = SyMUtil.getSyMParameter("GW_NONSECURE_PORT_STATUS");
            if (wsPortStatus != null) {
                gwInsecurePortStatus = Integer.parseInt(wsPortStatus);
            } else {
                toolsLogger.log(Level.SEVERE, "{0}GW_NONSECURE_PORT_STATUS param not in DB, returning YET_TO_DETERMINE", sourceMethod);
                gwInsecurePortStatus = GW_PORT_STATUS.YET_TO_DETERMINE.ordinal();
            }
        }
        toolsLogger.log(Level.INFO, "{0}GW_NONSECURE_PORT_STATUS in DB is {1}", new Object[]{sourceMethod, gwInsecurePortStatus});
        return gwInsecurePortStatus;
    }

    /**
     * Writes the cache first and then the SyM parameter. Example: (true, 2) sets the secure cache
     * to 2 and stores "2" under GW_SECURE_PORT_STATUS. Storing 0 makes the getter reread the DB on
     * its next call.
     */
    public void setGatewayPortStatus(boolean isSecurePort, int portStatus) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "setGatewayPortStatus");
        String paramName;
        if (isSecurePort) {
            paramName = "GW_SECURE_PORT_STATUS";
            gwSecurePortStatus = portStatus;
        } else {
            paramName = "GW_NONSECURE_PORT_STATUS";
            gwInsecurePortStatus = portStatus;
        }
        toolsLogger.log(Level.FINE, "{0}Setting value of - {1} as {2}", new Object[]{sourceMethod, paramName, portStatus});
        SyMUtil.updateSyMParameter(paramName, String.valueOf(portStatus));
    }

    /**
     * Reads PARAM_VALUE for one technician and parameter name. It returns null when there is no
     * row, and also when getToolsTechParamsDO failed and returned null, because the resulting
     * NullPointerException is caught here.
     */
    public String getToolsTechParamValue(Long techID, String paramName) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getToolsTechParamValue");
        String paramValue = null;
        try {
            DataObject toolsParamDO = getToolsTechParamsDO(paramName, techID);
            Row toolsParamRow = toolsParamDO.getRow("ToolsTechParams");
            if (toolsParamRow != null) {
                paramValue = (String) toolsParamRow.get("PARAM_VALUE");
                toolsLogger.log(Level.INFO, "{0}Parameter Value in DB - Name : {1},  Value : {2} for techID : {3}", new Object[]{sourceMethod, paramName, paramValue, techID});
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting ParamValue", ex);
        }
        return paramValue;
    }

    /**
     * With a null technician the criteria match the name for every technician, and the first row
     * returned decides the value. The null check covers the failed-lookup case.
     */
    public String getToolsTechParamValue(String paramName) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getToolsTechParamValue");
        String paramValue = null;
        Long techID = null;
        try {
            DataObject toolsParamDO = getToolsTechParamsDO(paramName, techID);
            if (toolsParamDO != null) {
                Row toolsParamRow = toolsParamDO.getFirstRow("ToolsTechParams");
                if (toolsParamRow != null) {
                    paramValue = (String) toolsParamRow.get("PARAM_VALUE");
                    toolsLogger.log(Level.INFO, "{0}Parameter Value in DB - Name : {1},  Value : {2} for techID : {3}", new Object[]{sourceMethod, paramName, paramValue, techID});
                }
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting TechParamValue", ex);
        }
        return paramValue;
    }

    /**
     * Builds the query on PARAM_NAME and, only when technicianId is not null, adds TECH_ID.
     * Returns null if the query throws, so callers must handle null as well as an empty
     * DataObject.
     */
    public DataObject getToolsTechParamsDO(String paramName, Long technicianId) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getToolsTechParamsDO");
        DataObject toolsParamDO = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("ToolsTechParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL, false);
            if (technicianId != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("ToolsTechParams", "TECH_ID"), technicianId, QueryConstants.EQUAL));
            }
            toolsParamDO = SyMUtil.getPersistence().get("ToolsTechParams", criteria);
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getToolsTechParamsDO", ex);
        }
        return toolsParamDO;
    }

    /**
     * Upserts a technician parameter and does nothing if the name or value is null. A new row is
     * inserted only when none exists and a technician id is given. Otherwise the first matching
     * row is updated, which with a null id can be any technician's row for that name.
     */
    public void setToolsTechParam(Long technicianId, String paramName, String paramValue) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "setToolsTechParam");
        try {
            if (paramValue != null && paramName != null) {
                DataObject toolsParamDO = getToolsTechParamsDO(paramName, technicianId);
                // When getToolsTechParamsDO returns null after a lookup failure, this call throws
                // NullPointerException, which the DataAccessException catch below does not handle.
                if (toolsParamDO.isEmpty() && technicianId != null) {
                    Row toolsParamRow = new Row("ToolsTechParams");
                    toolsParamRow.set("TECH_ID", technicianId);
                    toolsParamRow.set("PARAM_NAME", paramName);
                    toolsParamRow.set("PARAM_VALUE", paramValue);
                    toolsParamDO.addRow(toolsParamRow);
                    SyMUtil.getPersistence().add(toolsParamDO);
                    toolsLogger.log(Level.INFO, "{0}Parameter added in DB - Name : {1}, Value : {2}", new Object[]{sourceMethod, paramName, paramValue});
                } else {
                    Row toolsParamRow = toolsParamDO.getRow("ToolsTechParams");
                    if (toolsParamRow != null) {
                        toolsParamRow.set("PARAM_VALUE", paramValue);
                        toolsParamDO.updateRow(toolsParamRow);
                        SyMUtil.getPersistence().update(toolsParamDO);
                        toolsLogger.log(Level.INFO, "{0}Parameter added in DB - Name : {1}, Value : {2}", new Object[]{sourceMethod, paramName, paramValue});
                    }
                }
            }
        } catch (DataAccessException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while updating tools tech param", ex);
        }
    }

    /**
     * Looks up the customer that owns a task through TaskToCustomerRel and takes the first row.
     * Returns null when no row exists or the query fails.
     */
    public Long getCustomerIDForTaskID(Long taskID) {
        String sourceMethod = "ToolsCommonUtil::getCustomerIDForTaskID - ";
        DataObject toolsParamDO = null;
        Long customerID = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("TaskToCustomerRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
            toolsParamDO = SyMUtil.getPersistence().get("TaskToCustomerRel", criteria);
            if (toolsParamDO != null && !toolsParamDO.isEmpty()) {
                Row custRow = toolsParamDO.getFirstRow("TaskToCustomerRel");
                customerID = (Long) custRow.get("CUSTOMER_ID");
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getCustomerIDForTaskID", ex);
        }
        return customerID;
    }

    /**
     * Turns each compliance row into JSON with the tool, its status, localized status text and
     * PERM_DISABLED_ARGS. Example: rows FILE_MANAGER=3 then COMMAND_PROMPT=3 give the first object
     * the file manager label and the second "file manager / command prompt". A later row carries
     * the accumulated text even when its own status is not 3.
     */
    public JSONArray getToolsComplianceSettings(Long customerID) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getToolsComplianceSettings");
        JSONArray jsonArray = new JSONArray();
        String disabledToolArgs = "";
        try {
            DataObject toolsCompDO = getToolsComplianceDO(customerID);
            // A null DataObject from getToolsComplianceDO raises NullPointerException here, which
            // the multi-catch below does not cover.
            Iterator toolsDisableItr = toolsCompDO.getRows("ToolsComplianceSettings");
            while (toolsDisableItr.hasNext()) {
                Row toolsComplRow = (Row) toolsDisableItr.next();
                if (toolsComplRow != null) {
                    JSONObject jsonObject = new JSONObject();
                    String disabledTool = (String) toolsComplRow.get("DISABLED_TOOL");
                    jsonObject.put("DISABLED_TOOL", disabledTool);
                    Integer disableStatus = (Integer) toolsComplRow.get("DISABLED_STATUS");
                    jsonObject.put("DISABLED_STATUS", disableStatus);
                    jsonObject.put("DISABLED_TEXT", getDisabledStatusText(disableStatus));

                    // Only status 3 adds the tool's label to the running PERM_DISABLED_ARGS text;
                    // the other statuses leave it as it was.
                    if (disableStatus == 3) {
                        disabledToolArgs = getDisabledToolsArgs(disabledToolArgs, disabledTool);
                    }

                    jsonObject.put("PERM_DISABLED_ARGS", disabledToolArgs);
                    jsonArray.put(jsonObject);
                    toolsLogger.log(Level.INFO, "{0}Disable Tool Value : {1} ", new Object[]{sourceMethod, jsonObject.toString()});
                } else {
                    toolsLogger.log(Level.INFO, "{0}No Compliance Settings found for customer : {1} ", new Object[]{sourceMethod, customerID});
                }
            }
        } catch (DataAccessException | JSONException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getToolsComplianceSettings", ex);
        }
        return jsonArray;
    }

    /**
     * Returns the DISABLED_STATUS of the first row whose DISABLED_TOOL equals toolName exactly, or
     * 0 when no row matches. Lookup and cast errors propagate to the caller.
     */
    public int getToolsComplianceSettings(Long customerID, String toolName) throws Exception {
        DataObject toolsCompDO = getToolsComplianceDO(customerID);
        Iterator toolsDisableItr = toolsCompDO.getRows("ToolsComplianceSettings");
        while (toolsDisableItr.hasNext()) {
            Row toolsComplRow = (Row) toolsDisableItr.next();
            if (toolsComplRow != null && ((String) toolsComplRow.get("DISABLED_TOOL")).equals(toolName)) {
                return (int) (Integer) toolsComplRow.get("DISABLED_STATUS");
            }
        }
        return 0;
    }

    /**
     * Converts each ToolsCommonSettings row of the customer into JSON. PROMPT_SETTINGS is
     * published under the key IS_PROMPT_ENABLED, and TOOL_ID, TIMEOUT and MESSAGE keep their
     * column names.
     */
    public JSONArray getToolsCommonSettings(Long customerID) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getToolsCommonSettings");
        JSONArray jsonArray = new JSONArray();
        try {
            DataObject toolsCompDO = getToolsUserConfDO(customerID);
            Iterator toolsDisableItr = toolsCompDO.getRows("ToolsCommonSettings");
            while (toolsDisableItr.hasNext()) {
                Row toolsComplRow = (Row) toolsDisableItr.next();
                if (toolsComplRow != null) {
                    JSONObject jsonObject = new JSONObject();
                    Integer toolId = (Integer) toolsComplRow.get("TOOL_ID");
                    jsonObject.put("TOOL_ID", toolId);
                    Integer promptStatus = (Integer) toolsComplRow.get("PROMPT_SETTINGS");
                    jsonObject.put("IS_PROMPT_ENABLED", promptStatus);
                    Integer promptTimeout = (Integer) toolsComplRow.get("TIMEOUT");
                    jsonObject.put("TIMEOUT", promptTimeout);
                    String message = (String) toolsComplRow.get("MESSAGE");
                    jsonObject.put("MESSAGE", message);
                    jsonArray.put(jsonObject);
                    toolsLogger.log(Level.INFO, "{0}Tools common settings json Value : {1} ", new Object[]{sourceMethod, jsonObject.toString()});
                } else {
                    toolsLogger.log(Level.INFO, "{0}No tools common Settings found for customer : {1} ", new Object[]{sourceMethod, customerID});
                }
            }
        } catch (DataAccessException | JSONException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getToolsCommonSettings", ex);
        }
        return jsonArray;
    }

    /**
     * Finds the settings row for one customer and tool id. Whether the lookup finds nothing or
     * throws, the result is null.
     */
    public Row getUserConfirmationPromptRow(long customerID, int toolID) {
        Row row = null;
        try {
            String tableName = "ToolsCommonSettings";
            Criteria cr = new Criteria(Column.getColumn(tableName, "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            Criteria cr1 = new Criteria(Column.getColumn(tableName, "TOOL_ID"), toolID, QueryConstants.EQUAL);
            cr1 = cr1.and(cr);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, cr1);
            row = resultDO.getFirstRow(tableName);
        } catch (Exception ex) {
            toolsLogger.log(Level.WARNING, "Exception got while getting ToolsCommonSetting Row ", ex);
        }
        return row;
    }

    /**
     * Copies every column of the prompt row into a raw HashMap keyed by column name. An empty map
     * means no row exists for this customer and tool.
     */
    public HashMap getUserConfirmationPromptHash(long customerID, int toolID) {
        HashMap fmConnDetailsHash = new HashMap();
        Row row = getUserConfirmationPromptRow(customerID, toolID);
        if (row != null) {
            List colList = row.getColumns();
            for (int i = 0; i < colList.size(); i++) {
                String colName = (String) colList.get(i);
                fmConnDetailsHash.put(colName, row.get(colName));
            }
        }
        toolsLogger.log(Level.INFO, "In getUserConfirmationPromptHash - fmConnDetailsHAsh : {0}", fmConnDetailsHash);
        return fmConnDetailsHash;
    }

    /**
     * Maps compliance codes 0 to 3 to their i18n texts and any other code to "". A null status
     * makes the switch throw NullPointerException while unboxing, which is caught, so "" is
     * returned.
     */
    private String getDisabledStatusText(Integer disableStatus) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getDisabledStatusText");
        String statusText = "";
        try {
            switch (disableStatus) {
                case 0:
                    statusText = I18N.getMsg("dc.tools.compliance.enable_all");
                    break;
                case 1:
                    statusText = I18N.getMsg("dc.tools.compliance.enable_admin");
                    break;
                case 2:
                    statusText = I18N.getMsg("dc.tools.compliance.disable_all");
                    break;
                case 3:
                    statusText = I18N.getMsg("dc.tools.compliance.disable_perm");
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getStatusText", ex);
        }
        return statusText;
    }

    /**
     * Appends the localized label of FILE_MANAGER or COMMAND_PROMPT to the running text, with " /
     * " between labels. Example: "" then FILE_MANAGER gives the file manager label, and adding
     * COMMAND_PROMPT gives "label1 / label2". Other tool names, such as COMPUTER_RENAME, and a
     * null name that throws in the switch return the input unchanged.
     */
    public String getDisabledToolsArgs(String disabledToolArgs, String disabledTool) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getDisabledToolsArgs");
        String toolI18N = "";
        try {
            switch (disabledTool) {
                case FILE_MANAGER:
                    toolI18N = I18N.getMsg("dc.windowslivetools.filemgr.file_manager");
                    disabledToolArgs = !disabledToolArgs.equals("") ? disabledToolArgs + " / " + toolI18N : toolI18N;
                    break;
                case COMMAND_PROMPT:
                    toolI18N = I18N.getMsg("dc.common.CP");
                    disabledToolArgs = !disabledToolArgs.equals("") ? disabledToolArgs + " / " + toolI18N : toolI18N;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getDisabledToolsArgs", ex);
        }
        return disabledToolArgs;
    }

    /**
     * All compliance rows for one customer, or null if the query raises DataAccessException.
     */
    public DataObject getToolsComplianceDO(Long customerID) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getToolsComplianceDO");
        DataObject toolsParamDO = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("ToolsComplianceSettings", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            toolsParamDO = SyMUtil.getPersistence().get("ToolsComplianceSettings", criteria);
        } catch (DataAccessException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getToolsComplianceDO", ex);
        }
        return toolsParamDO;
    }

    /**
     * All ToolsCommonSettings rows for one customer, or null if the query raises
     * DataAccessException.
     */
    public DataObject getToolsUserConfDO(Long customerID) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getToolsUserConfDO");
        DataObject toolsParamDO = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("ToolsCommonSettings", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            toolsParamDO = SyMUtil.getPersistence().get("ToolsCommonSettings", criteria);
        } catch (DataAccessException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getToolsUserConfDO", ex);
        }
        return toolsParamDO;
    }

    /**
     * Reads the customer's compliance rows, seeds defaults when there are 0 or 2 rows, reads again
     * and filters by role. Example for a new customer: defaults FILE_MANAGER 0, COMMAND_PROMPT 0,
     * COMPUTER_RENAME 1 are inserted. A non-admin then gets COMPUTER_RENAME as disabled, and an
     * admin gets an empty list.
     */
    public JSONArray getDisabledToolsList(Long customerID, Boolean isAdmin) {
        //statusVal ENABLED - False DISABLED - True
        JSONArray toolsComplianceSettings = getToolsComplianceSettings(customerID);
        // insertDefaultToolsComplianceTableData only acts on these two counts. With three rows
        // nothing is seeded, and with one row it would return false without writing.
        if (toolsComplianceSettings.length() == 0 || toolsComplianceSettings.length() == 2) {
            insertDefaultToolsComplianceTableData(customerID, toolsComplianceSettings);
        }
        // The second read is needed because seeding changed the table; the first array may be
        // empty or lack the tool that was just inserted.
        toolsComplianceSettings = getToolsComplianceSettings(customerID);
        JSONArray disableToolsJSONArray = getDisabledToolsList(isAdmin, toolsComplianceSettings);
        return disableToolsJSONArray;
    }

    /**
     * Keeps only tools disabled for the caller's role. Admins see a tool as disabled when its
     * status is above 1 (2 or 3), and others when it is above 0. The output status is the string
     * "true", and the input status must be an Integer, as getToolsComplianceSettings produces.
     */
    public JSONArray getDisabledToolsList(Boolean isAdmin, JSONArray jsonArray) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getDisabledToolsList");
        JSONArray disableToolsJSONArray = new JSONArray();
        try {
            if (jsonArray.length() > 0) {
                for (int itr = 0; itr < jsonArray.length(); itr++) {
                    JSONObject jsonObj = (JSONObject) jsonArray.get(itr);
                    JSONObject jsonObjNew = new JSONObject();
                    String disabledTool = (String) jsonObj.get("DISABLED_TOOL");
                    Integer disabledStatus = (Integer) jsonObj.get("DISABLED_STATUS");
                    if (isAdmin) {
                        if (disabledStatus > 1) { //Permission denied for admin too
                            jsonObjNew.put("DISABLED_TOOL", disabledTool);
                            jsonObjNew.put("DISABLED_STATUS", "true");
                            disableToolsJSONArray.put(jsonObjNew);
                        }
                    } else {
                        if (disabledStatus > 0) {
                            jsonObjNew.put("DISABLED_TOOL", disabledTool);
                            jsonObjNew.put("DISABLED_STATUS", "true");
                            disableToolsJSONArray.put(jsonObjNew);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getDisabledToolsList", ex);
        }
        return disableToolsJSONArray;
    }

    /**
     * Applies the three status strings from the hash to the customer's compliance rows. Example:
     * stored FILE_MANAGER=3 and COMMAND_PROMPT=0 with input "0","2","1" leave FILE_MANAGER at 3,
     * set COMMAND_PROMPT to 2 and insert COMPUTER_RENAME as 1. Returns FALSE on a DB error or a
     * non-numeric status.
     */
    public Boolean updateToolsComplianceSettings(HashMap complianceHash) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "updateToolsComplianceSettings");
        // 0 for Enabled ,1 for Disabled - for User // 0 for Enabled ,1 - only admin can access
        List disabledToolsList = new ArrayList();
        disabledToolsList.add(FILE_MANAGER);
        disabledToolsList.add(COMMAND_PROMPT);
        disabledToolsList.add(COMPUTER_RENAME);
        // Both names refer to one list, so each remove below also shrinks disabledToolsList;
        // whatever names remain afterwards are the tools that still need a new row.
        List yetToUpdateList = disabledToolsList;
        Long customerID = (Long) complianceHash.get("customerID");
        String fileManagerStatus = (String) complianceHash.get("fileManagerStatus");
        String commandPromptStatus = (String) complianceHash.get("commandPromptStatus");
        String computerRenameStatus = (String) complianceHash.get("computerRenameStatus");
        DataObject toolsComplianceDO = getToolsComplianceDO(customerID);
        Boolean updateStatus;
        try {
            // Existing rows are updated only when the customer already has some; a null or empty
            // result skips straight to inserting all three tools.
            if (toolsComplianceDO != null && !toolsComplianceDO.isEmpty()) {
                Iterator toolsDisableItr = toolsComplianceDO.getRows("ToolsComplianceSettings");
                while (toolsDisableItr.hasNext()) {
                    Row toolsComplRow = (Row) toolsDisableItr.next();
                    if (toolsComplRow != null) {
                        String disableToolValue = (String) toolsComplRow.get("DISABLED_TOOL");
                        Integer disabledValueDB = (Integer) toolsComplRow.get("DISABLED_STATUS");
                        switch (disableToolValue) {
                            case FILE_MANAGER:
                                // Status 3 is treated as permanent for the file manager and
                                // command prompt, so those rows are not overwritten. The tool is
                                // still removed from the pending list, so no duplicate row is
                                // inserted.
                                if (disabledValueDB != 3) {
                                    toolsComplRow.set("DISABLED_STATUS", Integer.valueOf(fileManagerStatus));
                                    toolsComplianceDO.updateRow(toolsComplRow);
                                }
                                yetToUpdateList.remove(FILE_MANAGER);
                                break;
                            case COMMAND_PROMPT:
                                if (disabledValueDB != 3) {
                                    toolsComplRow.set("DISABLED_STATUS", Integer.valueOf(commandPromptStatus));
                                    toolsComplianceDO.updateRow(toolsComplRow);
                                }
                                yetToUpdateList.remove(COMMAND_PROMPT);
                                break;
                            case COMPUTER_RENAME:
                                // COMPUTER_RENAME has no permanent status check and is always
                                // overwritten with the given value.
                                toolsComplRow.set("DISABLED_STATUS", Integer.valueOf(computerRenameStatus));
                                toolsComplianceDO.updateRow(toolsComplRow);
                                yetToUpdateList.remove(COMPUTER_RENAME);
                                break;
                            default:
                                break;
                        }
                        toolsComplianceDO.updateRow(toolsComplRow);
                    } else {
                        toolsLogger.log(Level.INFO, "{0}No Compliance Settings row found for customer : {1} ", new Object[]{sourceMethod, customerID});
                    }
                }
                SyMUtil.getPersistence().update(toolsComplianceDO);
            }
            // Each tool with no row is inserted through one new DataObject and one add call. A
            // null status string makes Integer.valueOf throw NumberFormatException, which is
            // caught and gives FALSE.
            if (!yetToUpdateList.isEmpty()) {
                toolsComplianceDO = SyMUtil.getPersistence().constructDataObject();
                Iterator itr = yetToUpdateList.listIterator();
                while (itr.hasNext()) {
                    String disabledTool = (String) itr.next();
                    Row toolsComplRow = new Row("ToolsComplianceSettings");
                    switch (disabledTool) {
                        case FILE_MANAGER:
                            toolsComplRow.set("CUSTOMER_ID", customerID);
                            toolsComplRow.set("DISABLED_TOOL", FILE_MANAGER);
                            toolsComplRow.set("DISABLED_STATUS", Integer.valueOf(fileManagerStatus));
                            break;
                        case COMMAND_PROMPT:
                            toolsComplRow.set("CUSTOMER_ID", customerID);
                            toolsComplRow.set("DISABLED_TOOL", COMMAND_PROMPT);
                            toolsComplRow.set("DISABLED_STATUS", Integer.valueOf(commandPromptStatus));
                            break;
                        case COMPUTER_RENAME:
                            toolsComplRow.set("CUSTOMER_ID", customerID);
                            toolsComplRow.set("DISABLED_TOOL", COMPUTER_RENAME);
                            toolsComplRow.set("DISABLED_STATUS", Integer.valueOf(computerRenameStatus));
                            break;
                    }
                    toolsComplianceDO.addRow(toolsComplRow);
                }
                SyMUtil.getPersistence().add(toolsComplianceDO);
            }
            updateStatus = Boolean.TRUE;
        } catch (DataAccessException | NumberFormatException ex) {
            toolsLogger.log(Level.INFO, sourceMethod + "Exception while updating toolscompliance settings ", ex);
            updateStatus = Boolean.FALSE;
        }
        return updateStatus;
    }

    /**
     * Seeds a customer's compliance rows with FILE_MANAGER "0", COMMAND_PROMPT "0" and
     * COMPUTER_RENAME "1". With two existing rows, their FILE_MANAGER and COMMAND_PROMPT statuses
     * replace the defaults so that rewriting them changes nothing. Example: existing
     * FILE_MANAGER=2 and COMPUTER_RENAME=1 keep 2, insert COMMAND_PROMPT as 0 and rewrite
     * COMPUTER_RENAME as 1.
     */
    public Boolean insertDefaultToolsComplianceTableData(Long customerID, JSONArray toolsComplianceSettings) {
        HashMap defaultToolsComplianceSettings = new HashMap();
        defaultToolsComplianceSettings.put("fileManagerStatus", "0");
        defaultToolsComplianceSettings.put("commandPromptStatus", "0");
        defaultToolsComplianceSettings.put("computerRenameStatus", "1");
        defaultToolsComplianceSettings.put("customerID", customerID);
        if (toolsComplianceSettings.length() == 0) {
            return updateToolsComplianceSettings(defaultToolsComplianceSettings);
        } else if (toolsComplianceSettings.length() == 2) {
            for (int itr = 0; itr < toolsComplianceSettings.length(); itr++) {
                // The loop relies on the caller passing the JSON built by
                // getToolsComplianceSettings, where each element is a JSONObject with
                // DISABLED_TOOL and DISABLED_STATUS.
                JSONObject jsonObj = (JSONObject) toolsComplianceSettings.get(itr); // considering the size should be 2 to satisfy the condition itr will move 0,1 
                String disabledTool = (String) jsonObj.get("DISABLED_TOOL");
                // toString turns the stored Integer into the string form that
                // updateToolsComplianceSettings parses with Integer.valueOf.
                String disabledStatus = jsonObj.get("DISABLED_STATUS").toString();
                switch (disabledTool) {
                    case ToolsCommonUtil.FILE_MANAGER:
                        defaultToolsComplianceSettings.replace("fileManagerStatus", disabledStatus);
                        break;
                    case ToolsCommonUtil.COMMAND_PROMPT:
                        defaultToolsComplianceSettings.replace("commandPromptStatus", disabledStatus);
                        break;
                    default:
                        break;
                }
            }
            return updateToolsComplianceSettings(defaultToolsComplianceSettings);
        }
        // Any row count other than 0 or 2 writes nothing and reports false.
        return false;
    }

    /**
     * Creates or overwrites the confirmation-prompt settings of a customer with both prompts at 0,
     * a 30 timeout and a message template whose $user_name$ and $tool_name$ placeholders are
     * stored as literal text. Returns false if the update fails.
     */
    public boolean addUserConfSettingsForCustomer(Long customerID) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "addUserConfSettingsForCustomer");
        Integer cmdPromptStatus = 0;
        Integer fmPromptStatus = 0;
        Integer promptTimeout = 30;
        String promptMessage = "$user_name$ wants to access your $tool_name$. Would you like to grant access?";
        Boolean updateStatus = false;
        try {
            HashMap userConfirmationHash = new HashMap();
            userConfirmationHash.put("cmdPromptStatus", cmdPromptStatus);
            userConfirmationHash.put("fmPromptStatus", fmPromptStatus);
            userConfirmationHash.put("promptTimeout", promptTimeout);
            userConfirmationHash.put("promptMessage", promptMessage);
            userConfirmationHash.put("customerID", customerID);

            updateStatus = updateToolsUserConfSettings(userConfirmationHash);
        } catch (Exception exp) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while adding user confirmation settings for customer", exp);
        }
        return updateStatus;
    }

    /**
     * Applies one timeout and message to both tools and a separate prompt flag to each. Rows with
     * TOOL_ID 4 take the command prompt flag and rows with TOOL_ID 12 take the file manager flag,
     * and any tool without a row is inserted. Returns true only if the DB writes finish.
     */
    public Boolean updateToolsUserConfSettings(HashMap userConfHash) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "updateToolsUserConfSettings");
        //TODO: Get Tool ID from DB ,Add tool_ID 
        Boolean updateStatus = false;
        List toolsList = new ArrayList();
        toolsList.add(FILE_MANAGER);
        toolsList.add(COMMAND_PROMPT);
        // Same list object as toolsList, so removals below leave only the tools that have no row
        // yet.
        List yetToUpdateList = toolsList;
        Long customerID = (Long) userConfHash.get("customerID");
        // These parses run before the try, so a missing key (NullPointerException on toString) or
        // a non-numeric value (NumberFormatException) is thrown to the caller instead of giving
        // false.
        Integer cmdPromptStatus = Integer.parseInt(userConfHash.get("cmdPromptStatus").toString());
        Integer fmPromptStatus = Integer.parseInt(userConfHash.get("fmPromptStatus").toString());
        Integer timeout = Integer.parseInt(userConfHash.get("promptTimeout").toString());
        String message = (String) userConfHash.get("promptMessage");
        DataObject toolsUserConfDO = getToolsUserConfDO(customerID);
        try {
            if (toolsUserConfDO != null && !toolsUserConfDO.isEmpty()) {
                Iterator Itr = toolsUserConfDO.getRows("ToolsCommonSettings");
                while (Itr.hasNext()) {
                    Row toolsCommonSettingsRow = (Row) Itr.next();
                    if (toolsCommonSettingsRow != null) {
                        Integer toolID = (Integer) toolsCommonSettingsRow.get("TOOL_ID");
                        // Switching on the unboxed TOOL_ID throws NullPointerException for a null
                        // id, and that exception is not caught by this method.
                        switch (toolID) {
                            case 4:
                                toolsCommonSettingsRow.set("PROMPT_SETTINGS", cmdPromptStatus);
                                toolsCommonSettingsRow.set("TIMEOUT", timeout);
                                toolsCommonSettingsRow.set("MESSAGE", message);
                                toolsUserConfDO.updateRow(toolsCommonSettingsRow);
                                yetToUpdateList.remove(COMMAND_PROMPT);
                                break;
                            case 12:
                                toolsCommonSettingsRow.set("PROMPT_SETTINGS", fmPromptStatus);
                                toolsCommonSettingsRow.set("TIMEOUT", timeout);
                                toolsCommonSettingsRow.set("MESSAGE", message);
                                toolsUserConfDO.updateRow(toolsCommonSettingsRow);
                                yetToUpdateList.remove(FILE_MANAGER);
                                break;
                            default:
                                break;
                        }
                    } else {
                        toolsLogger.log(Level.INFO, "{0}No Tools confirmation Settings row found for customer : {1} ", new Object[]{sourceMethod, customerID});
                    }
                }
                SyMUtil.getPersistence().update(toolsUserConfDO);
            }
            // Inserts a row for each tool that had none, using the same 12 and 4 tool ids that the
            // update loop matches on.
            if (!yetToUpdateList.isEmpty()) {
                toolsUserConfDO = SyMUtil.getPersistence().constructDataObject();
                String disabledTool;
                Iterator itr = yetToUpdateList.listIterator();
                while (itr.hasNext()) {
                    disabledTool = (String) itr.next();
                    Row toolsCommonSettingsRow = new Row("ToolsCommonSettings");
                    switch (disabledTool) {
                        case FILE_MANAGER:
                            toolsCommonSettingsRow.set("CUSTOMER_ID", customerID);
                            toolsCommonSettingsRow.set("TOOL_ID", 12); //Tool ID should be changed
                            toolsCommonSettingsRow.set("PROMPT_SETTINGS", fmPromptStatus);
                            toolsCommonSettingsRow.set("TIMEOUT", timeout);
                            toolsCommonSettingsRow.set("MESSAGE", message);
                            break;
                        case COMMAND_PROMPT:
                            toolsCommonSettingsRow.set("CUSTOMER_ID", customerID);
                            toolsCommonSettingsRow.set("TOOL_ID", 4); //Tool ID should be changed
                            toolsCommonSettingsRow.set("PROMPT_SETTINGS", cmdPromptStatus);
                            toolsCommonSettingsRow.set("TIMEOUT", timeout);
                            toolsCommonSettingsRow.set("MESSAGE", message);
                            break;
                        default:
                            break;
                    }
                    toolsUserConfDO.addRow(toolsCommonSettingsRow);
                }
                SyMUtil.getPersistence().add(toolsUserConfDO);
            }
            updateStatus = true;
        } catch (DataAccessException | NumberFormatException ex) {
            toolsLogger.log(Level.INFO, sourceMethod + "Exception while updating toolsUserConfirmation settings ", ex);
        }
        return updateStatus;
    }

    /**
     * Counts result rows by walking the whole DataSet, so the cost grows with the number of rows.
     * On error it returns the count reached so far, usually 0. The DataSet and connection are
     * closed in every case.
     */
    public int getTotalCount(SelectQuery selectQuery) {

        Connection con = null;
        DataSet computerDataSet = null;
        int recordCount = 0;
        try {
            con = RelationalAPI.getInstance().getConnection();
            computerDataSet = RelationalAPI.getInstance().executeQuery(selectQuery, con);
            while (computerDataSet.next()) {
                recordCount++;
            }

        } catch (Exception ex) {
            toolsLogger.log(Level.WARNING, "Exception in getTotalCount", ex);
        } finally {
            if (computerDataSet != null) {
                try {
                    computerDataSet.close();
                } catch (SQLException ex) {
                    toolsLogger.log(Level.WARNING, "Exception in  computerDataSet.close()", ex);
                } finally {
                    toolsLogger.log(Level.INFO, "Finally in toolsEventDataList.close()");
                }
            }
            closeConnection(con);
        }
        return recordCount;
    }

    /**
     * Formats LAST_SUCCESSFUL_SCAN for the resource with the current user's time format, locale
     * and time zone. Returns "--" when there is no row or on error; with several rows the last one
     * read wins.
     */
    public static String getInvLastScanTime(Long resourceId) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getInvLastScanTime");
        String scanTime = "--";
        try {
            Criteria criteria = new Criteria(new Column("InvClientScanStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            DataObject dobj = DataAccess.get("InvClientScanStatus", criteria);
            Iterator itr = dobj.getRows("InvClientScanStatus");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                String dateFormat = DMUserHandler.getUserTimeFormat();
                Locale locale = ApiFactoryProvider.getAuthUtilAccessAPI().getUserLocale();
                TimeZone timeZone = ApiFactoryProvider.getAuthUtilAccessAPI().getUserTimeZone();
                scanTime = Utils.getTime((Long) row.get("LAST_SUCCESSFUL_SCAN"), dateFormat, locale, timeZone);
            }
        } catch (Exception exp) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while fetching inventory last scanning time", exp);
        }
        return scanTime;
    }

    /**
     * Copies selected fields of ComputerDetails into a map with fixed keys such as "computerName"
     * and "ipAddress". Despite the throws clause, failures are caught and the method returns null.
     */
    public static Map getComputerDetails(long resourceId) throws Exception {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getComputerDetails");
        Map computerMap = null;
        try {
            ComputerDetails computerDetails = new ComputerDetails(resourceId);
            computerMap = new HashMap();
            computerMap.put("activeUsers", computerDetails.getLoggedOnUsers());
            computerMap.put("domainName", computerDetails.getDomainName());
            computerMap.put("computerName", computerDetails.getComputerName());
            computerMap.put("ipAddress", computerDetails.getIPAddress());
            computerMap.put("osName", computerDetails.getOSName());
            computerMap.put("servicePack", computerDetails.getServicePack());
            computerMap.put("osPlatform", computerDetails.getOsPlatform());
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while fetching computer details for resource ID", ex);
        }
        return computerMap;
    }

    /**
     * Only for RAP installs, it upserts the one ToolsActionStatus row of a resource with the
     * feature code and time, then bumps the version. Example: version 5 becomes 6, so a client
     * still holding "5" sees a change in isChangeInStatus.
     */
    public void setToolsActionStatus(Long resourceId, Integer featureCode, Long lastUpdateTime) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "setToolsActionStatus");
        try {
            if (CustomerInfoUtil.getInstance().isRAP()) {
                // getToolsActionStatusDO returns null on DataAccessException, and isEmpty would
                // then throw NullPointerException, which the catch below does not cover.
                DataObject toolsStatusDO = getToolsActionStatusDO(resourceId);
                if (toolsStatusDO.isEmpty()) {
                    Row toolsStatusRow = new Row("ToolsActionStatus");
                    toolsStatusRow.set("RESOURCE_ID", resourceId);
                    toolsStatusRow.set("FEATURE_CODE", featureCode);
                    toolsStatusRow.set("LAST_UPDATED_TIME", lastUpdateTime);
                    toolsStatusDO.addRow(toolsStatusRow);
                    SyMUtil.getPersistence().add(toolsStatusDO);
                    toolsLogger.log(Level.INFO, "setToolsActionStatus: ToolsActionStatus row inserted for resourceId : {0}, featureCode : {1}, lastUpdateTime : {2}", new Object[]{resourceId, featureCode, lastUpdateTime});
                } else {
                    Row toolsStatusRow = toolsStatusDO.getRow("ToolsActionStatus");
                    if (toolsStatusRow != null) {
                        toolsStatusRow.set("FEATURE_CODE", featureCode);
                        toolsStatusRow.set("LAST_UPDATED_TIME", lastUpdateTime);
                        toolsStatusDO.updateRow(toolsStatusRow);
                        SyMUtil.getPersistence().update(toolsStatusDO);
                        toolsLogger.log(Level.INFO, "setToolsActionStatus: ToolsActionStatus row updated for resourceId : {0}, featureCode : {1}, lastUpdateTime : {2}", new Object[]{resourceId, featureCode, lastUpdateTime});
                    }
                }
                // The version is bumped after both the insert and the update branch, so clients
                // refresh whether the row was new or changed.
                synchronized (this) {
                    toolsStatusUpdateVersion += 1;
                }
            }
        } catch (DataAccessException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while updating tools tech param", ex);
        }
    }

    /**
     * Reads ToolsActionStatus rows for one resource; returns null on DataAccessException.
     */
    private DataObject getToolsActionStatusDO(Long resourceId) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getToolsActionStatusDO");
        DataObject toolsStatusDO = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("ToolsActionStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            toolsStatusDO = SyMUtil.getPersistence().get("ToolsActionStatus", criteria);
        } catch (DataAccessException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getToolsActionStatusDO", ex);
        }
        return toolsStatusDO;
    }

    /**
     * Compares a version a client sent back with the current counter. Null or "" gives false.
     * Example: "4" against 6 gives true, while "6" or "7" gives false because the test is strictly
     * less-than. A non-numeric value makes parseInt throw to the caller.
     */
    public boolean isChangeInStatus(String statusVersion) {
        boolean isStatusChanged = false;
        if (statusVersion != null && !statusVersion.equals("")) {
            int curVersion = Integer.parseInt(statusVersion);
            if (curVersion < toolsStatusUpdateVersion) {
                isStatusChanged = true;
            }
        }
        return isStatusChanged;
    }

    public int getUpdatedStatusVersion() {
        return toolsStatusUpdateVersion;
    }

    /**
     * Converts a map into JSONObject and recurses into nested maps, so nested values become nested
     * JSON objects. Values are read as Object, so a raw map holding non-string values still
     * converts.
     */
    public JSONObject getJsonFromMap(Map<String, String> map) throws JSONException {
        JSONObject jsonData = new JSONObject();
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof Map<?, ?>) {
                value = getJsonFromMap((Map<String, String>) value);
            }

            jsonData.put(key, value);
        }
        return jsonData;
    }

    /**
     * stringPropertyNames returns only entries whose key and value are both strings (defaults
     * included), so non-string values put with put() are left out.
     */
    public JSONObject getJsonFromProperties(Properties props) throws JSONException {
        JSONObject jsonData = new JSONObject();
        for (String key : props.stringPropertyNames()) {
            String value = props.getProperty(key);
            jsonData.put(key, value);
        }
        return jsonData;
    }

    /**
     * Each list element must be an Object[] whose first item is a filter DataObject. When taskID
     * is given, a FilterToTask row linking the first Filter row's FILTER_ID to the task is added
     * before saving. An exception stops the loop, but filters already added stay in the DB.
     */
    public void updateFilterToTask(Long taskID, List filterDOList) {
        try {
            toolsLogger.log(Level.INFO, "updateFilterToTask");
            for (int i = 0; i < filterDOList.size(); i++) {
                Object[] filterObj = (Object[]) filterDOList.get(i);
                DataObject filterDO = (DataObject) filterObj[0];
                if (taskID != null) {
                    Row filterRow = filterDO.getFirstRow("Filter");
                    Row filterRelRow = new Row("FilterToTask");
                    filterRelRow.set("FILTER_ID", filterRow.get("FILTER_ID"));
                    filterRelRow.set("TASK_ID", taskID);
                    filterDO.addRow(filterRelRow);
                }
                toolsLogger.log(Level.FINEST, "Going to add the filter object into DB: {0}", filterDO);
                SyMUtil.getPersistence().add(filterDO);
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.WARNING, "Exception occured in updateFilterToTask....", ex);
        }
    }

    /**
     * Rebuilds the task's target filters and resolves each into resource ids, keeping only ids
     * that match the platform and are managed computers. Results of all filters are concatenated,
     * so an id matched by two filters appears twice. Returns an empty list for a null task or on
     * error.
     */
    public List getTargetListForTask(Long taskID, Long loginID, Long customerID, Integer platform) {
        List targetList = new ArrayList();
        try {
            if (taskID != null) {
                JSONObject targetData = TargetGenerationUtil.getTargetData(taskID, "FilterToTask", "TASK_ID", Boolean.TRUE);
                List filterDOList = PersistFilter.getInstance().getNewTargetDOList(targetData, loginID, "Computer");
                for (int i = 0; i < filterDOList.size(); i++) {
                    Object[] filterObj = (Object[]) filterDOList.get(i);
                    DataObject newFilterDO = (DataObject) filterObj[0];
                    List tempTargetList = TargetsUpdateUtilNew.getTargetResourceIdList(newFilterDO, 1, customerID, platform);
                    tempTargetList = getTargetResourceListForPlatForm(tempTargetList, platform);
                    tempTargetList = TargetsUpdateUtilNew.filterResourceIdsWithManagedComputers(tempTargetList);
                    targetList.addAll(tempTargetList);
                }
                toolsLogger.log(Level.INFO, " targetList values for the task - {0}", targetList);
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.WARNING, "Exception occured in getTargetListForTask....", ex);
        }
        return targetList;
    }

    /**
     * Keeps only resources whose Computer.OS_PLATFORM equals the platform. Platform 1 also accepts
     * OS_PLATFORM 0. Example: ids {10, 11, 12} with platforms 1, 0, 2 and platform 1 return [10,
     * 11].
     */
    public List getTargetResourceListForPlatForm(List resourceList, int platform) {
        List resourceListForPlatForm = new ArrayList();
        try {
            Object[] resList = resourceList.toArray();
            SelectQuery query = new SelectQueryImpl(Table.getTable("Computer"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            Criteria criteria = new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resList, QueryConstants.IN);
            Criteria criteria1 = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platform, QueryConstants.EQUAL);
            if (platform == 1) {
                criteria1 = criteria1.or(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), new Integer(0), QueryConstants.EQUAL));
            }
            query.setCriteria(criteria.and(criteria1));
            DataObject compDO = SyMUtil.getPersistence().get(query);
            Iterator it = compDO.getRows("Computer");
            while (it.hasNext()) {
                Row compRow = (Row) it.next();
                resourceListForPlatForm.add(compRow.get("RESOURCE_ID"));
            }
            return resourceListForPlatForm;
        } catch (DataAccessException ex) {
            Logger.getLogger(ToolsCommonUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return resourceListForPlatForm;
    }

    /**
     * Stamps COMPLETIONTIME on the task. Tasks whose schedule repeats Daily, Weekly or Monthly go
     * back to SCHEDULED and all others become COMPLETED. Example: a task with no
     * ScheduledTaskDetails row reads as "Once", so it becomes COMPLETED.
     */
    public void updateTaskToFinished(Long taskID) {
        toolsLogger.log(Level.INFO, "Entering ToolsCommonUtil : updateTaskToFinished() method fotr TaskId - {0}", taskID);
        DataObject dobj;
        try {
            Column col = Column.getColumn("TaskDetails", "TASK_ID");
            Criteria cri = new Criteria(col, taskID, QueryConstants.EQUAL);
            dobj = SyMUtil.getPersistence().get("TaskDetails", cri);
            if (!dobj.isEmpty()) {
                Row row = dobj.getRow("TaskDetails");
                row.set("COMPLETIONTIME", System.currentTimeMillis());
                String frequency = getScheduleType(taskID);
                if ("Daily".equals(frequency) || "Weekly".equals(frequency) || "Monthly".equals(frequency)) {
                    row.set("STATUS", "SCHEDULED");
                } else {
                    row.set("STATUS", "COMPLETED");
                }
                dobj.updateRow(row);
                synchronized (dobj) {
                    SyMUtil.getPersistence().update(dobj);
                }
            }
        } catch (Exception ex2) {
            toolsLogger.log(Level.WARNING, "Caught exception while updating task details : ", ex2);
        }
        toolsLogger.log(Level.INFO, "Exiting ToolsCommonUtil : updateTaskToFinished() method");
    }

    /**
     * Sets STATUS of the task's TaskDetails row to the given string. Nothing changes when no row
     * exists, and errors are only logged.
     */
    public void updateTaskStatus(Long taskID, String status) {
        toolsLogger.log(Level.INFO, "Entering ToolsCommonUtil : updateTaskStatus() method");
        DataObject dobj;
        try {
            Column col = Column.getColumn("TaskDetails", "TASK_ID");
            Criteria cri = new Criteria(col, taskID, QueryConstants.EQUAL);
            dobj = SyMUtil.getPersistence().get("TaskDetails", cri);
            if (!dobj.isEmpty()) {
                Row row = dobj.getRow("TaskDetails");
                row.set("STATUS", status);
                dobj.updateRow(row);
                synchronized (dobj) {
                    SyMUtil.getPersistence().update(dobj);
                }
            }
        } catch (Exception ex2) {
            toolsLogger.log(Level.WARNING, "Caught exception while updating task details : ", ex2);
        }
    }

    /**
     * Returns REPEAT_FREQUENCY for the task, or "Once" when no schedule row exists or the value
     * cannot be read. Query errors themselves propagate as DataAccessException.
     */
    public String getScheduleType(Long taskID) throws DataAccessException {
        String repeatFrequency = "Once";
        SelectQuery query = new SelectQueryImpl(Table.getTable("ScheduledTaskDetails"));
        query.addSelectColumn(Column.getColumn(null, "*"));
        Criteria criteria = new Criteria(Column.getColumn("ScheduledTaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
        query.setCriteria(criteria);
        DataObject dobj = SyMUtil.getPersistence().get(query);
        if (dobj.containsTable("ScheduledTaskDetails")) {
            try {
                repeatFrequency = (String) dobj.getFirstValue("ScheduledTaskDetails", "REPEAT_FREQUENCY");
            } catch (Exception ex) {
                toolsLogger.log(Level.WARNING, "{0} exception while getting schedule type for task : {1}", new Object[]{ex, taskID});
            }
        }
        return repeatFrequency;
    }

    /**
     * Same lookup as getScheduleType but it selects only two columns. It returns null rather than
     * "Once" when nothing is found or on error.
     */
    public String getTaskRepeatFrequency(Long taskID) {
        String repeatFrequency = null;
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ScheduledTaskDetails"));
            sq.addSelectColumn(Column.getColumn("ScheduledTaskDetails", "TASK_ID"));
            sq.addSelectColumn(Column.getColumn("ScheduledTaskDetails", "REPEAT_FREQUENCY"));
            Criteria criteria = new Criteria(Column.getColumn("ScheduledTaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
            sq.setCriteria(criteria);
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            repeatFrequency = (String) dobj.getFirstValue("ScheduledTaskDetails", "REPEAT_FREQUENCY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return repeatFrequency;
    }

    /**
     * Maps the user's role to an edition code: RA_Full gives 1 and is checked first, RA_Limited
     * gives 2, and neither or an error gives -1. getLicenseEditionDescription decodes these codes.
     */
    public int getRemoteAccessEditionType(Long loginId) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getRemoteAccessEditionType");
        int editionType = -1;
        try {
            if (DMUserHandler.isUserInRole(loginId, "RA_Full")) {
                editionType = 1;
            } else if (DMUserHandler.isUserInRole(loginId, "RA_Limited")) {
                editionType = 2;
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting login ID", ex);
        }
        return editionType;
    }

    /**
     * Decodes the edition code into display text. For -1 the professional text is shown only when
     * the license itself is professional, and otherwise "--" remains. 1 gives professional text, 2
     * gives standard text, and any other code gives "--".
     */
    public String getLicenseEditionDescription(int editionType) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getLicenseEditionDescription");
        String editionDesc = "--";
        try {
            switch (editionType) {
                case -1:
                    if (LicenseProvider.getInstance().isProfessionalEdition()) {
                        editionDesc = I18N.getMsg("dc.license.professional_edition");
                    }
                    break;
                case 1:
                    editionDesc = I18N.getMsg("dc.license.professional_edition");
                    break;
                case 2:
                    editionDesc = I18N.getMsg("dc.license.standard_edition");
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting license edition", ex);
        }
        return editionDesc;
    }

    /**
     * Returns the resource id, as a string, of the managed computer with this name, domain and
     * customer. When none is managed, it finds or creates a Resource row and adds a
     * managed-computer record for it. Returns null if anything throws.
     */
    public String addContainerResourceToManagedComputer(String strComputer, String strDomain, Long custID) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "addContainerResourceToManagedComputer");
        String resourceId = null;
        String uniqueValue = null;
        try {
            Computer computerObj = new Computer(strComputer, strDomain, custID, uniqueValue, null);
            Long resIdLong = null;
            try {
                resIdLong = SoMComputerUtil.getInstance().getManagedCompResourceId(computerObj);
            } catch (Exception exp) {
                toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting managed computer resource ", exp);
            }
            if (resIdLong == null) {
                Boolean isADDomain = Boolean.FALSE;
                Properties domainInfo = SoMHandler.getInstance().getDomainInfoForCustomer(strDomain, custID);
                if (domainInfo != null) {
                    Boolean isAD = (Boolean) domainInfo.get("IS_AD_DOMAIN");
                    toolsLogger.log(Level.FINEST, "{0}isAD : {1}", new Object[]{sourceMethod, isAD});
                    if (isAD != null) {
                        isADDomain = isAD;
                        toolsLogger.log(Level.FINEST, "{0}isADDomain : {1}", new Object[]{sourceMethod, isADDomain});
                    }
                }
                String resName = strComputer;
                // Names in AD domains are cut to 15 characters. Example: "WORKSTATION-BUILD-07"
                // (20 characters) is stored as "WORKSTATION-BUI", while FULL_NAME keeps the full
                // text.
                if (isADDomain && resName.length() > 15) {
                    resName = strComputer.substring(0, 15);
                }
                // A second lookup in the Resource table lets an existing unmanaged resource be
                // reused instead of inserting a duplicate row.
                resIdLong = ResourceDataProvider.getResourceIDForSoMComputerFromDB(computerObj);
                toolsLogger.log(Level.INFO, "{0}Resource id as obtained from Resource Table is {1}", new Object[]{sourceMethod, resIdLong});
                if (resIdLong == null) {
                    Row resourceRow = new Row("Resource");
                    resourceRow.set("NAME", resName);
                    resourceRow.set("DOMAIN_NETBIOS_NAME", strDomain);
                    resourceRow.set("RESOURCE_TYPE", 1);
                    resourceRow.set("CUSTOMER_ID", custID);
                    if (uniqueValue != null) {
                        resourceRow.set("UNIQUE_VALUE", uniqueValue);
                    }
                    DataObject resDo = ResourceDataPopulator.addOrUpdateResourceRow(resourceRow);
                    resourceRow = resDo.getFirstRow("Resource");
                    resIdLong = (Long) resourceRow.get("RESOURCE_ID");
                }
                // The managed-computer record uses the possibly shortened NAME for display
                // matching, plus fixed status codes and the current time as ADDED_TIME.
                Properties mcProps = new Properties();
                mcProps.put("CUSTOMER_ID", custID);
                mcProps.put("NAME", resName);
                mcProps.put("DOMAIN_NETBIOS_NAME", strDomain);
                mcProps.put("RESOURCE_ID", resIdLong);
                mcProps.put("FULL_NAME", strComputer);
                mcProps.put("ADDED_TIME", SyMUtil.getCurrentTime());
                mcProps.put("MANAGED_STATUS", 62);
                mcProps.put("INSTALLATION_STATUS", String.valueOf(21));
                mcProps.put("REMARKS", "--");
                SoMHandler.getInstance().addOrUpdateManagedComputer(mcProps);
            }
            resourceId = String.valueOf(resIdLong);
        } catch (Exception exp) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while adding resource", exp);
        }
        return resourceId;
    }

    /**
     * Checks whether each listed domain of the current customer has credentials. Example: domains
     * A (true), B (null) and macosgroup (false) give STATUS "false" and DOMAIN_LIST [B]. Listed
     * domains not found in the DB are ignored, so an empty list gives STATUS "true".
     */
    public JSONObject getDomainsCredentialStatus(List domainsList) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getDomainsCredentialStatus");
        Connection conn = null;
        DataSet computerDataSet = null;
        boolean credStatus = true;
        JSONObject domainStatusJson = new JSONObject();
        JSONArray emptyCredArr = new JSONArray();
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedDomain"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedDomain", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedDomain", "HAS_CREDENTIALS"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria cri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            // Passing false as the last argument makes the domain-name IN criterion a
            // case-insensitive match.
            cri = cri.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainsList.toArray(), QueryConstants.IN, false));
            selectQuery.setCriteria(cri);
            conn = RelationalAPI.getInstance().getConnection();
            computerDataSet = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
            while (computerDataSet.next()) {
                String domainName = (String) computerDataSet.getValue("DOMAIN_NETBIOS_NAME");
                Boolean credObj = (Boolean) computerDataSet.getValue("HAS_CREDENTIALS");
                boolean hasCred;
                // The macosgroup and linuxosgroup groups always count as having credentials,
                // whatever HAS_CREDENTIALS holds.
                if (domainName != null && (domainName.equals("macosgroup") || domainName.equals("linuxosgroup"))) { //Skipping the check for these groups
                    hasCred = true;
                } else {
                    hasCred = (credObj == null) ? false : credObj;
                }
                // Once one domain lacks credentials the overall status stays false; later domains
                // can add to the list but cannot turn it back to true.
                if (credStatus) {
                    credStatus = hasCred;
                }
                if (hasCred == false) {
                    Long resourceId = (Long) computerDataSet.getValue("RESOURCE_ID");
                    if (domainName != null && resourceId != null) {
                        JSONObject domainInfo = new JSONObject();
                        domainInfo.put("DOMAIN_NAME", domainName);
                        domainInfo.put("RESOURCE_ID", resourceId);
                        emptyCredArr.put(domainInfo);
                    }
                }
            }
            // DOMAIN_LIST is added only when the status is false, so callers must check STATUS
            // before reading it.
            domainStatusJson.put("STATUS", String.valueOf(credStatus));
            if (!credStatus) {
                domainStatusJson.put("DOMAIN_LIST", emptyCredArr);
            }
        } catch (QueryConstructionException | SQLException | JSONException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while checking domain credentials", ex);
        } finally {
            if (computerDataSet != null) {
                try {
                    computerDataSet.close();
                } catch (SQLException ex) {
                    toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while closing computerDataSet", ex);
                }
            }
            closeConnection(conn);
        }
        return domainStatusJson;
    }

    /**
     * Closes the connection if it is not null. Close failures are logged, not thrown, so it can be
     * called from finally blocks.
     */
    public void closeConnection(Connection conn) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "closeConnection");
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while closing DB connection", ex);
        }
    }

    /**
     * Replaces Long and Integer values with their string form in place and returns the same map.
     * Example: {"id": 42L} becomes {"id": "42"}. Setting values through entry.setValue during
     * iteration does not change the map's structure, so no ConcurrentModificationException occurs.
     */
    public HashMap convertToString(HashMap convertDataHash) {
        Set<Map.Entry> entrySet = convertDataHash.entrySet();
        for (Map.Entry entry : entrySet) {
            Object valueObj = entry.getValue();
            if (valueObj instanceof Long || valueObj instanceof Integer) {
                entry.setValue(valueObj.toString());
            }
        }
        return convertDataHash;
    }

    /**
     * Hashtable version of the in-place Long and Integer to String conversion; other value types
     * are left untouched.
     */
    public Hashtable convertToString(Hashtable convertDataHash) {
        Set<Map.Entry> entrySet = convertDataHash.entrySet();
        for (Map.Entry entry : entrySet) {
            Object valueObj = entry.getValue();
            if (valueObj instanceof Long || valueObj instanceof Integer) {
                entry.setValue(valueObj.toString());
            }
        }
        return convertDataHash;
    }

    /**
     * Builds the gateway port message for the system manager. The gateway pair is chosen by
     * USE_SSL and the web-client pair by isHttpsMode. Example: with both secure and secure status
     * 2, blockedPorts holds the secure port once. Any failure becomes a 500 DCAPIException.
     */
    public Map getSysMgrMessageDetails(boolean isHttpsMode) throws DCAPIException{
        Map msgDetailsMap = new HashMap();
        try {
            Integer wsPortNumber = null;
            int gwSecurePort = LiveConnectUtil.getInstance().getGatewaySecurePort();
            int gwSecurePortStatus = RDSUtil.getInstance().getGatewaySecurePortStatus();
            int gwInsecurePort = LiveConnectUtil.getInstance().getGatewayNonSecurePort();
            int gwInsecurePortStatus = RDSUtil.getInstance().getGatewayNonSecurePortStatus();
            HashMap connDetailsHash = RDSUtil.getInstance().getRCConnectionDetailsHash();
            Integer useSSLInt = (Integer) connDetailsHash.get("USE_SSL");
            boolean useSsl = false;
            if (useSSLInt != null) {
                useSsl = useSSLInt != 0;
            }
            int gwPort;
            int gwPortStatus;
            if (useSsl) {
                gwPort = gwSecurePort;
                gwPortStatus = gwSecurePortStatus;
            } else {
                gwPort = gwInsecurePort;
                gwPortStatus = gwInsecurePortStatus;
            }
            int wcPort;
            int wcPortStatus;
            if (isHttpsMode) {
                wcPort = gwSecurePort;
                wcPortStatus = gwSecurePortStatus;
            } else {
                wcPort = gwInsecurePort;
                wcPortStatus = gwInsecurePortStatus;
            }

            boolean showPortInUseMsg = false;
            boolean showPortBlockMsg = false;
            List<Integer> blockedPorts = new ArrayList<>();
            // An in-use port takes priority. When either chosen port is in use (1), only
            // showPortInUseMsg and its port are set, and blocked ports are not collected.
            if (gwPortStatus == 1) { //GW_PORT_IN_USE
                showPortInUseMsg = true;
                wsPortNumber = gwPort;
            } else if (wcPortStatus == 1) { //GW_PORT_IN_USE
                showPortInUseMsg = true;
                wsPortNumber = wcPort;
            } else {
                if (gwPortStatus == 2) { //GW_PORT_BLOCKED  
                    blockedPorts.add(gwPort);
                    showPortBlockMsg = true;
                }
                // When both selections resolve to the same port, that port is listed only once.
                if (wcPort != gwPort && wcPortStatus == 2) { //GW_PORT_BLOCKED
                    blockedPorts.add(wcPort);
                    showPortBlockMsg = true;
                }
            }
            msgDetailsMap.put("blockedPorts", blockedPorts);
            msgDetailsMap.put("showPortInUseMsg", showPortInUseMsg);
            msgDetailsMap.put("showPortBlockMsg", showPortBlockMsg);
            msgDetailsMap.put("wsPortNumber", wsPortNumber);
            return msgDetailsMap;
        } catch (Exception e) {
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[0]);
        }
    }

    /**
     * Reports which gateway port is in use and which are blocked, using getWSGatewayPortDetails.
     * The keys portInUse and portsBlocked are added only when there is something to report, and
     * showOrHideWSAlerts relies on that.
     */
    public Map<String, Object> getWSPortStatusDetails(boolean isHttpsMode) {
        Map<String, Object> statusDetailsMap = new HashMap<String, Object>();
        Map<String, Object> wsPortDetails = getWSGatewayPortDetails();
        // These casts unbox the map values. If getWSGatewayPortDetails failed before filling a
        // key, the cast of its null value throws NullPointerException.
        int gwSecurePortStatus = (int) wsPortDetails.get("gwSecurePortStatus");
        int gwInsecurePortStatus = (int) wsPortDetails.get("gwNonSecurePortStatus");
        int gwSecurePort = (int) wsPortDetails.get("gwSecurePort");
        int gwInsecurePort = (int) wsPortDetails.get("gwNonSecurePort");

        if (gwSecurePortStatus == GW_PORT_STATUS.PORT_IN_USE.ordinal()) {
            statusDetailsMap.put("portInUse", gwSecurePort);
        } else if (gwInsecurePortStatus == GW_PORT_STATUS.PORT_IN_USE.ordinal()) {
            statusDetailsMap.put("portInUse", gwInsecurePort);
        }

        boolean useSsl = ((boolean) wsPortDetails.get(WSConstants.USE_SSL));

        List<Integer> blockedPorts = new ArrayList<Integer>();

        // The secure port counts as blocked only when SSL or HTTPS is in use, and the insecure
        // port only when one of them is off. Example: useSsl true and https false with both ports
        // blocked list both ports.
        if (gwSecurePortStatus == GW_PORT_STATUS.PORT_BLOCKED.ordinal() && (useSsl || isHttpsMode)) {
            blockedPorts.add(gwSecurePort);
        }
        if (gwInsecurePortStatus == GW_PORT_STATUS.PORT_BLOCKED.ordinal() && (!useSsl || !isHttpsMode)) {
            blockedPorts.add(gwInsecurePort);
        }

        if (!blockedPorts.isEmpty()) {
            statusDetailsMap.put("portsBlocked", blockedPorts);
        }

        return statusDetailsMap;
    }

    /**
     * Hides the FT_TCP_PORT_REMOVAL message on a fresh install; on other installs the message is
     * left as it is.
     */
    public void showOrHideFTPortRemovalMessage(){
        if (isBuildFreshlyInstalled()) {
                MessageProvider.getInstance().hideMessage("FT_TCP_PORT_REMOVAL");
        }
    }

    /**
     * For PMP or patch editions, it shows RAP_ADDON_EXPIRY when the expiry is within 2592000000 ms
     * (30 days) or already past. A stored "never" suppresses it, and a null RAPaddonExpiryDate
     * makes equalsIgnoreCase throw NullPointerException.
     */
    public void showOrHideRAPAddonExpiryMessage(){
        CustomerInfoUtil.getInstance();
        boolean isPMP = CustomerInfoUtil.isPMPOrPatchEdition();
        String addonExpiryDate = SyMUtil.getSyMParameterFromDB("RAPaddonExpiryDate");
        boolean isLicenseExpires;
        if(addonExpiryDate.equalsIgnoreCase("never")){
             isLicenseExpires = false;
        }else{
            // For any value other than "never", the product expiry date is parsed with pattern
            // "yyyy MM dd". Example: 10 days ahead gives 864000000 ms, which is within the limit,
            // so the flag is true; a past date gives a negative gap and is also true.
            isLicenseExpires = (((DateTimeUtil.dateInLong(LicenseProvider.getInstance().getProductExpiryDate(), "yyyy MM dd") - System.currentTimeMillis()) <= 2592000000l) ? true : false);
        }
        if (isPMP && isLicenseExpires) {
            MessageProvider.getInstance().unhideMessage("RAP_ADDON_EXPIRY");
        } else {
            MessageProvider.getInstance().hideMessage("RAP_ADDON_EXPIRY");
        }
    }

    /**
     * Shows or hides the port-in-use and port-blocked console messages from the keys present in
     * getWSPortStatusDetails.
     */
    public void showOrHideWSAlerts(boolean isHttpsMode) {
        Map<String, Object> wsPortStatusDetails = getWSPortStatusDetails(isHttpsMode);
        if (wsPortStatusDetails.containsKey("portInUse")) {
            MessageProvider.getInstance().unhideMessage("WS_PORT_IN_USE");
        } else {
            MessageProvider.getInstance().hideMessage("WS_PORT_IN_USE");
        }
        if (wsPortStatusDetails.containsKey("portsBlocked")) {
            MessageProvider.getInstance().unhideMessage("WS_PORT_BLOCK");
        } else {
            MessageProvider.getInstance().hideMessage("WS_PORT_BLOCK");
        }
    }

    /**
     * Shows SCREEN_REC_STORAGE when used storage reaches 80% of the limit. The threshold uses long
     * arithmetic with integer division: limit 1000 and used 800 give threshold 800, so the message
     * shows. Null or zero usage hides it, while a null limit with non-zero usage throws
     * NullPointerException.
     */
    public void showOrHideScrRecMsg() throws Exception {
        boolean showMsg = false;
        DCRemoteAccessAPI dcRemoteAccessAPI = DCApiFactoryProvider.getDCRemoteAccessAPI();
        Long storageUsed = dcRemoteAccessAPI.getStorageUsed();
        Long storageLimit = dcRemoteAccessAPI.getTotalStorageSpace();
        toolsLogger.log(Level.INFO, "Storage Used: {0}", String.valueOf(storageUsed));
        Float convertedStorageUsed = null;
        String size = "";
        if (storageUsed != null && storageUsed != 0) {
            float threshold = (storageLimit * 80) / 100;
            if (storageUsed >= threshold) { //if storage used exceeds 80%
                float percentage = (((float) storageUsed / storageLimit) * 100);
                toolsLogger.log(Level.INFO, "Storage Used(in GB): {0} & percentage: {1}", new Object[]{String.valueOf(convertedStorageUsed), String.valueOf(percentage)});
                showMsg = true;
            }
        }
        if (showMsg) {
            MessageProvider.getInstance().unhideMessage("SCREEN_REC_STORAGE");
        } else {
            MessageProvider.getInstance().hideMessage("SCREEN_REC_STORAGE");
        }
    }
    
     /**
      * Every id must pass the single-resource check; the first failure returns false. A null or
      * empty array returns true, and a non-numeric id throws NumberFormatException.
      */
     public boolean isAuthorizedRequest(String[] idArray, Long loginID) throws DataAccessException {
        if (idArray != null && idArray.length > 0) {
            for (String resourceIdStr : idArray) {
                if (!isAuthorizedRequest(Long.valueOf(resourceIdStr), loginID)) {
                    return Boolean.FALSE;
                }
            }
        }
        return Boolean.TRUE;
    }

    /**
     * To check if resourceId is managed by technician
     *
     * @param resourceID
     * @param loginID
     * @return true - if user manages resourceId
     */
    public boolean isAuthorizedRequest(Long resourceID, Long loginID) {
        // Users who manage all computers pass without the per-resource lookup. Any exception turns
        // the answer into false.
        Boolean isValidReq = Boolean.TRUE;
        try {
            boolean isallManaged = DMUserHandler.isUserManagingAllComputers(loginID);
            if (!isallManaged) {
                Boolean isValidResListAvailable = SoMUserHandler.isUserManagingComputer(loginID, resourceID);
                if (!isValidResListAvailable) {
                    isValidReq = Boolean.FALSE;
                }
            }
        } catch (Exception e) {
            toolsLogger.log(Level.SEVERE, "ToolsCommonUtil::Exception in isAuthorizedRequest - ", e);
            isValidReq = Boolean.FALSE;
        }
        return isValidReq;
    }

    /**
     * To check if resourceId is valid and managed by technician for Screen
     * recording access
     *
     * @param resourceID - ResourceID
     * @param loginID - LoginID
     * @param connectionID - ConnectionID
     * @return true - if user manages computer and access other technician files
     */
    public boolean isAuthorizedRequest(Long resourceID, Long loginID, Long connectionID) {
        // Both checks must pass: the resource scope check for loginID, then the recording
        // ownership check using the login name of the current session from the auth API.
        Boolean isValidReq = Boolean.TRUE;
        try {
            isValidReq = isAuthorizedRequest(resourceID, loginID);
            if (isValidReq) {
                // If ResourceIDs are the valid, check whether the user allowed to access other Techs files or not
                String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                isValidReq = isAuthorizedUserForVideoFile(connectionID, userName);
            } else {
                isValidReq = Boolean.FALSE;
            }
        } catch (Exception e) {
            toolsLogger.log(Level.SEVERE, "ToolsCommonUtil::Exception in screen recording isAuthorizedRequest - ", e);
            isValidReq = Boolean.FALSE;
        }
        return isValidReq;
    }

    /**
     * To check if tools is disabled for customerid
     *
     * @param customerId
     * @param isAdmin
     * @param tool - Tool name
     * @return true - if tool disabled
     */
    public boolean isDisabledTool(Long customerId, boolean isAdmin, String tool) {
        // Calls getDisabledToolsList, which may insert default compliance rows as a side effect.
        // The status of the last matching entry decides the result, and false is returned when the
        // tool is not listed.
        String sourceMethod = String.format("%s::%s - ", sourceClass, "isDisabledTool");
        boolean isToolDisabled = false;
        try {
            JSONArray disableJSONArray = getDisabledToolsList(customerId, isAdmin);
            for (int itr = 0; itr < disableJSONArray.length(); itr++) {
                JSONObject jsonObj = (JSONObject) disableJSONArray.get(itr);
                if (jsonObj.getString("DISABLED_TOOL").equals(tool)) {
                    String disabledToolVal = jsonObj.getString("DISABLED_STATUS");
                    isToolDisabled = Boolean.valueOf(disabledToolVal);
                }
            }
        } catch (JSONException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while checking for disabled tools", ex);
        }
        return isToolDisabled;
    }

    /**
     * Parses the string with the given pattern in the current user's time zone and returns epoch
     * milliseconds. Returns 0 when parsing fails, so 0 cannot be told apart from the epoch itself.
     */
    public static long dateInLonginUserTimeZone(String dateString, String format) {
        long dateInLong = 0;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        TimeZone timeZone = ApiFactoryProvider.getAuthUtilAccessAPI().getUserTimeZone();
        formatter.setTimeZone(timeZone);
        try {
            Date date = formatter.parse(dateString);
            dateInLong = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateInLong;
    }

    /**
     * To check whether the given resourceID is exists in data base and managed
     * by technician
     *
     * @param resourceID
     * @param loginID
     * @return
     */
    public boolean validateResourceID(Long resourceID, Long loginID) throws DataAccessException {
        // True only when the Resource row exists, read through the cached persistence, and the
        // technician manages the resource or manages all computers. Lookup errors propagate.
        boolean isResourceAvailableInDataBase = false;
        boolean isResourceManagedByTech = true;
        Boolean isAllCompManagedUser = DMUserHandler.isUserManagingAllComputers(loginID);
        DataObject dataObject = SyMUtil.getCachedPersistence().get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
        if (!dataObject.isEmpty()) {
            isResourceAvailableInDataBase = true;
        }
        if (!isAllCompManagedUser) {
            isResourceManagedByTech = SoMUserHandler.isUserManagingComputer(loginID, resourceID);
        }
        if (isResourceAvailableInDataBase && isResourceManagedByTech) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * To avoid other technicians files from open/download etc if they didn't
     * get enough permission
     *
     * @param connectionID - ConnectionId
     * @param userName - UserName
     * @return true - if the user has access to RC Technician
     */
    public Boolean isAuthorizedUserForVideoFile(Long connectionID, String userName) {
        // Allows access only when an RCHistoryResource row links the connection to this login user
        // name. A null connection id allows access, and a lookup error denies it.
        Boolean isAuthorizedAccess = Boolean.TRUE;
        try {
            if (connectionID != null && !connectionID.equals("")) {
                Criteria criteria = new Criteria(Column.getColumn("RCHistoryResource", "CONNECTION_ID"), connectionID, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("RCHistoryResource", "LOGON_USER_NAME"), (Object) userName, QueryConstants.EQUAL, Boolean.FALSE));
                DataObject rchistoryObj = SyMUtil.getPersistence().get("RCHistoryResource", criteria);
                // A null DataObject does not deny access; only an empty result does.
                if (rchistoryObj != null && rchistoryObj.isEmpty()) {
                    isAuthorizedAccess = Boolean.FALSE;
                }
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, "Exception while fetching isAuthorizedUserForVideoFile info", ex);
            isAuthorizedAccess = Boolean.FALSE;
        }
        return isAuthorizedAccess;

    }

    /**
     * Shared cache of the multiple-IP configuration; once it is non-empty it is never reloaded
     * during the life of the JVM.
     */
    public static JSONObject mulIPConfiguredJSON = new JSONObject();

    /**
     * Loads the multiple-IP settings only when that feature is on and the cache is still empty,
     * then returns the shared static object. If the load gives an empty object, the next call
     * tries again.
     */
    public JSONObject getCustomFQDNConfigured() {
        String sourceMethod = "ToolsCommonUtil::getCustomFQDNConfigured";
        try {
            if (AgentSettingsUtil.isMultipleIPConfigured() && mulIPConfiguredJSON.length() <= 0) {
                mulIPConfiguredJSON = AgentSettingsUtil.getMultipleIPConfigured();
                toolsLogger.log(Level.INFO, "mulIPConfiguredJSON - {0}", mulIPConfiguredJSON.toString());
            }
        } catch (Exception e) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while checking getCustomFQDNConfigured", e);
        }
        return mulIPConfiguredJSON;
    }

    /**
     * Makes sure each customer has a COMPRESS_PASS row. In a non-MSP setup, a missing password for
     * the default customer is added and that result is returned at once; otherwise the method
     * walks the customer list. Status is true when the list is non-null, even if some adds fail.
     */
    public boolean populateCompressPassword() {
        toolsLogger.log(Level.INFO, "populateCompressPassword: Generating Compress Password For Users");
        boolean status = false;
        try {
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
                if (getCompressPassword(customerId) == null) {
                    return addCompressPassword(customerId);
                }
            }
            Long[] customerList = CustomerInfoUtil.getInstance().getCxIdsWithMspFilter(0);
            if (customerList != null) {
                for (Long customer : customerList) {
                    if (getCompressPassword(customer) == null) {
                        addCompressPassword(customer);
                    }
                }
                status = true;
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, "populateCompressPassword: Exception while populating compression password info", ex);
        }
        return status;
    }

    /**
     * Inserts a new random COMPRESS_PASS for the customer without checking for an existing one, so
     * callers check getCompressPassword first to avoid duplicates.
     */
    public boolean addCompressPassword(Long customerId) {
        boolean status = false;
        try {
            DataObject dataObjectAdd = SyMUtil.getPersistence().constructDataObject();
            Row row = new Row("ToolsSecurityParams");
            row.set("CUSTOMER_ID", customerId);
            row.set("PARAM_NAME", "COMPRESS_PASS");
            row.set("PARAM_VALUE", PersistenceUtil.generateRandomPassword());
            dataObjectAdd.addRow(row);
            SyMUtil.getPersistence().add(dataObjectAdd);
            status = true;
            toolsLogger.log(Level.INFO, "addCompressPassword: Compress password added for customer: {0}", customerId);
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, "addCompressPassword: Exception while updating compression password info", ex);
        }
        return status;
    }

    /**
     * Returns the stored compress password of the customer, or null when none exists. Query errors
     * propagate as DataAccessException.
     */
    public String getCompressPassword(Long customerId) throws DataAccessException {
        String pass = null;
        Criteria customerCriteria = new Criteria(new Column("ToolsSecurityParams", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        Criteria paramCriteria = new Criteria(new Column("ToolsSecurityParams", "PARAM_NAME"), "COMPRESS_PASS", QueryConstants.EQUAL);
        Criteria criteria = customerCriteria.and(paramCriteria);
        DataObject dataObjectSelect = SyMUtil.getPersistence().get("ToolsSecurityParams", criteria);
        if (!dataObjectSelect.isEmpty()) {
            Row row = dataObjectSelect.getRow("ToolsSecurityParams");
            pass = (String) row.get("PARAM_VALUE");
        }
        return pass;
    }

    /**
     * Upserts the manufacturer first, then builds the model, memory and manufacturer values keyed
     * by property id for class 20. It inserts or updates the computer's InvComputer row, with
     * class 20 used for the column list and every property lookup.
     */
    public void populateCompInvData(Properties resProps, Long computerResId) throws DataAccessException, SyMException, JSONException {
        toolsLogger.log(Level.INFO, "Adding computer inventory data...");
        InvBulkDataPopulator.getInstance();

        String manufacturerName = resProps.getProperty("MANUFACTURER_NAME");
        populateManufacturerData(manufacturerName);

        ArrayList columnsList = InvDBUtil.getInstance().getInvTableColumnList(20);

        String deviceModel = resProps.getProperty("DEVICE_MODEL_NAME");
        String ramValue = resProps.getProperty("MEMORY");    //Memory is sent in bytes by agent
        toolsLogger.log(Level.INFO, "Device model name : {0}, Memory in bytes : {1}", new Object[]{deviceModel, ramValue});

        JSONObject compInvData = getInvDataJSON(20, deviceModel, ramValue);
        int mfPropId = InvObject.getManufacturerPropertyID(20);
        compInvData.put(String.valueOf(mfPropId), manufacturerName);

        // The existing row decides between update and add, so repeated calls refresh one
        // InvComputer row per computer instead of adding more.
        DataObject invCompDO = DataAccess.get("InvComputer", new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), computerResId, QueryConstants.EQUAL));
        Row invCompRow;
        boolean isUpdate;
        if (invCompDO.isEmpty()) {
            invCompRow = new Row("InvComputer");
            invCompRow.set("COMPUTER_ID", computerResId);
            isUpdate = false;
        } else {
            invCompRow = invCompDO.getFirstRow("InvComputer");
            isUpdate = true;
        }

        invCompRow = InvComputerDataPopulator.createComputerRow(compInvData, columnsList, invCompRow);
        if (isUpdate) {
            invCompDO.updateRow(invCompRow);
            SyMUtil.getPersistence().update(invCompDO);
        } else {
            invCompDO.addRow(invCompRow);
            SyMUtil.getPersistence().add(invCompDO);
        }
    }

    /**
     * Populates manufacturer details in 'InvManufacturer' table
     *
     * @param manufacturerName
     * @throws DataAccessException
     */
    private void populateManufacturerData(String manufacturerName) throws DataAccessException {
        // Upserts an InvManufacturer row by name and refreshes DB_UPDATED_TIME on every call. A
        // null name is only logged and nothing is written.
        if (manufacturerName != null) {
            Criteria mfCri = new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"), (Object) manufacturerName, QueryConstants.EQUAL, false);
            DataObject mfDO = InvManufacturerUtil.getManufacturerDO(mfCri);
            Row mfRow = mfDO.getRow("InvManufacturer");
            boolean isUpdate = true;
            if (mfRow == null) {
                mfRow = new Row("InvManufacturer");
                isUpdate = false;
            }
            mfRow.set("MANUFACTURER_NAME", manufacturerName);
            mfRow.set("DB_UPDATED_TIME", System.currentTimeMillis());
            if (isUpdate) {
                mfDO.updateRow(mfRow);
                SyMUtil.getPersistence().update(mfDO);
            } else {
                mfDO.addRow(mfRow);
                SyMUtil.getPersistence().add(mfDO);
            }
        } else {
            toolsLogger.log(Level.WARNING, "Manufacturer name is null");
        }
    }

    /**
     * Maps the property id of the TOTAL_RAM_MEMORY column to the memory value and that of the
     * MODEL column to the device model, both for the given class.
     */
    private JSONObject getInvDataJSON(int classId, String deviceModel, String ramValue) throws DataAccessException, JSONException {

        Iterator rowIter = getInvTableColumnRecords(classId, new String[]{"TOTAL_RAM_MEMORY", "MODEL"});
        JSONObject compInvDataJson = new JSONObject();

        while (rowIter.hasNext()) {
            Row invTableRow = (Row) rowIter.next();
            int propertyId = (int) (Integer) invTableRow.get("PROPERTY_ID");
            String columnName = (String) invTableRow.get("COLUMN_NAME");
            if (columnName.equals("TOTAL_RAM_MEMORY")) {
                compInvDataJson.put(String.valueOf(propertyId), ramValue);
            } else if (columnName.equals("MODEL")) {
                compInvDataJson.put(String.valueOf(propertyId), deviceModel);
            }
        }
        return compInvDataJson;
    }

    /**
     * Filters the inventory column metadata rows by class id and column names, giving the
     * PROPERTY_ID for each requested column.
     */
    private Iterator getInvTableColumnRecords(int classId, String[] columns) throws DataAccessException {
        DataObject invTableColsDo = InvDBUtil.getInstance().getInvTableColumnDO();
        Criteria classIdCri = new Criteria(Column.getColumn("InvTableColumn", "CLASS_ID"), classId, QueryConstants.EQUAL);
        Criteria colNameCri = new Criteria(Column.getColumn("InvTableColumn", "COLUMN_NAME"), columns, QueryConstants.IN);
        Criteria finalCri = classIdCri.and(colNameCri);
        return invTableColsDo.getRows("InvTableColumn", finalCri);
    }

    /**
     * Builds hardware JSON shaped as {hwClassId: [{nameProp: processor, deviceIdProp: "CPU0",
     * manufacturerProp: manufacturer}]}. The populator gets the computer name, resource id and
     * customer id before the hardware data is populated, and the commit runs last.
     */
    public void populateProcessorData(Properties resProps, Long computerResId) throws SyMException, JSONException {
        toolsLogger.log(Level.INFO, "Adding processor details...");
        String computerName = resProps.getProperty("NAME");
        // CUSTOMER_ID is read with get and cast, so it must have been put into the Properties as a
        // Long; getProperty would return null for a non-string value.
        Long customerId = (Long) resProps.get("CUSTOMER_ID");
        String processorName = resProps.getProperty("PROCESSOR_NAME");
        String manufacturerName = resProps.getProperty("MANUFACTURER_NAME");
        int hwClassId = 3; //CONSTANT FOR PROCESSOR
        int processorNameId = InvObject.getHWNamePropID(hwClassId);
        int processorDeviceID = InvObject.getDeviceIDPropID(hwClassId);
        int propertyId = InvObject.getManufacturerPropertyID(hwClassId);

        JSONObject hwDetailsJSON = new JSONObject();
        hwDetailsJSON.put(String.valueOf(processorNameId), processorName);
        hwDetailsJSON.put(String.valueOf(processorDeviceID), "CPU0");
        hwDetailsJSON.put(String.valueOf(propertyId), manufacturerName);

        JSONArray hwDetailsArr = new JSONArray();
        hwDetailsArr.put(hwDetailsJSON);

        JSONObject mainHwDetailsJSON = new JSONObject();
        mainHwDetailsJSON.put(String.valueOf(hwClassId), hwDetailsArr);

        InventoryBasePopulator inventoryBasePopulator = new InventoryBasePopulator(true);
        inventoryBasePopulator.getInventoryDataPopulator().updateComputerName(computerName);
        inventoryBasePopulator.getInventoryDataPopulator().updateResourceID(computerResId);
        inventoryBasePopulator.getInventoryDataPopulator().updateCustomerID(customerId);

        inventoryBasePopulator.getInventoryHardwareDataPopulator().populateHardwareData(mainHwDetailsJSON, false, false, computerResId);
        inventoryBasePopulator.getInventoryDataPopulator().commitDataObject();
    }

    public boolean isToolsLargeCustomer() {
        return isToolsLargeCustomer;
    }

    /**
     * converting map to row object
     *
     * @param map
     * @param tableName
     * @return
     */
    public Row convertMapToRow(Map<String, String> map, String tableName) {
        // Copies map entries into a new Row of the given table and skips Boolean values. Because
        // of erasure an unchecked map can hold them despite its String type. A null map gives an
        // empty row.
        Row mapAsRow = new Row(tableName);
        if (map == null) {
            return mapAsRow;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Object obj = entry.getValue();
            if (obj instanceof Boolean) {
                continue;
            }
            mapAsRow.set(entry.getKey(), entry.getValue());
        }
        return mapAsRow;
    }

    /**
     * Copies each column of the row into a new map keyed by column name; a null row gives an empty
     * map.
     */
    public Map convertRowToMap(Row row) {
        Map<String, Object> rowAsMap = new HashMap<String, Object>();
        if (row == null) {
            return rowAsMap;
        }
        for (Object column : row.getColumns()) {
            Object columnValue = row.get((String) column);
            rowAsMap.put((String) column, columnValue);
        }
        return rowAsMap;
    }
    /**
     * Wraps the target hash as JSON text in a ConfigCollection and checks it against the
     * technician's scope. Any exception gives false.
     */
    public boolean validateScheduledTargetScope(Map targetHash, Long loginId) {
        boolean targetValid = false;
        try {
            ConfigCollection configCollection = new ConfigCollection();
            configCollection.targetData = new JSONObject(targetHash).toString();
            targetValid = TargetUtil.validateTargetforTechnicianScope(configCollection, loginId);
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, "Exception occurred while validating target scope", ex);
        }
        return targetValid;
        
    }
    
    /**
     * Treats the install as fresh when no DCServerBuildHistory row matches the BUILD_TYPE
     * criterion. The result starts as true, so a query failure also reports a fresh install.
     */
    public  Boolean isBuildFreshlyInstalled(){
        Boolean isFreshInstallation = true;
        String sourceMethod = "isBuildFreshlyInstalled";
        try {
            Criteria criteria = new Criteria(Column.getColumn("DCServerBuildHistory", "BUILD_TYPE"), 1, 5);
            DataObject buildHistoryDO = DataAccess.get("DCServerBuildHistory", criteria);
            Row buildHistoryRow = buildHistoryDO.getRow("DCServerBuildHistory");
            isFreshInstallation = buildHistoryRow == null;
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, "Caught exception while retrieving DCSERVERBUILDHISTORY from DB.", ex);
        }
        return isFreshInstallation;
    }

    /**
     * Replaces everything from the last dot onward with newExtension, which must include its own
     * dot. Example: "video/session01.webm" with ".mp4" gives "video/session01.mp4". A null path or
     * a path without a dot gives "".
     */
    public String renameFilePathExtension(String filePath, String newExtension) {
        String renamedFilePath = "";
        if(filePath == null){
            return renamedFilePath;
        }
        int extensionIndex = filePath.lastIndexOf(".");
        if (extensionIndex == -1) {
            return renamedFilePath;
        }
        renamedFilePath = filePath.substring(0, extensionIndex) + newExtension;
        return renamedFilePath;
    }
    /**
     * Returns IS_AD_DOMAIN of the domain the computer belongs to. No matching row gives false. A
     * null IS_AD_DOMAIN fails while unboxing, and that exception, like any other, also gives
     * false.
     */
    public boolean isDomainComputer(Long resourceId){
        boolean isADDomain = false;
        try {
            DataObject managedDomainDO = getManagedDomainDO(resourceId);
            toolsLogger.log(Level.FINE, "DataObject - Managed Domain : {0}", managedDomainDO);
            Row managedDomainRow = managedDomainDO.getRow("ManagedDomain");
            if (managedDomainRow != null) {
                isADDomain = (Boolean) managedDomainRow.get("IS_AD_DOMAIN");
            }
            toolsLogger.log(Level.INFO, "IS_AD_DOMAIN for the resource {0} is : {1}", new Object[] {resourceId, isADDomain});
            return isADDomain;
        }catch (Exception ex) {
            return false;
        }
    }


    /**
     * Joins Resource to itself as ResourceDomain, matching the computer's DOMAIN_NETBIOS_NAME to
     * the domain resource's NAME. It then joins ManagedDomain on the domain resource's id and
     * filters by the computer's RESOURCE_ID.
     */
    public DataObject getManagedDomainDO(Long resourceId) throws SyMException, DataAccessException, Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "Resource", new String[]{"DOMAIN_NETBIOS_NAME"}, new String[]{"NAME"}, "Resource", "ResourceDomain", Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, "ResourceDomain", "ManagedDomain", Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        DataObject dobj = SyMUtil.getPersistence().get(query);
        return dobj;
    }



}
