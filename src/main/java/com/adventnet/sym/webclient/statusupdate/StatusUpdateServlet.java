/*
 * Receives agent posts over HTTP, reads the whole body as text, and routes it by the actionToCall
 * parameter (and, for numeric codes, the actions parameter) onto one of several named work queues,
 * or acts on it directly. Each queued item carries a file name built from customer, computer,
 * domain and a post time, plus the request's context path, URI, content type and operation value.
 * Machine, domain and file names from the request are checked before use, and a failed check
 * answers 403 and stops. The response body is otherwise "success" or "failed", and after success
 * any AUTH_MODE request attribute is recorded against the resource.
 */
package com.adventnet.sym.webclient.statusupdate;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentAuthDataProcessApi;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.statusupdate.StatusUpdateUtil;
import com.adventnet.sym.server.tools.SystemToolsLogUtil;
import com.adventnet.sym.server.tools.rds.RDSUserRefreshHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.me.dc.integration.mdm.ModernConfigurationHandler;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.tools.common.api.v1.util.RAPAddonUtil;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.GenericServlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Fields hold only the two loggers and the code constants; everything about a single request lives
 * in locals of doPost and the helpers it calls.
 */
public class StatusUpdateServlet extends GenericServlet {

    /**
     * Used only on the tools-log upload paths; every other path logs to the status update logger.
     */
    Logger systemToolsLogger = Logger.getLogger("SystemToolsLogger");
    Logger statusUpdateLogger = Logger.getLogger("StatusUpdateQueueLogger");

    /**
     * Text codes are matched against actionToCall ignoring case; any other value, including the
     * numeric codes, falls through to the final else branch of the dispatch.
     */
    private static final String AGENT_STATUS_UPDATE = "ASU";
    private static final String CONFIG_STATUS_UPDATE = "CSU";
    private static final String USER_LOGON_HISTORY = "ULH";
    private static final String AGENT_SERVICE_CRASH = "ASC";
    private static final String AGENT_SERVICE_STOPPED = "MSS";
    private static final String SYSTEM_TOOLS = "LFU";
    private static final String POWER_REPORT = "POWER";

