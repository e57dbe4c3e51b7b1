/*
 * Reads and writes the server's security settings and builds the alerts shown about them.
 * setSecuritySettings runs the parent's fill first, then adds basic and advanced setting values to
 * the SecuritySettingsModel, each with its total and secure score. saveSecuritySettings applies a
 * submitted map through the parent, then runs a fixed sequence of update steps. Each step acts
 * only when its key is in the map, and each writes results back into the same map, so a later
 * step's statusCode overwrites an earlier one's. setSecurityAlertDetails and
 * setSecurityRedirectionDetails add notification entries and a redirection flag to the model.
 */
package com.me.dcop.securitysettings.api.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.I18N;
import com.me.dc.common.core.PrivacySettingsUtil;
import com.me.dc.credential.core.CredentialDAOUtil;
import com.me.dc.securitysettings.core.DCCoreSecuritySettingsImpl;
import com.me.dc.securitysettings.core.SecuritySettingsConstants;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dconpremise.security.util.SecurityUtil;
import com.me.dconpremise.server.nsserver.NSUtil;
import com.me.dconpremise.webclient.admin.RDSSettingsHandler;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.certificate.client.ClientCertificateUtil;
import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.silentupdate.ondemand.SilentUpdateHandler;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.security.breachnotification.core.OfflineBreachNotificationCoreUtil;
import com.me.ems.framework.securitysettings.api.core.SecuritySettingsAPI;
import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;
import com.me.ems.onpremise.security.securegatewayserver.core.SecureGatewayServerUtils;
import com.me.ems.onpremise.security.securitysettings.SecuritySettingsUtil;
import com.me.ems.onpremise.security.settings.tc.TCHandler;
import com.me.emsalerts.sms.core.CustomSMSProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Builds on DCCoreSecuritySettingsImpl, whose setSecureSettings, saveSecureSettings and
 * getSecuritySettingAlertDetails always run before this class's additions. The inherited static
 * logger is shared by all methods.
 */
public class DCSecuritySettingsImpl extends DCCoreSecuritySettingsImpl implements SecuritySettingsAPI {

    /**
     * Calls the parent fill first, then adds product-specific settings, so values set here can
     * overwrite parent entries with the same key.
     */
    @Override
    public void setSecuritySettings(SecuritySettingsModel securitySettingsModel) throws Exception {
        super.setSecureSettings(securitySettingsModel);
        boolean isUES = CustomerInfoUtil.isUESProduct();
        // Secured remote control is read only when the product is none of PMP, VMP, DCP or OSD.
        // For those products the isSecureWSEnabled entry and its score are left out entirely.
        if (!CustomerInfoUtil.isPMP() && !CustomerInfoUtil.isVMPProduct() && !CustomerInfoUtil.isDCPProduct() && !CustomerInfoUtil.isOSDProduct()) {
            setSecuredRemoteControl(securitySettingsModel);
        }
        setEmerencyFixSettingsDetails(securitySettingsModel);
        setStrictHttpsCommEnabled(securitySettingsModel);

        // Client certificate authentication is not reported for UES, so the UES advanced total
        // score omits that item.
        if(!isUES) {
            setClientCertificateAuthenticationEnabled(securitySettingsModel);
        }
        securitySettingsModel.setBasicSettings("offlineSecurityAdvisoryStatus",OfflineBreachNotificationCoreUtil.getInstance().getOfflineSecurityAdvisoryMailStatus());
        setCustomerGDPRStatus(securitySettingsModel);
        // This count is the same one updateIsClientCertAuthEnabledStatus checks before saving. A
        // non-zero value here means a save of that setting ends with statusCode 2.
        securitySettingsModel.setExtraVal("proxyConfiguredDSCount", SecurityUtil.getCountOfProxyConfiguredDS());
    }

    /**
     * A null or empty parameter is reported as "false". Any other stored string is passed through
     * unchanged, so a value such as "TRUE" is not normalized.
     */
    private void setCustomerGDPRStatus(SecuritySettingsModel securitySettingsModel) {
        String isGDPRExistingCustomer = SyMUtil.getSyMParameter("gdprIsExistingCustomer");
        if(isGDPRExistingCustomer != null && !isGDPRExistingCustomer.isEmpty()) {
            securitySettingsModel.setExtraVal("isGDPRExistingCustomer", isGDPRExistingCustomer);
        } else {
            securitySettingsModel.setExtraVal("isGDPRExistingCustomer", "false");
        }
    }

