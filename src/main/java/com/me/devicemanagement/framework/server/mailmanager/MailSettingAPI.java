package com.me.devicemanagement.framework.server.mailmanager;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The server's outgoing mail: its mail server settings and the queue of mails to send.
 */
public interface MailSettingAPI {
    boolean isMailServerConfigured();

    Hashtable<String, String> getMailSenderDetails();

    String appendFooterNote(String content, Properties placeholders);

    void addToMailQueue(MailDetails mailDetails, int priority);
}
