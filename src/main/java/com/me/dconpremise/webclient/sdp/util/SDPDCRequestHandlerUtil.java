/*
 * Serves the help desk's requests to create configurations on this server and writes the XML
 * answers. isValidLicenseForCreateConfig gates the request. persistAndDeployConfig gathers the
 * request's values into Properties and hands them to ConfigRequestHandler. addCallBackURL and
 * sendSuccessResponse then read collectionId from the properties it returned, so they must follow
 * it and must not be given its failure result. Every answer, success or failure, goes through
 * sendStatus, which builds one small XML document and writes it to the response. The shared
 * instance keeps no per-request state.
 */
package com.me.dconpremise.webclient.sdp.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.mesolutions.util.DCGeneralUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The configurations the help desk creates on this server: made and deployed from the request's
 * values, the help desk's callback URL kept for the status notifications
 * (SDPCollectionToCallbackUrl), and the XML answers.
 */
public class SDPDCRequestHandlerUtil {

    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static SDPDCRequestHandlerUtil instance = null;

    /**
     * Lazily creates the one shared instance; synchronized so that two first callers cannot each
     * build their own.
     */
    public static synchronized SDPDCRequestHandlerUtil getInstance() {
        if (instance == null) {
            instance = new SDPDCRequestHandlerUtil();
        }
        return instance;
    }

    /** Configurations come from the help desk only under a licence that is not the free one and has not run out. */
    public boolean isValidLicenseForCreateConfig() {
        if (LicenseProvider.getGeneralLicenseAPI().isFreeLicense()) {
            return false;
        }
        // An evaluation licence passes while its remaining days are zero or more: 0 days left
        // passes and -1 fails. Any other licence that is not free passes.
        if (LicenseProvider.getGeneralLicenseAPI().isEvaluationLicense()) {
            return LicenseProvider.getInstance().getEvaluationDays() >= 0;
        }
        return true;
    }

    /**
     * Creates and deploys the configuration the request describes (its parameters, the type in the
     * includeType attribute, the customer by accountName) as the help desk's system user. The
     * result holds the collectionId, or errorcode after the error answer has been sent.
     */
    public Properties persistAndDeployConfig(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Properties props = new Properties();
        Enumeration<String> names = request.getParameterNames();
        while (names != null && names.hasMoreElements()) {
            String name = names.nextElement();
            props.put(name, request.getParameter(name));
        }
        // This is put after the parameter loop, so the attribute overrides a request parameter
        // that is also named configType.
        if (request.getAttribute("includeType") != null) {
            props.put("configType", request.getAttribute("includeType"));
        }
        try {
            String accountName = request.getParameter("accountName");
            // A named account selects that customer; without one the current customer id is used,
            // and none is put when that is null. Properties rejects null values, so a lookup that
            // returns null for the account name throws and takes the failure path.
            if (accountName != null) {
                props.put("customerId", CustomerInfoUtil.getInstance().getCustomerId(accountName));
            } else if (CustomerInfoUtil.getInstance().getCustomerId() != null) {
                props.put("customerId", CustomerInfoUtil.getInstance().getCustomerId());
            }
            props.put("userName", "SDP-SYSTEM-USER");
            Long userID = DMUserHandler.getUserID("SDP-SYSTEM-USER");
            // This is put only when the system user exists, because a null value would throw.
            if (userID != null) {
                props.put("userID", userID);
            }
            return new ConfigRequestHandler().handleRequest(1, props);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while creating the configuration of the help desk", ex);
            Properties failure = new Properties();
            failure.setProperty("errorcode", "1002");
            // The failure XML is already written here, so callers must not answer again when
            // errorcode is present; the message is the exception's own.
            sendStatus(response, "Failure", null, ex.getMessage());
            return failure;
        }
    }

    /** Keeps the request's callBackURL for the configuration, where its status goes. */
    public void addCallBackURL(HttpServletRequest request, Properties collProps) throws Exception {
        String callBackURL = request.getParameter("callBackURL");
        // Without a callback URL nothing is stored.
        if (callBackURL == null || callBackURL.isEmpty()) {
            return;
        }
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "MERGE INTO SDPCollectionToCallbackUrl (COLLECTION_ID, CALLBACK_URL) KEY (COLLECTION_ID) VALUES (?, ?)")) {
            // This throws if collProps has no collectionId, as with the failure result of
            // persistAndDeployConfig.
            statement.setLong(1, Long.valueOf(collProps.get("collectionId").toString()));
            statement.setString(2, callBackURL);
            statement.executeUpdate();
        }
    }

    public void sendSuccessResponse(HttpServletResponse response, Properties collProps) throws IOException {
        sendStatus(response, "success", collProps.get("collectionId"), null);
    }

    public void sendLicenseFileNotCompatibleErrorMessage(HttpServletResponse response) throws IOException {
        sendStatus(response, "Failure", null, "License file is not compatible to create Configuration");
    }

    /** The help desk plugin mode (SDP_PLUGIN_ENABLED). */
    public void addOrUpdateSDPPluginParams(String isPlugInMode) {
        if (isPlugInMode != null) {
            SolutionUtil.getInstance().updateIntegrationParameter(SolutionUtil.SDP_PLUGIN_ENABLED, isPlugInMode);
        }
    }

    /**
     * For collectionId 42 and status success, the body is a DCConfigStatus root holding one
     * Collection element with the attributes collectionId 42 and status success. The collectionId
     * and message attributes are left out when null.
     */
    private void sendStatus(HttpServletResponse response, String status, Object collectionID, String message) throws IOException {
        DCGeneralUtil generalUtil = DCGeneralUtil.getInstance();
        Document document = generalUtil.createDocument(null);
        Element root = document.createElement("DCConfigStatus");
        Element collection = document.createElement("Collection");
        if (collectionID != null) {
            collection.setAttribute("collectionId", String.valueOf(collectionID));
        }
        collection.setAttribute("status", status);
        if (message != null) {
            collection.setAttribute("message", message);
        }
        root.appendChild(collection);
        document.appendChild(root);
        // The content type is set before the document is written, since headers cannot change once
        // the response is committed.
        response.setContentType("text/xml");
        generalUtil.writeDocToStream(document, response.getOutputStream());
    }
}