    /**
     * The order is fixed: parent save, then silent update, TLS, strict HTTPS, secure WS and client
     * certificate. Silent update, secure WS and client certificate each put statusCode, so when
     * several keys are submitted the caller only sees the last status written. For example,
     * submitting both isSecureWSEnabled and isClientCertAuthEnabled returns the client-certificate
     * status.
     */
    @Override
    public void saveSecuritySettings(Map securitySettingsDetails, String userName, Long customerId) throws Exception {
        super.saveSecureSettings(securitySettingsDetails, userName, customerId);
        updateSilentUpdateDetails(securitySettingsDetails, userName);
        updateTlsEnabledStatus(securitySettingsDetails, userName);
        updateEnableStrictHttpsComm(securitySettingsDetails);
        updateSecureWSEnabledStatus(securitySettingsDetails, userName, customerId);
        updateIsClientCertAuthEnabledStatus(securitySettingsDetails, userName);
    }

    /**
     * The parent alerts are added first, then the SGS notice. An exception from the SGS step
     * propagates and stops this method before the trusted-communication check.
     */
    @Override
    public void setSecurityAlertDetails(SecuritySettingsModel securitySettingsModel) throws Exception {
        super.getSecuritySettingAlertDetails(securitySettingsModel);
        setSGSUIAccessRemovalNotification(securitySettingsModel);
        // This step is skipped on a summary server. Otherwise the trusted-communication alert is
        // added only while the enableTCAfterUpgradeScheduler schedule is active and
        // CertificateDistributionScheduler is disabled.
        if (!SyMUtil.isSummaryServer()) {
            boolean isPPMSchedulerDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("enableTCAfterUpgradeScheduler");
            boolean isDistributionSchedulerDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("CertificateDistributionScheduler");
            if (!isPPMSchedulerDisabled && isDistributionSchedulerDisabled) {
                setEnableTCAlertDetails(securitySettingsModel);
            }
        }
    }

    /**
     * Adds the SGS UI access removal notice only when all of these hold: a secure gateway is
     * configured, UI access is on, the notice was not acknowledged, and expiry is between 1 and 30
     * days. For example, 12 days gives a message with 12, while 0, negative or 31 and above add
     * nothing.
     */
    private void setSGSUIAccessRemovalNotification(SecuritySettingsModel securitySettingsModel) throws Exception {
        try{
            boolean isSGSUIAccessEnabled = SecureGatewayServerUtils.isSgsUiAccessEnabled();
            // The expiry number is cut to an int before it is widened to long, so any fractional
            // part is dropped.
            long sgsUiAccessExpiryInDays= SecuritySettingsUtil.getInstance().getExpiryInDaysFromSecurityParams("sgsUiAccessExpiryTime").intValue();
            boolean isSgsUiAccessAcknowledged = Boolean.parseBoolean(com.adventnet.sym.server.util.SecurityUtil.getSecurityParams("isSGSUiAccessAcknowledged"));
            if(SecureGatewayServerUtils.isSecureGatewayServerConfigured() && isSGSUIAccessEnabled && !isSgsUiAccessAcknowledged && sgsUiAccessExpiryInDays > 0 && sgsUiAccessExpiryInDays < 31) {
                Map adviceMsg = new HashMap();
                adviceMsg.put("notifyName", "sgsUiAccessRemoval");
                adviceMsg.put("adviceTitle", I18N.getMsg("dc.admin.notify.sgs_ui_access_removal_tittle", new Object[0]));
                adviceMsg.put("adviceMsg",I18N.getMsg("dc.admin.notify.sgs_ui_access_removal",new Object[]{sgsUiAccessExpiryInDays}));
                adviceMsg.put("imageName", "sgs-ui-expire");
                adviceMsg.put("action", "redirect");
                adviceMsg.put("redirectLink", SecuritySettingsConstants.SGS_TAB_URL);
                // The notification holds one primary action, which redirects to the same SGS tab
                // URL as redirectLink.
                ArrayList<Map<String, String>> notifyActions = new ArrayList<>();
                Map<String, String> notifyPrimaryAction = new HashMap<>();
                notifyPrimaryAction.put("appearance", "primary");
                notifyPrimaryAction.put("text", com.adventnet.i18n.I18N.getMsg("dm.common.REVIEW_SETTINGS", new Object[0]));
                notifyPrimaryAction.put("actionType", "redirect");
                notifyPrimaryAction.put("action", SecuritySettingsConstants.SGS_TAB_URL);
                notifyActions.add(notifyPrimaryAction);
                adviceMsg.put("notifyActions", notifyActions);
                securitySettingsModel.setSecurityAdviceToNotifications(adviceMsg);
            }
        } catch (Exception exception) {
            // The exception is logged and then rethrown, so the caller sees the failure and stops.
            logger.log(Level.SEVERE,"Exception while getting SGS UI access removal notification", exception);
            throw exception;
        }
    }

