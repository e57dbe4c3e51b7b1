/*
 * Handles the ELA side of the SIEM integration: it sends failure alerts, saves consent and server
 * settings, and reads sync state kept as integration parameters. sendMailForELAIntegration guards
 * sendNotification with the MAIL_RETRY parameter, so a failure alert goes out once and stays
 * suppressed while that parameter holds "true". sendNotification queues an HTML mail to the
 * addresses joined by SIEMIntegrationFWUtil.getEMailAddress and then pushes an app notification to
 * the module's users. getSIEMApplicationSettings turns stored server properties and integration
 * parameters into a display table, masking the key through getMaskedAPIKey.
 * addOrUpdateSIEMServerSettings inserts or updates the LOG360 server settings row and then writes
 * a security log line and an event log entry.
 */
package com.me.dc.integration.core.siem.dccore;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.DCPushNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.me.dc.integration.core.siem.fw.SIEMConstants;
import com.me.dc.integration.core.siem.fw.SIEMIntegrationFWUtil;
import com.me.dc.pushnotification.core.PushNotificationUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.pushnotification.message.CustomNotificationPayload;
import com.me.devicemanagement.framework.server.pushnotification.message.CustomPayload;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class SIEMIntegrationCoreUtil {

    private static final Logger LOGGER = Logger.getLogger(SIEMIntegrationCoreUtil.class.getName());

    /**
     * Acts only when appName equals LOG360, ignoring case; any other caller returns right after
     * the first log line. Mail is queued before push is tried, so when push is not configured or
     * no users are set, only the push half is skipped. Any exception, such as a user id that is
     * not a number, is logged and swallowed, so callers never learn of a failure.
     */
    public static void sendNotification(String appName, String message) {
        try {
            LOGGER.log(Level.INFO, "{0} - sendNotification called from {1}", new Object[]{SIEMConstants.SIEM_INTEGRATION, appName});
            boolean isEmailNotifyEnabled = false;
            if (!appName.equalsIgnoreCase(SIEMConstants.LOG360)) {
                return;
            }
            // The enabled flag and the recipient list both come from the same "SIEM" email
            // configuration; an empty object means alerts were never set up, and nothing is sent.
            DataObject dataObject = SyMUtil.getEmailAddDO("SIEM");
            if (dataObject.isEmpty()) {
                LOGGER.log(Level.WARNING, "{0} - E-Mail Alert Not configured !!!", SIEMConstants.SIEM_INTEGRATION);
                return;
            }
            String strToAddress = SIEMIntegrationFWUtil.getEMailAddress();
            Row emailAlertRow = dataObject.getRow("EMailAddr");
            // The flag is read from the EMailAddr row that getRow returns, not from each recipient
            // row.
            isEmailNotifyEnabled = (Boolean) emailAlertRow.get("SEND_MAIL");
            if (!isEmailNotifyEnabled) {
                LOGGER.log(Level.WARNING, "{0} - E-Mail notification is not enabled, ELA posting failed!!!", SIEMConstants.SIEM_INTEGRATION);
                return;
            }
            // getEMailAddress returns null only for an empty configuration; otherwise it returns
            // every address joined with commas and a trailing comma, for example "a@x,b@y,".
            if (strToAddress == null) {
                LOGGER.log(Level.WARNING, "{0} - E-Mail address is null.  Can't Proceed!!!", SIEMConstants.SIEM_INTEGRATION);
                return;
            }
            Hashtable<String, String> mailSenderDetails = ApiFactoryProvider.getMailSettingAPI().getMailSenderDetails();
            String serverURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
            if (!serverURL.startsWith("http")) {
                serverURL = "http://" + serverURL + "/";
            }
            String frAdd = mailSenderDetails.get("mail.fromAddress");
            String subject = I18N.getMsg("dc.admin.ela_post_failed.mail.subject", new Object[0]);
            MailDetails maildetails = new MailDetails(frAdd, strToAddress);
            maildetails.senderDisplayName = mailSenderDetails.get("mail.fromName");
            StringBuilder mailContent = new StringBuilder();
            mailContent.append("<div style=\"font-family:'Lato',sans-serif\">");
            // Message arguments are, in order: the product name from the general properties, the
            // formatted current time, and the caller's message text.
            mailContent.append(I18N.getMsg("dc.admin.ela_post_failed.mail.message", new Object[]{ApiFactoryProvider.getUtilAccessAPI().getGeneralProperties().getProperty("productname"), Utils.getEventTime(SyMUtil.getCurrentTime()), message}));
            mailContent.append("</div>");
            Properties prop = new Properties();
            // These placeholders are passed to appendFooterNote together with the body, so the
            // footer can show the server address and display name.
            prop.put("$baseUrl$",serverURL);
            prop.put("$productName$",ProductUrlLoader.getInstance().getValue("displayname"));
            String description = ApiFactoryProvider.getMailSettingAPI().appendFooterNote(new String(mailContent),prop);
            maildetails.bodyContent = description;
            maildetails.ccAddress = null;
            maildetails.subject = subject;
            maildetails.attachment = null;
            ApiFactoryProvider.getMailSettingAPI().addToMailQueue(maildetails, 0);
            PushNotificationUtil pushNotificationUtil=new PushNotificationUtil();
            if (!pushNotificationUtil.isPushNotificationEnabled()) {
                LOGGER.log(Level.WARNING, "{0} - App push notification Not configured!", SIEMConstants.SIEM_INTEGRATION);
                return;
            }
            // Users come as one comma-separated id string, for example "12,13" becomes [12, 13];
            // an entry with a space, such as " 13", makes parseLong throw, and the catch then ends
            // the method after the mail has already been queued.
            String notifyUsers = DCPushNotificationUtil.getInstance().getPushNotifyUsersByModuleName("SIEM");
            if (notifyUsers == null || notifyUsers.equals("")) {
                LOGGER.log(Level.WARNING, "{0} - users is null.  Cant Proceed!!!", SIEMConstants.SIEM_INTEGRATION);
                return;
            }
            List<Long> userIdList = new ArrayList<>();
            String[] userIds = notifyUsers.split(",");
            for (String userId : userIds) {
                userIdList.add(Long.parseLong(userId));
            }
            String title = I18N.getMsg("dc.admin.ela_post_failed.mail.subject", new Object[0]);
            // message is reassigned only after the mail body is built, so the mail keeps the
            // caller's text and the app message wraps it with the time.
            message = I18N.getMsg("dc.admin.ela_post_failed.app.message", new Object[]{Utils.getEventTime(SyMUtil.getCurrentTime()), message});
            // The push is marked CRITICAL and carries a fixed documentation link as its payload.
            CustomPayload customPayload = new CustomPayload.Builder(CustomPayload.NotificationType.CRITICAL).withLink("https://docs.vendor.example/products/desktop-central/servicedesk_connection_failure.html").build();
            CustomNotificationPayload customNotificationPayload = new CustomNotificationPayload.Builder().withTitle(title).withMessage(message).withPayload(customPayload).build();
            // This is the framework PushNotificationUtil, a different class from the imported one
            // whose only use here is the enabled check.
            com.me.devicemanagement.framework.server.pushnotification.PushNotificationUtil.getInstance().sendPushNotificationWithCustomPayload(userIdList, customNotificationPayload);
        } catch (final Exception e) {
            LOGGER.log(Level.WARNING, "{0} - Exception in sendNotification {1}", new Object[]{SIEMConstants.SIEM_INTEGRATION, e});
        }
    }
    
    /**
     * A null consentDetails is a no-op. A null result from saveConsents also counts as success;
     * only a non-null result other than "success" raises the DCAPIException.
     */
    public static void saveSIEMConsent(String consentDetails, String loginUserName,Long userID, Long customerID) throws DCAPIException {
        LOGGER.log(Level.INFO, "Saving ELA consent called");
        if (consentDetails != null) {
            String message = IntegrationDBUtil.getInstance().saveConsents(consentDetails, loginUserName,userID,customerID);
            if (message != null && !message.equals("success")) {
                throw new DCAPIException(DCAPIErrorCodes.INTEGRATED_APP_DISABLE_SPC, "Unable to update feature details",new String[0]);
            }
        }
    }
    
    /**
     * Stored property names map to display keys: SERVER to serverName, PORT to serverPort,
     * PROTOCOL to serverProtocol, and the key to authKey. Every source value must be non-null,
     * because Hashtable rejects null values with a NullPointerException that goes back to the
     * caller.
     */
    public static Hashtable getSIEMApplicationSettings(Properties serverProps) throws Exception {
        Hashtable applicationSettings = new Hashtable();
        applicationSettings.put(SIEMConstants.SERVER_NAME, serverProps.getProperty("SERVER"));
        applicationSettings.put(SIEMConstants.SERVER_PORT, serverProps.getProperty("PORT"));
        applicationSettings.put(SIEMConstants.SERVER_PROTOCOL, serverProps.getProperty("PROTOCOL"));
        applicationSettings.put(SIEMConstants.AUTH_KEY, getMaskedAPIKey(serverProps.getProperty("AUTHENDICATION_KEY")));
        applicationSettings.put(SIEMConstants.DATA_TRANSFER_INTERVAL_PROP, SolutionUtil.getInstance().getIntegrationParamsValue(SIEMConstants.DATA_TRANSFER_INTERVAL));
        applicationSettings.put(SIEMConstants.LAST_MODIFIED_BY_PROP, SolutionUtil.getInstance().getIntegrationParamsValue(SIEMConstants.UPDATED_USER));
        // Both timestamps are stored as epoch-millisecond strings and read twice, once to test for
        // null and once to parse; an unset value shows "NA", and a non-numeric one throws
        // NumberFormatException.
        applicationSettings.put(SIEMConstants.LAST_MODIFIED_TIME_PROP, SolutionUtil.getInstance().getIntegrationParamsValue(SIEMConstants.LAST_MODIFIED_TIME) != null ? Utils.getEventTime(Long.parseLong(SolutionUtil.getInstance().getIntegrationParamsValue(SIEMConstants.LAST_MODIFIED_TIME))) : "NA");
        applicationSettings.put(SIEMConstants.LAST_SYNC_TIME_PROP, SolutionUtil.getInstance().getIntegrationParamsValue(SIEMConstants.LAST_SYNC_TIME) != null ? Utils.getEventTime(Long.parseLong(SolutionUtil.getInstance().getIntegrationParamsValue(SIEMConstants.LAST_SYNC_TIME))) : "NA");
        applicationSettings.put(SIEMConstants.IS_ENABLED, serverProps.get("IS_ENABLED"));
        return applicationSettings;
    }

    /**
     * The first pass turns into '*' every character with at least three characters on each side,
     * so the first three and last three stay visible. The second pass cuts any run of 11 or more
     * stars to exactly 10. For example "abcdefghij" becomes "abc****hij", a 20-character key
     * becomes 3 + 10 + 3 = 16 characters, and keys of six characters or fewer are returned
     * unchanged.
     */
    public static String getMaskedAPIKey(String authenticationKey) {
        return authenticationKey.replaceAll("(?<=.{3}).(?=.{3})", "*").replaceAll("\\*{11,}", "**********");
    }

    /**
     * An unset parameter reads as "0", so a first sync starts from time zero rather than from
     * null.
     */
    public static String getLastSyncTime() {
        String lastSyncTIme = SolutionUtil.getInstance().getIntegrationParamsValue(SIEMConstants.LAST_SYNC_TIME);
        return lastSyncTIme != null ? lastSyncTIme :"0";
    }

    /**
     * Same "0" default as getLastSyncTime, here for the last exported event id.
     */
    public static String getLastEventLogId() {
        String lastEventId = SolutionUtil.getInstance().getIntegrationParamsValue(SIEMConstants.LAST_EVENT_ID);
        return lastEventId != null ? lastEventId : "0";
    }

    /**
     * MAIL_RETRY is set to "true" before sendNotification runs, so repeated post failures send one
     * alert until the parameter holds another value. The flag is set even if sendNotification then
     * fails and logs.
     */
    public static void sendMailForELAIntegration(String message) {
        String elaMailRetry = SolutionUtil.getInstance().getIntegrationParamsValue(SIEMConstants.MAIL_RETRY);
        if (elaMailRetry != null && elaMailRetry.equals("true")) {
            LOGGER.log(Level.INFO, "{0} - ELA data post failed, not sending mail", SIEMConstants.SIEM_INTEGRATION);
        } else {
            LOGGER.log(Level.SEVERE, "{0} - ELA data post failed, sending mail..", SIEMConstants.SIEM_INTEGRATION);
            SolutionUtil.getInstance().updateIntegrationParameter(SIEMConstants.MAIL_RETRY,"true");
            SIEMIntegrationCoreUtil.sendNotification(SIEMConstants.LOG360, message);
        }
    }

    /**
     * Unlike the other members this is an instance method; it returns true only on a server that
     * is neither a probe nor a summary server.
     */
    public boolean isELAEnabled() {
        return !SyMUtil.isProbeServer() && !SyMUtil.isSummaryServer();
    }

    /**
     * An empty settings object means LOG360 was never saved: a new ApplnServerSettings row gets
     * CREATED_TIME and is added. Otherwise the first existing row is rebuilt in place, which keeps
     * its CREATED_TIME. The write to persistence happens before both log calls, so a failed write
     * throws before any audit entry is made.
     */
    public static void addOrUpdateSIEMServerSettings(DCUser dcUser, Properties serverProps) throws Exception {
        LOGGER.log(Level.INFO, "{0} - addOrUpdateSIEMServerSettings method", SIEMConstants.SIEM_INTEGRATION);
        Row row;
        String remarksText = "";
        JSONObject jsonObject = new JSONObject();
        String userName = dcUser.getName();
        DataObject dataObject = SolutionUtil.getInstance().getServerSettingsDO(SIEMConstants.LOG360);
        if (dataObject.isEmpty()) {
            row = new Row("ApplnServerSettings");
            row = SolutionUtil.getInstance().constructServerSettingsRow(row, SIEMConstants.LOG360, serverProps);
            row.set("CREATED_TIME", System.currentTimeMillis());
            dataObject.addRow(row);
            SyMUtil.getPersistence().add(dataObject);
            remarksText = I18N.getMsg("desktopcentral.webclient.admin.Log360.Enabled_successfully", new Object[0]);
            jsonObject.put("REMARK", "Log360 Settings enabled by ".concat(userName));
        } else {
            row = dataObject.getFirstRow("ApplnServerSettings");
            row = SolutionUtil.getInstance().constructServerSettingsRow(row, SIEMConstants.LOG360, serverProps);
            dataObject.updateRow(row);
            SyMUtil.getPersistence().update(dataObject);
            remarksText = I18N.getMsg("desktopcentral.webclient.admin.Log360.Updated_Successfully", new Object[0]);
            jsonObject.put("REMARK", "Log360 Settings updated by ".concat(userName));
        }
        // The security log gets a fixed English remark with the user name, while the event log
        // gets the localized text.
        SecurityOneLineLogger.log("DC_Integration", "DC_Integration_Products", jsonObject, Level.INFO);
        DCEventLogUtil.getInstance().addEvent(121, userName, null, remarksText, null, true);
    }
}
