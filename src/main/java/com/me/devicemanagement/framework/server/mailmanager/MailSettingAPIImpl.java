/*
 * Queues mails onto one daemon thread that speaks SMTP over a raw socket, so mails go out one at a
 * time in the order they were submitted and addToMailQueue returns at once. The mail settings are
 * looked up again on each send, so a host configured later applies to mails already queued. Each
 * step waits for its expected reply code; a mismatch aborts that mail with a logged warning, and
 * the mail is not retried.
 */
package com.me.devicemanagement.framework.server.mailmanager;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends the server's mails over SMTP to the mail server of the settings mail.host and mail.port
 * (a server on this machine here), one at a time in the order queued.
 */
public class MailSettingAPIImpl implements MailSettingAPI {
    private static final Logger LOGGER = Logger.getLogger("MailLogger");
    /**
     * A single worker keeps the sends in order; as a daemon thread it does not keep the JVM from
     * exiting.
     */
    private static final ExecutorService MAIL_QUEUE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MailQueue");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public boolean isMailServerConfigured() {
        String host = SyMUtil.getProductSettingsProperty("mail.host", null);
        // A blank or whitespace-only host counts as not configured.
        return host != null && !host.trim().isEmpty();
    }

    /** mail.fromAddress and mail.fromName of the settings. */
    @Override
    public Hashtable<String, String> getMailSenderDetails() {
        Hashtable<String, String> details = new Hashtable<String, String>();
        for (String key : new String[]{"mail.fromAddress", "mail.fromName"}) {
            String value = SyMUtil.getProductSettingsProperty(key, null);
            // Unset keys are left out, since a Hashtable rejects null values.
            if (value != null) {
                details.put(key, value);
            }
        }
        return details;
    }

    /** The content with the footer note (message dc.common.mail.footer_note) and its $placeholders$ filled. */
    @Override
    public String appendFooterNote(String content, Properties placeholders) {
        String footer = I18N.getMsg("dc.common.mail.footer_note");
        if (placeholders != null) {
            for (String name : placeholders.stringPropertyNames()) {
                // Placeholder names are replaced literally, so a key must include its delimiters:
                // key $user$ replaces $user$.
                footer = footer.replace(name, placeholders.getProperty(name));
            }
        }
        return content + footer;
    }

    @Override
    public void addToMailQueue(MailDetails mailDetails, int priority) {
        // Runs send later on the queue thread, in submission order; send catches and logs its own
        // failures.
        MAIL_QUEUE.submit(() -> send(mailDetails));
    }

    private void send(MailDetails mail) {
        // Checked when the mail reaches the front of the queue, not when it was queued.
        if (!isMailServerConfigured()) {
            LOGGER.log(Level.WARNING, "Mail server not configured; mail \"{0}\" not sent", mail.subject);
            return;
        }
        String host = SyMUtil.getProductSettingsProperty("mail.host", null);
        int port = Integer.parseInt(SyMUtil.getProductSettingsProperty("mail.port", "25"));
        try (Socket socket = new Socket(host, port);
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
            expect(in, "220");
            command(out, in, "HELO " + java.net.InetAddress.getLocalHost().getHostName(), "250");
            command(out, in, "MAIL FROM:<" + mail.fromAddress + ">", "250");
            // Cc addresses go into the envelope too, so they receive the mail. Blank pieces from
            // commas, as in "a@x,,b@x", are skipped.
            StringBuilder recipients = new StringBuilder(mail.toAddress);
            if (mail.ccAddress != null && !mail.ccAddress.isEmpty()) {
                recipients.append(',').append(mail.ccAddress);
            }
            for (String recipient : recipients.toString().split(",")) {
                if (!recipient.trim().isEmpty()) {
                    command(out, in, "RCPT TO:<" + recipient.trim() + ">", "250");
                }
            }
            command(out, in, "DATA", "354");
            StringBuilder data = new StringBuilder();
            data.append("From: ").append(mail.senderDisplayName == null ? "" : "\"" + mail.senderDisplayName + "\" ").append('<').append(mail.fromAddress).append(">\r\n");
            data.append("To: ").append(mail.toAddress).append("\r\n");
            if (mail.ccAddress != null && !mail.ccAddress.isEmpty()) {
                data.append("Cc: ").append(mail.ccAddress).append("\r\n");
            }
            data.append("Subject: ").append(mail.subject == null ? "" : mail.subject).append("\r\n");
            data.append("MIME-Version: 1.0\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n");
            // Bare \n and \r\n line ends both become \r\n as SMTP requires; a null body is sent as
            // the text null.
            for (String line : String.valueOf(mail.bodyContent).split("\r?\n")) {
                // Dot-stuffing: a body line starting with a dot gets another dot, so the server
                // doesn't read it as the end of the data.
                data.append(line.startsWith(".") ? "." + line : line).append("\r\n");
            }
            // The lone dot ends DATA; command appends its CRLF and then waits for 250.
            data.append('.');
            command(out, in, data.toString(), "250");
            command(out, in, "QUIT", "221");
            LOGGER.log(Level.INFO, "Mail \"{0}\" sent to {1}", new Object[]{mail.subject, mail.toAddress});
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while sending mail \"" + mail.subject + "\" to " + mail.toAddress, ex);
        }
    }

    private static void command(Writer out, BufferedReader in, String line, String expectedCode) throws Exception {
        out.write(line + "\r\n");
        out.flush();
        expect(in, expectedCode);
    }

    /** Reads the server's (possibly multi-line) reply and checks its code. */
    private static void expect(BufferedReader in, String expectedCode) throws Exception {
        String reply;
        do {
            reply = in.readLine();
            // End of stream in mid-conversation is reported instead of looping on null.
            if (reply == null) {
                throw new Exception("Mail server closed the connection");
            }
        } while (reply.length() > 3 && reply.charAt(3) == '-');
        if (!reply.startsWith(expectedCode)) {
            throw new Exception("Mail server answered: " + reply);
        }
    }
}