    /**
     * Sets the redirection flag on the first of four checks that finds anything configured, and
     * returns right away. The flag is never set to false, so when no check matches the model keeps
     * whatever value it already had.
     */
    @Override
    public void setSecurityRedirectionDetails(SecuritySettingsModel securitySettingsModel) throws Exception{
        // 0 is the "equal" comparator
        Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), securitySettingsModel.getCustomerId(), QueryConstants.EQUAL);
        // Checks managed domains for this model's customer only.
        if(SoMUtil.getInstance().getAllManagedDomains(custCriteria).size() > 0) {
            securitySettingsModel.setRedirectionNeed(true);
            return;
        }
        // Checks credentials for this customer and the current user's login ID. The null third
        // argument is passed unchanged.
        if(new CredentialDAOUtil().getAllCredentials(securitySettingsModel.getCustomerId(), securitySettingsModel.getUser().getLoginID(), null).size() > 0) {
            securitySettingsModel.setRedirectionNeed(true);
            return;
        }
        if((new CustomSMSProvider()).isSMSSettingsConfigured()) {
            securitySettingsModel.setRedirectionNeed(true);
            return;
        }
        // Checks the privacy integration list. A non-empty list sets the flag, and this last check
        // needs no early return.
        if(!PrivacySettingsUtil.getIntegrationStatusList().isEmpty()) {
            securitySettingsModel.setRedirectionNeed(true);
        }
    }

    /**
     * Only the key's presence matters; the submitted value is not read. The outcome depends on
     * what enableEMM() returns: status 0 when nothing is pending, 4 with a statusMessage when
     * unapplied fixes are found, and 2 when the feature is off.
     */
    private void updateSilentUpdateDetails(Map securitySettingsDetails, String userName) throws Exception {
        if (securitySettingsDetails.containsKey("isEmergencyUpdateAutoApproveEnabled")) {

            int status;

            if (com.me.devicemanagement.framework.server.util.SecurityUtil.enableEMM()) {
                logger.getLogger("SecurityLogger").log(Level.INFO, "Silent Update feature (EMM) enabled");
                // Event 700025 is logged only on the enabled path, before the check for pending
                // fixes.
                DCEventLogUtil.getInstance().addEvent(700025, userName, null, "dc.admin.security.settings.enable.EMM", null, true);

                SilentUpdateHandler silentUpdate = new SilentUpdateHandler();

                // Any non-null detail result counts as unapplied fixes being present.
                if(silentUpdate.getAlertMsgRequiredQPPMDetailForEMMDisabledCx(true) != null){
                    logger.getLogger("SecurityLogger").log(Level.INFO, "Unapplied SF's present at the time of enabling EMM");
                    securitySettingsDetails.put("statusMessage", I18N.getMsg("dc.admin.securitySettings.unappliedSFPresent", new Object[0]));
                    status = 4;
                } else {
                    logger.getLogger("SecurityLogger").log(Level.INFO, "No Unapplied SF's present");
                    status = 0;
                }

            } else {
                logger.getLogger("SecurityLogger").log(Level.INFO, "Silent Update feature (EMM) disabled");
                status = 2;
            }
            securitySettingsDetails.put("statusCode", status);
        }
    }

    /**
     * Applies the submitted flag in two places: the login setting through secureLogin, and the
     * ENABLE_HTTPS property in server_info.props. It logs event 11003 for enable or 11004 for
     * disable.
     */
    @Deprecated
    private void updateHttpsLoginEnabledStatus(Map securitySettingsDetails, String userName) throws Exception {
        if (securitySettingsDetails.containsKey("isHttpsLoginEnabled")) {
            boolean isHttpsLoginEnabled = ((Boolean) securitySettingsDetails.get("isHttpsLoginEnabled")).booleanValue();
            com.adventnet.sym.server.util.SecurityUtil.secureLogin(isHttpsLoginEnabled);

            if (isHttpsLoginEnabled) {
                updateHttpsEnabledStatus(true);
                DCEventLogUtil.getInstance().addEvent(11003, userName, null, "dc.admin.security.settings.enable.https", null, true);
            } else {
                updateHttpsEnabledStatus(false);
                DCEventLogUtil.getInstance().addEvent(11004, userName, null, "dc.admin.security.settings.disable.https", null, true);
            }
        }
    }

    /**
     * Writes a single ENABLE_HTTPS property, "true" or "false", to conf/server_info.props under
     * the installation directory. The final argument to storeProperties is passed as true.
     */
    public static void updateHttpsEnabledStatus(Boolean isEnabled) throws Exception {
        String serverInfoConfFile = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "server_info.props";
        Properties serverInfoProps = new Properties();
        serverInfoProps.setProperty("ENABLE_HTTPS", isEnabled.toString());
        FileAccessUtil.storeProperties(serverInfoProps, serverInfoConfFile, true);
    }

    /**
     * Passes the submitted flag unchanged to NSUtil.disableOldTLSVersions. The second argument is
     * always true.
     */
    private void updateTlsEnabledStatus(Map securitySettingsDetails, String userName) throws Exception {
        if (securitySettingsDetails.containsKey("isTLSEnabled")) {
            boolean enableTLS = ((Boolean) securitySettingsDetails.get("isTLSEnabled")).booleanValue();
            NSUtil.getInstance().disableOldTLSVersions(enableTLS, true);
        }
    }

    /**
     * Passes the whole map to SecuritySettingsUtil, which reads whatever keys it needs. It runs
     * even when no strict HTTPS key is present.
     */
    private void updateEnableStrictHttpsComm(Map securitySettingsDetails) throws Exception {
        SecuritySettingsUtil.updateEnableStrictHttpsComm(securitySettingsDetails);
    }

    /**
     * Maps the remote-control save response to a statusCode. Type 3 with any message other than
     * "No changes to be saved" (case ignored) gives 2, an appended help text and event 11011. Type
     * 2 gives 3, the help text and an enable or disable event. Any other type, or the "no changes"
     * message, leaves 0.
     */
    private void updateSecureWSEnabledStatus(Map securitySettingsDetails, String userName, long customerId) throws Exception {
        if (securitySettingsDetails.containsKey("isSecureWSEnabled")) {
            int status = 0;
            boolean enableSecureWs = ((Boolean) securitySettingsDetails.get("isSecureWSEnabled")).booleanValue();
            logger.log(Level.FINE, "going to modify isSecureWSEnabled value as : {0}", enableSecureWs);
            // secureRemoteControl is static and saves the full port settings, so the customer ID
            // and user name given here flow through to the RDS save.
            Properties saveProps = secureRemoteControl(customerId, userName, enableSecureWs);
            int responseType = Integer.parseInt(saveProps.getProperty("responseType"));
            if (responseType == 3 && !saveProps.getProperty("statusMessage").equalsIgnoreCase("No changes to be saved")) {
                status = 2;
                securitySettingsDetails.put("statusMessage", saveProps.getProperty("statusMessage") + " " + saveProps.getProperty("helpMessage"));
                DCEventLogUtil.getInstance().addEvent(11011, userName, null, "dc.admin.security.settings.secure_ws.not_changed", null, true);
            } else if (responseType == 2) {
                securitySettingsDetails.put("statusMessage", saveProps.getProperty("helpMessage"));
                status = 3;
                if (enableSecureWs) {
                    DCEventLogUtil.getInstance().addEvent(11009, userName, null, "dc.admin.security.settings.enable.secure_ws", null, true);
                } else {
                    DCEventLogUtil.getInstance().addEvent(11010, userName, null, "dc.admin.security.settings.disable.secure_ws", null, true);
                }
            }
            securitySettingsDetails.put("statusCode", status);
        }
    }

    /**
     * Client certificate authentication is changed only when no distribution server has a proxy
     * configured; otherwise status is 2 and nothing is changed. On success, status is 3 and
     * showRestartMessage is set. Failures inside the try are logged and turned into status 2, not
     * rethrown.
     */
    private void updateIsClientCertAuthEnabledStatus(Map securitySettingsDetails, String userName) throws Exception {
        if (securitySettingsDetails.containsKey("isClientCertAuthEnabled")) {
            int proxyConfiguredDSCount = SecurityUtil.getCountOfProxyConfiguredDS();
            int status = 0;
            if (proxyConfiguredDSCount == 0) {
                boolean enableClientCertAuth = ((Boolean) securitySettingsDetails.get("isClientCertAuthEnabled")).booleanValue();
                logger.log(Level.FINE, "going to change the isClientCertAuthEnabled value as : {0}", enableClientCertAuth);
                try {
                    SecurityUtil.enableClientCertificateAuthentication(enableClientCertAuth);
                    // The web server's domain folder auth property is kept in step with the client
                    // certificate flag. It is written only after
                    // enableClientCertificateAuthentication returns without error.
                    updateWebSettingsForDomainAuth(enableClientCertAuth);
                    status = 3;
                    // showRestartMessage is put before the event log and message calls. If one of
                    // those throws, the map holds showRestartMessage true with statusCode 2.
                    securitySettingsDetails.put("showRestartMessage", true);
                    if (enableClientCertAuth) {
                        DCEventLogUtil.getInstance().addEvent(20001, userName, null, "dc.admin.security.settings.enable.client_cert_auth", null, true);
                    } else {
                        DCEventLogUtil.getInstance().addEvent(20002, userName, null, "dc.admin.security.settings.disable.client_cert_auth", null, true);
                    }
                    String isServerRestarted = SyMUtil.getSyMParameter("DC_SERVER_RESTARTED");
                    String isServerRestartRequired = com.adventnet.sym.server.util.SecurityUtil.getSecurityParameter("TLS_RESTART_REQUIRED");
                    // The restart banner is shown when the server has not restarted ("false") or a
                    // TLS restart is pending ("true"), with case ignored. It is hidden in every
                    // other case, including when both parameters are null.
                    if ((isServerRestarted != null && isServerRestarted.equalsIgnoreCase("false")) || (isServerRestartRequired != null && isServerRestartRequired.equalsIgnoreCase("true"))) {
                        MessageProvider.getInstance().unhideMessage("RESTART_SERVER_SECURITY");
                    } else {
                        MessageProvider.getInstance().hideMessage("RESTART_SERVER_SECURITY");
                    }

                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception while enable client certificate authentication. ", e);
                    status = 2;
                }
            } else {
                logger.info("Unable to enable client cert auth as " + proxyConfiguredDSCount + " DIstribution servers has confiugred DS.");
                status = 2;
            }
            securitySettingsDetails.put("statusCode", status);
        }
    }

    /**
     * Reads the current port settings into a fresh map and changes only use_ssl to 1 or 0. It then
     * saves the whole map, so other port values are written back as read. The returned Properties
     * are where updateSecureWSEnabledStatus reads responseType, statusMessage and helpMessage.
     */
    public static Properties secureRemoteControl(Long customerId, String userName, Boolean secure) throws Exception {
        Map<String, Object> toolsSettings = new HashMap<>();
        RDSSettingsHandler.getInstance().getPortSettings(toolsSettings);
        toolsSettings.put("use_ssl", secure ? 1 : 0);
        Properties saveProps = RDSSettingsHandler.getInstance().saveToolsPortSettings(toolsSettings, customerId, userName);
        return saveProps;

    }

    /**
     * Stores the flag as the string "true" or "false" under enable.domain.folder.auth in the web
     * server properties.
     */
    private static void updateWebSettingsForDomainAuth(boolean flag) throws Exception {
        WebServerUtil.addOrUpdateWebServerProps("enable.domain.folder.auth", Boolean.toString(flag));
        logger.info("Domain auth updated as " + flag);
    }

    private Boolean isOlderVersionTLSEnabled() {
        return com.adventnet.sym.server.util.SecurityUtil.isTLSEnabled();
    }
    /**
     * Always adds 1 to the advanced total score and adds 1 to the secure score only when the older
     * TLS check returns true. Both outcomes write isTLSEnabled.
     */
    private void setOlderVersionTLSEnabled(SecuritySettingsModel securitySettingsModel) {
        securitySettingsModel.incrementAdvancedSettingTotalScore(1.0);
        if (isOlderVersionTLSEnabled()) {
            securitySettingsModel.setAdvancedSettings("isTLSEnabled", true);
            securitySettingsModel.incrementAdvancedSettingSecureScore(1.0);
        } else {
            securitySettingsModel.setAdvancedSettings("isTLSEnabled", false);
        }
    }

    /**
     * Reads use_ssl from the RDS port settings through its string form. For example, "1" gives
     * true and a secure point, while "0" or a missing value gives false. A value that is not a
     * number would throw from parseInt.
     */
    private void setSecuredRemoteControl(SecuritySettingsModel securitySettingsModel) {
        securitySettingsModel.incrementBasicSettingTotalScore(1.0);
        HashMap rdsPortsDetails = new HashMap();
        RDSSettingsHandler.getInstance().getPortSettings(rdsPortsDetails);
        if (rdsPortsDetails.get("use_ssl") != null && Integer.parseInt(rdsPortsDetails.get("use_ssl").toString()) == 1) {
            securitySettingsModel.setBasicSettings("isSecureWSEnabled", true);
            securitySettingsModel.incrementBasicSettingSecureScore(1.0);
        } else {
            securitySettingsModel.setBasicSettings("isSecureWSEnabled",false);
        }
    }

    /**
     * Always counts one basic item and adds a secure point only when emergency fixes are
     * auto-approved. The boolean is stored either way.
     */
    private void setEmerencyFixSettingsDetails(SecuritySettingsModel securitySettingsModel) {
        boolean isEmergencyFixAutoApproved=false;
        securitySettingsModel.incrementBasicSettingTotalScore(1.0);
        isEmergencyFixAutoApproved = DCApiFactoryProvider.getDcServerSettingUtilAPI().isEmergencyFixAutoApproved();
        if (isEmergencyFixAutoApproved) {
            securitySettingsModel.incrementBasicSettingSecureScore(1.0);
        }
        securitySettingsModel.setBasicSettings("isEmergencyUpdateAutoApproveEnabled",isEmergencyFixAutoApproved);
    }

    /**
     * Reads the state from web settings through ClientCertificateUtil, not from the security
     * parameters that updateIsClientCertAuthEnabledStatus changes.
     */
    private void setClientCertificateAuthenticationEnabled(SecuritySettingsModel securitySettingsModel) {
        securitySettingsModel.incrementAdvancedSettingTotalScore(1.0);
        if (ClientCertificateUtil.getInstance().isClientCertAuthEnabledFromWebSettings()) {
            securitySettingsModel.setAdvancedSettings("isClientCertAuthEnabled", true);
            securitySettingsModel.incrementAdvancedSettingSecureScore(1.0);
        } else {
            securitySettingsModel.setAdvancedSettings("isClientCertAuthEnabled",false);
        }
    }

    /**
     * Only the disabled branch adds to the advanced total score, and neither branch adds to the
     * secure score. When the setting is disabled, the trusted-communication precheck runs. If it
     * fails with TC_PRE_CHECKS_FAILED, the error message is stored as TCEnableBlockedMessage. An
     * APIException with any other code is ignored, and other exceptions propagate.
     */
    private void setStrictHttpsCommEnabled(SecuritySettingsModel securitySettingsModel) throws Exception {
        boolean scValue = com.adventnet.sym.server.util.SecurityUtil.getTrustedCommunicationStatus();
        if (scValue) {
            securitySettingsModel.setAdvancedSettings("isStrictHttpsCommEnabled", true);
        } else {
            securitySettingsModel.setAdvancedSettings("isStrictHttpsCommEnabled", false);
            try {
                TCHandler.getInstance().checkIsTCUpdateSafe();
            } catch (APIException ex) {
                if (ex.getErrorCode().equals(String.valueOf(DCAPIErrorCodes.TC_PRE_CHECKS_FAILED))) {
                    securitySettingsModel.setExtraVal("TCEnableBlockedMessage", ex.getErrorMsg());
                }
            }
            securitySettingsModel.incrementAdvancedSettingTotalScore(1.0);
        }
        // Runs in both branches, so showStrictHttpsComm is always present after this method.
        setShowEnableStrictHttpsCommEnabled(securitySettingsModel);
    }

    /**
     * The option is shown when IMPORT_SSL_RESTART_REQUIRED is absent or "false" (case ignored).
     * Any other value, such as "true", hides it.
     */
    private void setShowEnableStrictHttpsCommEnabled(SecuritySettingsModel securitySettingsModel) throws Exception {
        String importSslRestartRequired = com.adventnet.sym.server.util.SecurityUtil.getSecurityParameter("IMPORT_SSL_RESTART_REQUIRED");
        if (importSslRestartRequired == null || importSslRestartRequired.equalsIgnoreCase("false")) {
            securitySettingsModel.setExtraVal("showStrictHttpsComm", true);
        } else {
            securitySettingsModel.setExtraVal("showStrictHttpsComm", false);
        }
    }

    /**
     * Adds the enable trusted communication advice only when checkIsTCUpdateSafe returns true.
     * Every exception is logged at WARNING and swallowed, so setSecurityAlertDetails still
     * completes. The icon and message flags are set before the advice is built, so a later
     * exception can leave them true without any advice added.
     */
    public void setEnableTCAlertDetails(SecuritySettingsModel securitySettingsModel) {
        try {
            if (TCHandler.getInstance().checkIsTCUpdateSafe()) {
                securitySettingsModel.setSecurityIconNeed(true);
                securitySettingsModel.setSecurityMsgNeed(true);
                Map<String, Object> securityAdvice = new HashMap<>();
                securityAdvice.put("notifyName", "Enable TC");
                securityAdvice.put("adviceTitle", I18N.getMsg("ems.security.alert.advice.enable_trusted_comm", new Object[0]));
                // The message shows the next run of enableTCAfterUpgradeScheduler, formatted with
                // the default locale and time zone, for example "March 05, 2030" and "14:30:00".
                long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("enableTCAfterUpgradeScheduler"); //No I18N
                Date importDate = new Date(nextExecTime);
                securityAdvice.put("adviceMsg", I18N.getMsg("ems.security.alert.advice.enable_3rdparty_tc", new Object[]{new SimpleDateFormat("MMMM dd, yyyy").format(importDate), new SimpleDateFormat("HH:mm:ss").format(importDate)}));
                securityAdvice.put("imageName", "uems-admin::ssl-padlock");
                ArrayList<Map<String, String>> notifyActions = new ArrayList<>();
                Map<String, String> natNotifyAction = new HashMap<>();
                natNotifyAction.put("appearance", "primary");
                natNotifyAction.put("text", I18N.getMsg("dc.ssl.enable_now", new Object[0]));
                natNotifyAction.put("actionType", "redirect");
                natNotifyAction.put("action", "/webclient#/uems/admin/security-settings?settingNames=isStrictHttpsCommEnabled");
                notifyActions.add(natNotifyAction);
                // Certificate type 3 replaces the default message and adds a second primary
                // action, distributeAndEnableTC, after the redirect action.
                if (ApiFactoryProvider.getServerSettingsAPI().getCertificateType() == 3) {
                    securityAdvice.put("adviceMsg", I18N.getMsg("ems.security.alert.advice.enable_enterpris_tc", new Object[0]));
                    Map<String, String> importCertNotifyAction = new HashMap<>();
                    importCertNotifyAction.put("appearance", "primary");
                    importCertNotifyAction.put("text", I18N.getMsg("dc.ssl.distribute_root_crt", new Object[0]));
                    importCertNotifyAction.put("actionType", "action");
                    importCertNotifyAction.put("action", "distributeAndEnableTC");
                    notifyActions.add(importCertNotifyAction);
                }
                securityAdvice.put("notifyActions", notifyActions);
                securitySettingsModel.setSecurityAdviceToNotifications(securityAdvice);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception thrown in setEnableTCAlertDetails() method: {0}", new Object[]{e});
        }
    }
}