    /**
     * Reads the body fully before dispatch so each branch gets the same string; any exception from
     * parsing, queuing or file writing is caught below and answered with "failed" rather than an
     * error status.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        String actionToCall = null;
        Reader reader = null;
        PrintWriter printWriter = null;
        String computer = null;
        String domain = null;
        String statusRemarks = "Not Available";
        Long customerId = null;
        try {
            statusUpdateLogger.log(Level.INFO, "Data received from host : " + request.getRemoteHost());
            printWriter = response.getWriter();
            String servletContext = request.getServletContext().getRealPath("");
            String requestURI = SecurityUtil.getNormalizedRequestURI(request);
            String contentType = request.getContentType();
            // The reader is closed in the finally block, even when the request is refused with 403
            // and returns early.
            reader = new SYMClientUtil().getProperEncodedReader(request, reader);
            int read = 0;
            char[] chBuf = new char[500];
            StringBuilder strBuilder = new StringBuilder();
            String resourceId = request.getParameter("ResourceID");

            // Appends in 500-char chunks until read returns -1; an empty body gives an empty
            // string, not null, so the check below turns only on actionToCall.
            while ((read = reader.read(chBuf)) > -1) {
                strBuilder.append(chBuf, 0, read);
            }
            String strXml = strBuilder.toString();
            statusUpdateLogger.log(Level.FINEST, ".... strXml : " + strXml);

            actionToCall = request.getParameter("actionToCall");
            // When actionToCall is missing or empty, the request takes the CSV import branch at
            // the end instead.
            if ((strXml != null) && (actionToCall != null && actionToCall.length() > 0)) {
                computer = request.getParameter("computerName");
                domain = request.getParameter("domainName");
                // Rejected names never reach the file names built below, where computer and domain
                // become parts of qFileName and refreshFileName.
                if ((computer != null && FileUploadUtil.hasVulnerabilityInFileName(computer)) || (domain != null && FileUploadUtil.hasVulnerabilityInFileName(domain))) {
                    statusUpdateLogger.log(Level.WARNING,"statusUpdateServlet :"+ " Going to reject the request: computerName:{0}domainName{1}" , new Object[]{ computer, domain });
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                    return;
                }
                String customerIdStr = request.getParameter("customerId");
                // Without a customerId, non-MSP installs use the default customer and MSP installs
                // leave customerId null. A present but non-numeric value makes parseLong throw,
                // which ends in "failed".
                if (customerIdStr == null) {
                    statusUpdateLogger.log(Level.INFO, "CustomerId received is NULL !! Hence appending default customerId. ");
                    CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
                    if (!customerInfoUtil.isMSP()) {
                        customerId = customerInfoUtil.getDefaultCustomer();
                        statusUpdateLogger.log(Level.INFO, "Default customer Id is : " + customerId);
                    } else {
                        statusUpdateLogger.log(Level.INFO, "This is DC MSP installation. Hence Customer ID is not added to the file name!!!");
                    }
                } else {
                    customerId = Long.parseLong(customerIdStr);
                }

                String actionStr = request.getParameter("actions");

                statusUpdateLogger.log(Level.INFO, "Data received for CUSTOMER : " + customerId);
                statusUpdateLogger.log(Level.INFO, "Data received from COMPUTER : " + computer);
                statusUpdateLogger.log(Level.INFO, "Data received from DOMAIN : " + domain);
                statusUpdateLogger.log(Level.INFO, "Data received Time : " + new Date(System.currentTimeMillis()));

                // Example: customer 1, computer PC1, domain CORP and post time 1000 give qFileName
                // 1-PC1-CORP-1000.txt and refreshFileName 1-PC1-CORP.txt; the refresh name has no
                // time part, so every refresh from that machine uses the same name and is queued
                // with overwriteFile true.
                long postTime = StatusUpdateUtil.getInstance().getCurrentTime();
                String qFileName = (customerId + "-" + computer + "-" + domain + "-" + postTime) + ".txt";
                String refreshFileName = (customerId + "-" + computer + "-" + domain) + ".txt";

                if (actionToCall.equalsIgnoreCase(CONFIG_STATUS_UPDATE)) {
                    // Each branch fills in a default content type only when the request sent none:
                    // XML for most data, JSON for power reports and tracking data.
                    contentType = (contentType == null) ? "application/xml" : contentType;
                    addConfigDataToQueue(qFileName, postTime, strXml, 1, servletContext, requestURI, contentType, actionToCall);

                } else if (actionToCall.equalsIgnoreCase(AGENT_STATUS_UPDATE)) {
                    contentType = (contentType == null) ? "application/xml" : contentType;
                    // REFRESH anywhere in actions sends the same body to both the agent refresh
                    // queue and the power queue as type 6; otherwise it is plain agent status of
                    // type 2.
                    if ((actionStr != null) && (actionStr.indexOf("REFRESH") != -1)) {
                        addAgentRefreshDataToQueue(refreshFileName, postTime, strXml, true, servletContext, requestURI, contentType, actionToCall);
                        addPowerDataToQueue(refreshFileName, postTime, strXml, 6, true, servletContext, requestURI, contentType, actionToCall);
                    } else {
                        // A non-refresh ASU post uses the time-stamped qFileName, so each post
                        // gets its own item name.
                        StatusUpdateUtil.getInstance().addAgentStatusDataToQueue(qFileName, postTime, strXml, 2, servletContext, requestURI, contentType, actionToCall);
                    }
                } else if (actionToCall.equalsIgnoreCase(USER_LOGON_HISTORY)) {
                    contentType = (contentType == null) ? "application/xml" : contentType;
                    addUserLogonDataToQueue(qFileName, postTime, strXml, servletContext, requestURI, contentType, actionToCall);
                } else if (actionToCall.equalsIgnoreCase(AGENT_SERVICE_CRASH)) {
                    statusUpdateLogger.log(Level.INFO, "Agent Service is Crash.");
                } else if (actionToCall.equalsIgnoreCase(AGENT_SERVICE_STOPPED)) {
                    statusUpdateLogger.log(Level.INFO, "Agent Service is Stopped Manually.");
                } else if (actionToCall.equalsIgnoreCase(SYSTEM_TOOLS)) {
                    contentType = (contentType == null) ? "application/xml" : contentType;
                    try {
                        String fileName = request.getParameter("fileName");
                        String applicationName = request.getParameter("applicationName");
                        String computerName = request.getParameter("computerName");
                        // Stricter than the first check: customerId must be numeric, so a missing
                        // one is refused, and fileName is checked against the log extension unless
                        // it is blank or "--".
                        if (!StringUtils.isNumeric(request.getParameter("customerId")) || (fileName != null && !fileName.trim().equals("") && !fileName.trim().equals("--") && FileUploadUtil.hasVulnerabilityInFileName(fileName,"log")) || (applicationName != null && FileUploadUtil.hasVulnerabilityInFileName(applicationName))
                                || (computerName != null && FileUploadUtil.hasVulnerabilityInFileName(computerName))) {
                            systemToolsLogger.log(Level.WARNING,"StatusUpdateServlet :"+ " Going to reject the file upload {0}, application name{1}" , new Object[]{ fileName, applicationName });
                            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                            return;
                        }
                        // Any exception here is logged to the tools log and rethrown so the outer
                        // catch still answers "failed".
                        String toolsParams = constructSystemToolsData(request, response, strXml);
                        addConfigDataToQueue(qFileName, postTime, toolsParams, 5, servletContext, requestURI, contentType, actionToCall);
                    } catch (Exception e) {
                        systemToolsLogger.log(Level.WARNING, "Exception Occured:", e);
                        throw e;
                    }

                } else if (actionToCall.equalsIgnoreCase(POWER_REPORT)) {
                    contentType = (contentType == null) ? "application/json" : contentType;
                    addPowerDataToQueue(qFileName, postTime, strXml, 3, false, servletContext, requestURI, contentType, actionToCall);
                } else {
                    // A missing or empty actions parameter leaves action at 0; a non-numeric one
                    // throws and ends in "failed".
                    int action = 0;
                    if (actionStr != null && !actionStr.equals("")) {
                        action = Integer.parseInt(actionStr);
                    }
                    // Codes 1 and 8 are both agent status updates. Example: actionToCall 1 with
                    // actions 22 maps to type 18, which also forces JSON whatever content type the
                    // request sent.
                    boolean isStatusUpdate = String.valueOf(1).equalsIgnoreCase(actionToCall) || String.valueOf(8).equalsIgnoreCase(actionToCall);
                    if (isStatusUpdate) {
                        int queueDataType = getAgentQueueDataTypeForAction(action);
                        contentType = (contentType == null) ? "application/xml" : contentType;
                        // Type 18 comes only from action 22, and its data is always labelled JSON.
                        if (queueDataType == 18) {
                            contentType = "application/json";
                        }
                        StatusUpdateUtil.getInstance().addAgentStatusDataToQueue(qFileName, postTime, strXml, queueDataType, servletContext, requestURI, contentType, actionToCall);
                    } else if (String.valueOf(2).equalsIgnoreCase(actionToCall)) {
                        contentType = (contentType == null) ? "application/xml" : contentType;
                        addAgentRefreshDataToQueue(refreshFileName, postTime, strXml, true, servletContext, requestURI, contentType, actionToCall);
                    } else if (String.valueOf(3).equalsIgnoreCase(actionToCall)) {
                        if (action == 1) {
                            contentType = (contentType == null) ? "application/xml" : contentType;
                            addConfigDataToQueue(qFileName, postTime, strXml, 1, servletContext, requestURI, contentType, actionToCall);
                        } else if (action == 2) {					/*Collecting Log Files from Agent*/
                            String fileName = request.getParameter("fileName");
                            String applicationName = request.getParameter("applicationName");
                            String computerName = request.getParameter("computerName");
                            // Same checks as the LFU path.
                            if (!StringUtils.isNumeric(request.getParameter("customerId")) || (fileName != null && !fileName.trim().equals("") && !fileName.trim().equals("--") && FileUploadUtil.hasVulnerabilityInFileName(fileName,"log")) || 
                            	(applicationName != null && FileUploadUtil.hasVulnerabilityInFileName(applicationName)) || (computerName != null && FileUploadUtil.hasVulnerabilityInFileName(computerName)))	{
                                systemToolsLogger.log(Level.WARNING,"StatusUpdateServlet :"+ " Going to reject the file upload {0}, application name{1}" , new Object[]{ fileName, applicationName });
                                response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                                return;
                            }
                            /*If addon is applicable but its status is 0, block the collection */
                            CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
                            if (customerInfoUtil.isPMPOrPatchEdition()
                                    && RAPAddonUtil.getInstance().isRAPAddonApplicable()
                                    && RAPAddonUtil.getInstance().getAddonStatus() == 0) {
                                response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                                return;
                            }
                            // This call repeats the name checks and may write the body to disk
                            // before the returned parameter string is queued as type 5.
                            String toolsParams = constructSystemToolsData(request, response, strXml);
                            addConfigDataToQueue(qFileName, postTime, toolsParams, 5, servletContext, requestURI, contentType, actionToCall);
                        } else if (action == 25) {
                            contentType = (contentType == null) ? "application/xml" : contentType;
                            addConfigDataToPatchQueue(qFileName, postTime, strXml, 25, resourceId, servletContext, requestURI, contentType, actionToCall);
                        } else if (action == 26) {
                            contentType = (contentType == null) ? "application/xml" : contentType;
                            addConfigDataToPatchQueue(qFileName, postTime, strXml, 26, resourceId, servletContext, requestURI, contentType, actionToCall);
                        } else if (action == 13) {
                            contentType = (contentType == null) ? "application/xml" : contentType;
                            addConfigDataToPatchQueue(qFileName, postTime, strXml, 14, resourceId, servletContext, requestURI, contentType, actionToCall);
                        } else if (action == 16) {
                            contentType = (contentType == null) ? "application/xml" : contentType;
                            addConfigDataToPatchQueue(qFileName, postTime, strXml, 21, resourceId, servletContext, requestURI, contentType, actionToCall);
                        } else if (action == 14) {
                            contentType = (contentType == null) ? "application/xml" : contentType;
                            addConfigDataToPatchQueue(qFileName, postTime, strXml, 15, resourceId, servletContext, requestURI, contentType, actionToCall);
                        } else if (action == 21) {
                            contentType = (contentType == null) ? "application/xml" : contentType;
                            addConfigDataToPatchQueue(qFileName, postTime, strXml, 16, resourceId, servletContext, requestURI, contentType, actionToCall);
                        } else if (action == 15) {
                            contentType = (contentType == null) ? "application/xml" : contentType;
                            addConfigDataToQueue(qFileName, postTime, strXml, 20, servletContext, requestURI, contentType, actionToCall);
                        } else if (action == 51) {
                            // The body must be XML convertible to a DataObject; the AgentParams
                            // row whose PARAM_NAME is COLLECTION_ID supplies the collection id.
                            // With no such row nothing happens; a missing or non-numeric
                            // ResourceID throws and ends in "failed".
                            DataObject dataObject = SyMUtil.convertXMLToDO(strXml.getBytes("UTF-8"));
                            Row row = dataObject.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "COLLECTION_ID", QueryConstants.EQUAL));
                            if (row != null) {
                                List<Long> resList = new ArrayList<Long>();
                                resList.add(Long.parseLong(resourceId));
                                ModernConfigurationHandler.getInstance().associateModernCollectionToResource(resList, Long.parseLong((String) row.get("PARAM_VALUE")), customerId, 1);// NO I18N
                            }
                        } else if (action == 53) {
                            // Same as action 51 except that the last argument passed to the
                            // association call is 2 instead of 1.
                            DataObject dataObject = SyMUtil.convertXMLToDO(strXml.getBytes("UTF-8"));
                            Row row = dataObject.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "COLLECTION_ID", QueryConstants.EQUAL));
                            if (row != null) {
                                List<Long> resList = new ArrayList<Long>();
                                resList.add(Long.parseLong(resourceId));
                                ModernConfigurationHandler.getInstance().associateModernCollectionToResource(resList, Long.parseLong((String) row.get("PARAM_VALUE")), customerId, 2);// NO I18N
                            }
                        }

                    }else if (String.valueOf(4).equalsIgnoreCase(actionToCall)) {
                        contentType = (contentType == null) ? "application/xml" : contentType;
                        addUserLogonDataToQueue(qFileName, postTime, strXml, servletContext, requestURI, contentType, actionToCall);
                    } else if (String.valueOf(5).equalsIgnoreCase(actionToCall)) {
                        // Code 5 carries power data: action 3 is queued per post under qFileName,
                        // 4 as type 6 under refreshFileName with overwrite, and 35 as type 39
                        // under refreshFileName without overwrite.
                        if (action == 3) {
                            contentType = (contentType == null) ? "application/json" : contentType;
                            addPowerDataToQueue(qFileName, postTime, strXml, 3, false, servletContext, requestURI, contentType, actionStr);
                        } else if (action == 4) {
                            contentType = (contentType == null) ? "application/xml" : contentType;
                            addPowerDataToQueue(refreshFileName, postTime, strXml, 6, true, servletContext, requestURI, contentType, actionToCall);
                        } else if (action == 35) {
                            contentType = (contentType == null) ? "application/xml" : contentType;
                            addPowerDataToQueue(refreshFileName, postTime, strXml, 39, false, servletContext, requestURI, contentType, actionToCall);
                        }
                    } else if (action == 20 && (actionToCall.equalsIgnoreCase(String.valueOf(6)))) {
                        RDSUserRefreshHandler.getInstance().addOrUpdateRDSUserLoginCache(strXml);
                    } else if (String.valueOf(7).equalsIgnoreCase(actionToCall)) {
                    	contentType = (contentType == null) ? "application/json" : contentType;
                    	statusUpdateLogger.log(Level.FINEST, "Agent ME Tracking Data received for Resource ID : "+resourceId);
						StatusUpdateUtil.getInstance().addAgentStatusDataToQueue(qFileName, postTime, strXml, 39, servletContext, requestURI, contentType, actionToCall);
					} else {
						statusRemarks = "The request received for status update is not valid !!!! "+actionToCall+"from resource "+computer;
                    }
                }
            } else {
                // Without actionToCall the request can only import a MAC address CSV, and only
                // when importCSV is "true" and the file name passes the check; append is false
                // when absent, since Boolean.valueOf(null) is false.
                String importcsv = request.getParameter("importCSV");
                String fileName = request.getParameter("fileName");
                String appendCSV = request.getParameter("append");
                if (importcsv != null && importcsv.equalsIgnoreCase("true") && !FileUploadUtil.hasVulnerabilityInFileName(fileName)) {
                    SoMUtil.getInstance().uploadMacAddressCSV(fileName, Boolean.valueOf(appendCSV));
                }
            }
            // Written only after dispatch returns normally, unknown codes included; auth data is
            // recorded afterwards and its failures never change this answer.
            printWriter.write("success");
            addAgentAuthData(resourceId, request);
        } catch (Exception e) {
            statusUpdateLogger.log(Level.WARNING, "Exception occured while getting status update data and moving it to queue ", e);
            // The agent sees "failed" with a normal status; the exception detail stays in the log.
            printWriter.write("failed");
        } finally {
            // Closes the reader whether the request succeeded, failed or was refused; a failure to
            // close is only logged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    statusUpdateLogger.log(Level.WARNING, "Exception occured while closing the reader : ", ex);
                }
            }
        }
    }

    /**
     * Every request, whatever its HTTP method, goes through doPost; the casts require HTTP request
     * and response objects.
     */
    public void service(ServletRequest req, ServletResponse res) {
        doPost((HttpServletRequest) req, (HttpServletResponse) res);
    }

    /**
     * To construct the params to further addition into the queue after creating
     * corresponding log files.
     */
    private String constructSystemToolsData(HttpServletRequest request, HttpServletResponse response, String strXml) throws Exception {
        // Every field comes from the request parameters, not the body; the body is used only as
        // the log file content.
        String computerName = request.getParameter("computerName");
        String domainName = request.getParameter("domainName");
        String status = request.getParameter("status");
        String remarks = request.getParameter("remarks");
        String configDataID = request.getParameter("configDataID");
        String applicationName = request.getParameter("applicationName");
        String fileName = request.getParameter("fileName");
        String isValidLogFile = request.getParameter("logFileValid");
        String schedulerStartTime = request.getParameter("schedulerStartTime");
        String toolStartTime = request.getParameter("toolStartTime");
        String toolEndTime = request.getParameter("toolEndTime");
        String customerId = request.getParameter("customerId");
        String osPlatform = request.getParameter("osPlatform");
        // These names become path segments below, so each is checked again here, and any hit
        // throws instead of answering 403.
        if ((domainName != null && FileUploadUtil.hasVulnerabilityInFileName(domainName)) || (computerName != null && FileUploadUtil.hasVulnerabilityInFileName(computerName)) || (applicationName != null && FileUploadUtil.hasVulnerabilityInFileName(applicationName)) || (fileName != null && FileUploadUtil.hasVulnerabilityInFileName(fileName))) {
            systemToolsLogger.log(Level.SEVERE, " Vulnerable string present among the following, domainName: {0}, computername: {1},applicationName: {2}, fileName: {3}",new Object []{domainName, computerName, applicationName, fileName });
            throw new Exception("Vulnerable String present while forming filepath");
        }
        // osPlatform may be absent, but when present it must be all digits.
        if (osPlatform != null && !StringUtils.isNumeric(osPlatform)) {
            systemToolsLogger.log(Level.SEVERE, " Vulnerable string present Os platform: {0}",new Object []{osPlatform});
            throw new Exception("Vulnerable String present while forming filepath");
        }
        String fs = File.separator;
        // configDataID and customerId must be numeric; new Long throws on null or other text, and
        // the exception propagates to doPost. A null collection id skips the file write below.
        Long collectionID = ConfigUtil.getCollectionId(new Long(configDataID));
        // Example: customerId 1, collection 5, computer PC1, application App and file a.log give
        // dbFilePath server-data/1/Tools_Log/5/PC1/App/a.log, while logFilePath starts from the
        // directory SystemToolsLogUtil returns and uses the platform separator.
        String logFilePath = SystemToolsLogUtil.getToolsLogDirectory(new Long(customerId)) + fs + collectionID + fs + computerName + fs + applicationName;
        String dbFilePath = "server-data/" + customerId + "/Tools_Log/" + collectionID + "/" + computerName + "/" + applicationName + "/" + fileName;
        String fileWithPathName = logFilePath + fs + fileName;
        systemToolsLogger.log(Level.INFO, "CUSTOMERID: " + customerId + " COMPUTERNAME:" + computerName + "DOMAINNAME:" + domainName + "STATUS:" + status + "REMARKS:" + remarks + "CONFIGDATAID:" + configDataID + "APPLNAME:" + applicationName + "FILENAME:" + fileName + "ISVALID:" + isValidLogFile + "SCHED_ST_TIME:" + schedulerStartTime + "TOOLSTARTTIME:" + toolStartTime + "TOOLENDTIME:" + toolEndTime);
        // The result is semicolon-separated key=value pairs in a fixed order; absent parameters
        // appear as the text null.
        String toolsParams = new StringBuilder().append("machineName=").append(computerName).append(";domainName=").append(domainName).append(";status=").append(status).append(";remarks=").append(remarks).append(";configDataID=").append(configDataID).append(";schedulerStartTime=").append(schedulerStartTime).append(";toolStartTime=").append(toolStartTime).append(";toolEndTime=").append(toolEndTime).append(";customerId=").append(customerId).append(";").append("OS_PLATFORM").append("=").append(osPlatform).toString();
        // The file is written only when the agent sent no logFileValid parameter and a collection
        // exists, and only then is logFilePath appended, so whatever reads these parameters must
        // allow for its absence.
        if (null == isValidLogFile && collectionID != null) {
            if (!ApiFactory.getFileAccessAPI().isFileExists(logFilePath)) {
                ApiFactory.getFileAccessAPI().createDirectory(logFilePath);
            }
            byte[] data = strXml.getBytes();
            ApiFactory.getFileAccessAPI().writeFile(fileWithPathName, data);
            toolsParams = toolsParams + ";logFilePath=" + dbFilePath;
        }
        return toolsParams;
    }

    /**
     * Builds one item for the config-status-data queue; the types used in this servlet are 1 for
     * configuration status, 5 for tools-log parameters and 20 for action 15.
     */
    private void addConfigDataToQueue(String qFileName, long postTime, String qData, int qDataType, String servletContext, String requestURI, String contentType, String operationValue) throws Exception {
        statusUpdateLogger.log(Level.INFO, "Configuration status update is received and going to add to the queue.");
        statusUpdateLogger.log(Level.INFO, "Configuration status update Data Type :" + qDataType);
        DCQueue queue = DCQueueHandler.getQueue("config-status-data");
        DCQueueData queueData = new DCQueueData();
        queueData.fileName = qFileName;
        // isAgentQueue is set on every item this servlet queues; the context path, URI, content
        // type and operation value travel with the data.
        queueData.isAgentQueue=true;
        queueData.servletContextPath=servletContext;
        queueData.requestURI=requestURI;
        queueData.contentType=contentType;
        queueData.operationValue=operationValue;
        queueData.postTime = postTime;
        queueData.queueData = qData;
        queueData.queueDataType = qDataType;
        queue.addToQueue(queueData);

    }
    
    /**
     * Same as the config queue but on patch-data, with resourceId attached as REFERENCE_ID for
     * priority when given.
     */
    private void addConfigDataToPatchQueue(String qFileName, long postTime, String qData, int qDataType, String resourceId, String servletContext, String requestURI, String contentType, String operationValue) throws Exception {
        statusUpdateLogger.log(Level.INFO, "Patch Configuration status update is received and going to add to the queue.");
        statusUpdateLogger.log(Level.INFO, "Patch Configuration status update Data Type :" + qDataType);
        DCQueue queue = DCQueueHandler.getQueue("patch-data");
        DCQueueData queueData = new DCQueueData();
        queueData.fileName = qFileName;
        queueData.postTime = postTime;
        queueData.queueData = qData;
        queueData.isAgentQueue=true;
        queueData.servletContextPath=servletContext;
        queueData.requestURI=requestURI;
        queueData.contentType=contentType;
        queueData.operationValue=operationValue;
        queueData.queueDataType = qDataType;
        if(resourceId!=null && !resourceId.equals("")) {
            // Long.decode also accepts hex and octal prefixes; other text throws back to doPost.
            Long resourceID = Long.decode(resourceId);
            if (resourceID != null) {
                Map <String , Object> priorityTableMapping = new Hashtable<String , Object>();
                priorityTableMapping.put("REFERENCE_ID", resourceID);
                queueData.priorityQRefTableData = priorityTableMapping;
            }
        }

        queue.addToQueue(queueData);

    }
    

    /**
     * Sets no queueDataType, unlike the typed queues; both callers here pass overwriteFile true.
     */
    private void addAgentRefreshDataToQueue(String qFileName, long postTime, String qData, boolean overwriteFile, String servletContext, String requestURI, String contentType, String operationValue) throws Exception {
        statusUpdateLogger.log(Level.INFO, "Agent Refresh status update is received and going to add to the queue.");
        DCQueue queue = DCQueueHandler.getQueue("agent-refresh-data");
        DCQueueData queueData = new DCQueueData();
        queueData.fileName = qFileName;
        queueData.postTime = postTime;
        queueData.queueData = qData;
        queueData.overwriteFile = overwriteFile;
        queueData.isAgentQueue=true;
        queueData.servletContextPath=servletContext;
        queueData.requestURI=requestURI;
        queueData.contentType=contentType;
        queueData.operationValue=operationValue;
        queue.addToQueue(queueData);
    }
    
    /**
     * Items from the ASU refresh and code 5 action 4 use type 6 with overwrite; types 3 and 39 are
     * queued without it.
     */
    private void addPowerDataToQueue(String qFileName, long postTime, String qData, int qDataType, boolean overwriteFile, String servletContext, String requestURI, String contentType, String operationValue) throws Exception {
        statusUpdateLogger.log(Level.INFO, "Power Report status update is received and going to add to the queue.");
        statusUpdateLogger.log(Level.INFO, "Power Report status update Data Type :" + qDataType);
        DCQueue powerQ = DCQueueHandler.getQueue("power-data");
        DCQueueData powerQData = new DCQueueData();
        powerQData.fileName = qFileName;
        powerQData.postTime = postTime;
        powerQData.queueData = qData;
        powerQData.queueDataType = qDataType;
        powerQData.overwriteFile = overwriteFile;
        powerQData.isAgentQueue=true;
        powerQData.servletContextPath=servletContext;
        powerQData.requestURI=requestURI;
        powerQData.contentType=contentType;
        powerQData.operationValue=operationValue;
        powerQ.addToQueue(powerQData);
    }

    /**
     * Shared by the ULH text code and numeric code 4; like the refresh queue it sets no
     * queueDataType.
     */
    private void addUserLogonDataToQueue(String qFileName, long postTime, String qData, String servletContext, String requestURI, String contentType, String operationValue) throws Exception {
        statusUpdateLogger.log(Level.INFO, "User Logon status update is received and going to add to the queue.");
        DCQueue queue = DCQueueHandler.getQueue("user-logon-data");
        DCQueueData queueData = new DCQueueData();
        queueData.fileName = qFileName;
        queueData.postTime = postTime;
        queueData.queueData = qData;
        queueData.isAgentQueue=true;
        queueData.servletContextPath=servletContext;
        queueData.requestURI=requestURI;
        queueData.contentType=contentType;
        queueData.operationValue=operationValue;
        queue.addToQueue(queueData);
    }

    /**
     * Maps a status action to a queue type, defaulting to 2 for any action not listed, including 0
     * when actions was absent. Actions 6 to 12 shift up by one (6 gives 7), 17 to 19 add five (18
     * gives 23), 22 gives 18, and 36 and 37 give 301 and 302.
     */
    private int getAgentQueueDataTypeForAction(int action) throws Exception {
        statusUpdateLogger.log(Level.FINEST, "action :" + action);

        int queueDataType = 2;

        switch (action) {
            case 6: {
                queueDataType = 7;
                break;
            }
            case 7: {
                queueDataType = 8;
                break;
            }
            case 8: {
                queueDataType = 9;
                break;
            }
            case 9: {
                queueDataType = 10;
                break;
            }
            case 10: {
                queueDataType = 11;
                break;
            }
            case 11: {
                queueDataType = 12;
                break;
            }
            case 12: {
                queueDataType = 13;
                break;
            }
            case 17: {
                queueDataType = 22;
                break;
            }
            case 18: {
                queueDataType = 23;
                break;
            }
            case 19: {
                queueDataType = 24;
                break;
            }
            case 22: {
                queueDataType = 18;
                break;
            }
            case 36: {
                queueDataType = 301;
                break;
            }
            case 37: {
                queueDataType = 302;
                break;
            }

        }
        statusUpdateLogger.log(Level.FINEST, "Data Type :" + queueDataType);
        return queueDataType;
    }
  
    /**
     * Runs only after "success" is written. The cast unboxes AUTH_MODE, so it must be an Integer;
     * any other type, a non-numeric resourceId or a failure in the API is caught and logged at
     * INFO, never reported to the agent.
     */
    private void addAgentAuthData(String resourceId, HttpServletRequest request) {
        try {
            Object authModeAttr = request.getAttribute("AUTH_MODE");
            if (authModeAttr != null && (resourceId != null && !resourceId.isEmpty())) {
                int authMode = (int) authModeAttr;
                AgentAuthDataProcessApi agentAuthDataProcessApi = DCApiFactoryProvider.getAgentAuthDataProcessApi();
                // When the factory returns no API, auth data is not recorded.
                if (agentAuthDataProcessApi != null) {
                    agentAuthDataProcessApi.addOrUpdateAuthInfo(Long.parseLong(resourceId), authMode);
                }
            }
        } catch (Exception e) {
            statusUpdateLogger.log(Level.INFO, "Exception while processing agent auth info: ", e);
        }
    }
    
}
