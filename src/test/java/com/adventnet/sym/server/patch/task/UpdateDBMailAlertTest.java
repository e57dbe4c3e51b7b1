/*
 * Checks that the patch database update alert mails the stored outcome to the address it is given.
 * Two patch report parameters are written first, SmtpStandIn receives mail through mail.host and
 * mail.port, and the task runs with an email and forcesync false. Exactly one mail must arrive,
 * with the update subject and NEW_PATCHES_COUNT 12 as a quoted JSON pair.
 */
package com.adventnet.sym.server.patch.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.patch.util.PatchUtil;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import standin.mail.SmtpStandIn;

class UpdateDBMailAlertTest {

    @Test
    void theOutcomeOfTheUpdateIsMailedToTheGivenAddress() throws Exception {
        // The report parameters are written before the task runs, so the mail can carry them.
        PatchUtil.getInstance().updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.SUCCESS");
        PatchUtil.getInstance().updatePatchReportParameter("NEW_PATCHES_COUNT", "12");
        SmtpStandIn smtp = new SmtpStandIn();
        System.setProperty("mail.host", "127.0.0.1");
        System.setProperty("mail.port", String.valueOf(smtp.start(0)));
        try {
            Properties props = new Properties();
            props.put("email", "patch-admin@example.com");
            props.put("forcesync", false);
            new UpdateDBMailAlert().executeTask(props);
            // Waits up to about ten seconds for the first mail.
            for (int i = 0; i < 100 && smtp.getMails().isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals(1, smtp.getMails().size());
            String mail = smtp.getMails().get(0);
            assertTrue(mail.contains("Subject: Patch database update: "), mail);
            // The value appears quoted because it was stored as the string "12".
            assertTrue(mail.contains("\"NEW_PATCHES_COUNT\":\"12\""), mail);
        } finally {
            // The mail properties are cleared, so later tests do not send to this port.
            System.clearProperty("mail.host");
            System.clearProperty("mail.port");
            smtp.stop();
        }
    }
}
