/*
 * Builds and queues an alert mail from a stored template. The template row for the alert type
 * supplies recipients, subject and body, fill replaces placeholder text with the alert's property
 * values, and the sender comes from the mail settings. Nothing is thrown to the caller: a missing
 * template, an unconfigured mail server or any exception is logged and the mail is skipped.
 */
package com.me.mdm.server.alerts;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.mailmanager.MailSettingAPI;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Mails an MDM alert: the template of the alert type (MDMAlertMailTemplate: recipients, subject
 * and HTML body) with its $placeholders$ filled from the alert's properties.
 */
public class MDMAlertMailGeneratorUtil {

    private Logger logger;

    public MDMAlertMailGeneratorUtil(Logger logger) {
        this.logger = logger;
    }

    public void sendMail(Long alertType, String module, Long customerId, Properties alertProperties) {
        try {
            // The template is looked up by primary key, the alert type, such as
            // INACTIVE_DEVICE_MAIL_NOTIFICATION_TEMPLATE.
            Row template = MDMUtil.getPersistence().get("MDMAlertMailTemplate", alertType).getRow("MDMAlertMailTemplate");
            if (template == null) {
                logger.log(Level.WARNING, "No mail template for alert {0}", alertType);
                return;
            }
            MailSettingAPI mailSettingAPI = ApiFactoryProvider.getMailSettingAPI();
            if (!mailSettingAPI.isMailServerConfigured()) {
                logger.log(Level.WARNING, "Mail server not configured; {0} alert {1} of customer {2} not mailed", new Object[]{module, alertType, customerId});
                return;
            }
            // The recipient list is filled as well, so an alert property can supply the address.
            MailDetails mailDetails = new MailDetails(mailSettingAPI.getMailSenderDetails().get("mail.fromAddress"), fill((String) template.get("TO_ADDRESS"), alertProperties));
            mailDetails.senderDisplayName = mailSettingAPI.getMailSenderDetails().get("mail.fromName");
            mailDetails.subject = fill((String) template.get("SUBJECT"), alertProperties);
            mailDetails.bodyContent = fill((String) template.get("DESCRIPTION"), alertProperties);
            mailSettingAPI.addToMailQueue(mailDetails, 1);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while mailing alert " + alertType + " of customer " + customerId, ex);
        }
    }

    private static String fill(String text, Properties alertProperties) {
        for (Object key : alertProperties.keySet()) {
            // Each key is replaced as plain text wherever it occurs. With key $days$ and value 30,
            // "Inactive for $days$ days" becomes "Inactive for 30 days". A null template column
            // fails here, and the exception is caught and logged in sendMail.
            text = text.replace(String.valueOf(key), String.valueOf(alertProperties.get(key)));
        }
        return text;
    }
}
