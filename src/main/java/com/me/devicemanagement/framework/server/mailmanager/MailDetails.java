package com.me.devicemanagement.framework.server.mailmanager;

/**
 * A mail to send: sender, recipients (comma-separated), subject and HTML body.
 */
public class MailDetails {
    public String fromAddress;
    public String toAddress;
    public String ccAddress;
    public String senderDisplayName;
    public String subject;
    public String bodyContent;
    public String attachment;

    public MailDetails(String fromAddress, String toAddress) {
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
    }
}
