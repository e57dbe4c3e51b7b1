package com.me.dc.tools.systemmanager.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.liveconnect.ComputerDetails;
import com.adventnet.sym.server.toolsgateway.registry.RRSession;
import com.adventnet.sym.server.toolsgateway.systemmanager.SMSession;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.tools.factory.SystemManagerInterface;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

/**
 * The System Manager console of a standalone server (ToolsFactoryConstants.SYS_MGR_STANDALONE_SERVICE):
 * opening a session with a computer (held by the tools gateway for the System Manager and the
 * remote registry, so that only its technician acts on it), the computer's details, the export
 * settings of its data (SystemManagerExportSettings) and the banners a user closed. The console
 * page itself (showSystemManager) and getIsDomainComputer keep the interface's INVALID_IMPL_CALL.
 */
public class SystemManagerService implements SystemManagerInterface {
    private static Logger logger = Logger.getLogger("SystemManagerLogger");
    /** Session ids are numbers, as the registry values of a session are kept by it. */
    private static final AtomicLong SESSION_IDS = new AtomicLong(System.currentTimeMillis());

    @Override
    public Map initiateSystemManager(Map smParamsMap) throws DCAPIException {
        DCUser dcUser = (DCUser) smParamsMap.get("dcUser");
        String sessionID = String.valueOf(SESSION_IDS.incrementAndGet());
        GatewaySessionManager.getInstance().addSessionObject(2, sessionID, new SMSession(dcUser.getName()));
        GatewaySessionManager.getInstance().addSessionObject(9, sessionID, new RRSession(dcUser.getName()));
        boolean isHttpsMode = Boolean.TRUE.equals(smParamsMap.get("isHttpsMode"));
        ToolsCommonUtil toolsCommonUtil = ToolsCommonUtil.getInstance();
        Map<String, Object> session = new HashMap<String, Object>();
        session.put("sessionID", sessionID);
        session.put("resourceID", smParamsMap.get("resourceID"));
        session.put("initiatedTool", smParamsMap.get("initiatedTool"));
        session.put("isPowerShell", smParamsMap.get("isPowerShell"));
        session.put("gatewayPort", isHttpsMode ? toolsCommonUtil.getGatewaySecurePort() : toolsCommonUtil.getGatewayInsecurePort());
        logger.log(Level.INFO, "System Manager session {0} opened by {1} for {2}", new Object[]{sessionID, dcUser.getName(), smParamsMap.get("resourceID")});
        return session;
    }

    @Override
    public Map getComputerDetails(String resourceID) throws DCAPIException {
        ComputerDetails computer = new ComputerDetails(Long.valueOf(resourceID));
        if (computer.getComputerName() == null) {
            throw new DCAPIException(Response.Status.NOT_FOUND, DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "dc.rest.api_customField_not_found");
        }
        Map<String, Object> details = new HashMap<String, Object>();
        details.put("resourceID", Long.valueOf(resourceID));
        details.put("computerName", computer.getComputerName());
        details.put("domainName", computer.getDomainName());
        details.put("ipAddress", computer.getIPAddress());
        details.put("loggedOnUsers", computer.getLoggedOnUsers());
        details.put("osName", computer.getOSName());
        return details;
    }

    /**
     * The customer's export settings of System Manager data: how many days and how much (in GB)
     * export history is kept, who gets the exported files by mail and whether mail goes out.
     */
    @Override
    public Map showExportDetails(Boolean isAdmin, Long cusID) throws DCAPIException {
        Map<String, Object> settings = new HashMap<String, Object>();
        try {
            Row row = DataAccess.get("SystemManagerExportSettings", exportSettingsOf(cusID)).getRow("SystemManagerExportSettings");
            settings.put("historyMaxDays", row == null ? null : row.get("HISTORY_MAX_DAYS"));
            settings.put("historyMaxSize", row == null ? null : row.get("HISTORY_MAX_SIZE"));
            settings.put("recipientAddress", row == null ? null : row.get("RECEIVER_MAIL"));
            settings.put("isNotifyEnabled", row != null && Integer.valueOf(1).equals(row.get("IS_NOTIFY_MAIL")));
            settings.put("isEditable", Boolean.TRUE.equals(isAdmin));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the export settings of customer " + cusID, e);
            throw new DCAPIException(e, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        return settings;
    }

    /** Saves the export settings sent (historyMaxDays, historyMaxSize, recipientAddress, isNotifyEnabled) for "customerId". */
    @Override
    public boolean saveExportSettings(Map smParamsMap, HttpServletRequest servletRequest) throws DCAPIException {
        Long cusID = (Long) smParamsMap.get("customerId");
        try {
            DataObject settingsDO = DataAccess.get("SystemManagerExportSettings", exportSettingsOf(cusID));
            Row row = settingsDO.getRow("SystemManagerExportSettings");
            boolean isNew = row == null;
            if (isNew) {
                row = new Row("SystemManagerExportSettings");
                row.set("CUSTOMER_ID", cusID);
            }
            row.set("HISTORY_MAX_DAYS", Integer.valueOf(String.valueOf(smParamsMap.get("historyMaxDays"))));
            row.set("HISTORY_MAX_SIZE", Integer.valueOf(String.valueOf(smParamsMap.get("historyMaxSize"))));
            if (smParamsMap.containsKey("recipientAddress")) {
                row.set("RECEIVER_MAIL", smParamsMap.get("recipientAddress"));
            }
            if (smParamsMap.containsKey("isNotifyEnabled")) {
                row.set("IS_NOTIFY_MAIL", Boolean.parseBoolean(String.valueOf(smParamsMap.get("isNotifyEnabled"))) ? 1 : 0);
            }
            if (isNew) {
                settingsDO.addRow(row);
                DataAccess.add(settingsDO);
            } else {
                settingsDO.updateRow(row);
                DataAccess.update(settingsDO);
            }
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while saving the export settings of customer " + cusID, e);
            return false;
        }
    }

    private static Criteria exportSettingsOf(Long cusID) {
        return new Criteria(Column.getColumn("SystemManagerExportSettings", "CUSTOMER_ID"), cusID, QueryConstants.EQUAL);
    }

    /** The banner stays closed for the technician (ToolsTechParams, as the tools pages read it, set to "false"). */
    @Override
    public void closeBannnerMsg(Long loginID, String paramName) throws DCAPIException {
        ToolsCommonUtil.getInstance().setToolsTechParam(loginID, paramName, "false");
    }
}
