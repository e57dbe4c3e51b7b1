/*
 * Builds and queues one mail per call. The alert type is looked up in a properties file read from
 * the class path on every send. A class named there is loaded by reflection, fills a fresh
 * WritableDataObject from the JSON and writes it to a temporary XML file, whose text becomes the
 * body. The sender's address and display name come from the mail settings, the subject defaults to
 * the alert type, and the mail goes to addToMailQueue.
 */
package com.me.devicemanagement.framework.server.alerts;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.mailmanager.MailSettingAPI;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Sends a mail alert to the addresses in its JSON ("Email"). The alert type's data class (named in
 * conf/email-alerts.properties) turns the JSON into rows, written as the XML that makes the mail
 * body; an alert type without a data class is mailed with its JSON as the body.
 */
public class DCEMailAlertsHandler {
    private static Logger logger = Logger.getLogger("emailalerts");
    private static final String ALERT_CLASSES = "conf/email-alerts.properties";
    private static DCEMailAlertsHandler dcEMailAlertsHandler = null;

    public static synchronized DCEMailAlertsHandler getInstance() {
        if (dcEMailAlertsHandler == null) {
            dcEMailAlertsHandler = new DCEMailAlertsHandler();
        }
        return dcEMailAlertsHandler;
    }

    public void sendEMailAlerts(String alertType, String module, JSONObject jsonObj) throws Exception {
        String email = jsonObj.optString("Email", null);
        // Without an address, nothing is built or queued; the alert is only logged.
        if (email == null || email.isEmpty()) {
            logger.log(Level.INFO, "No address for the {0} alert of {1}", new Object[]{alertType, module});
            return;
        }
        String body = jsonObj.toString();
        // readAlertClasses gives an empty set when the file is not on the class path, so every
        // type then falls back to the JSON body.
        String alertClass = readAlertClasses().getProperty(alertType);
        if (alertClass != null) {
            // The named class needs a no-argument constructor and must extend DCEMailAlertData.
            // Otherwise reflection or the cast throws out of this method, and no mail is queued.
            DCEMailAlertData alertData = (DCEMailAlertData) Class.forName(alertClass).getDeclaredConstructor().newInstance();
            DataObject dataObject = alertData.createEmailAlertDO(jsonObj, new WritableDataObject());
            // The temporary file is deleted in finally, both after its text is read and when
            // generation reports no data.
            File dataFile = File.createTempFile(alertType, ".xml");
            try {
                if (!alertData.generateXMLDataFile(dataFile.getAbsolutePath(), dataObject)) {
                    logger.log(Level.WARNING, "No data for the {0} alert of {1}; nothing sent", new Object[]{alertType, module});
                    return;
                }
                // The XML is read back as UTF-8 and replaces the JSON body.
                body = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
            } finally {
                dataFile.delete();
            }
        }
        MailSettingAPI mailSettingAPI = ApiFactoryProvider.getMailSettingAPI();
        MailDetails mailDetails = new MailDetails(mailSettingAPI.getMailSenderDetails().get("mail.fromAddress"), email);
        mailDetails.senderDisplayName = mailSettingAPI.getMailSenderDetails().get("mail.fromName");
        mailDetails.subject = jsonObj.optString("Subject", alertType);
        mailDetails.bodyContent = body;
        mailSettingAPI.addToMailQueue(mailDetails, 1);
        logger.log(Level.INFO, "The {0} alert of {1} queued for {2}", new Object[]{alertType, module, email});
    }

    private static Properties readAlertClasses() throws Exception {
        Properties alertClasses = new Properties();
        URL url = DCEMailAlertsHandler.class.getClassLoader().getResource(ALERT_CLASSES);
        if (url != null) {
            try (InputStream in = url.openStream()) {
                alertClasses.load(in);
            }
        }
        return alertClasses;
    }
}
