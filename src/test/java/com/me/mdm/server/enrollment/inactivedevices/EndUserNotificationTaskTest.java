package com.me.mdm.server.enrollment.inactivedevices;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import org.junit.jupiter.api.Test;
import standin.mail.SmtpStandIn;

class EndUserNotificationTaskTest {

    private static final long DAY = 86400000L;

    private static void device(Long userId, String name, long lastContact) throws Exception {
        Long deviceId = (Long) add("Resource", "NAME", name, "RESOURCE_TYPE", 120, "CUSTOMER_ID", 1L).get("RESOURCE_ID");
        add("ManagedDevice", "RESOURCE_ID", deviceId, "UDID", name, "PLATFORM_TYPE", 1, "MANAGED_STATUS", 2);
        add("AgentContact", "RESOURCE_ID", deviceId, "LAST_CONTACT_TIME", lastContact);
        add("ManagedUserToDevice", "MANAGED_USER_ID", userId, "MANAGED_DEVICE_ID", deviceId);
        Long modelId = (Long) add("MdModelInfo", "MODEL_NAME", "iPhone <15>").get("MODEL_ID");
        add("MdDeviceInfo", "RESOURCE_ID", deviceId, "MODEL_ID", modelId, "IMEI", "35 000", "SERIAL_NUMBER", "SN-" + name);
    }

    @Test
    void usersOfDevicesInactiveSinceTodayGetOneMailListingTheirDevices() throws Exception {
        SmtpStandIn smtp = new SmtpStandIn();
        System.setProperty("mail.host", "127.0.0.1");
        System.setProperty("mail.port", String.valueOf(smtp.start(0)));
        try {
            DataObject policy = DataAccess.get("InactiveDevicePolicyDetails", new Criteria(Column.getColumn("InactiveDevicePolicyDetails", "CUSTOMER_ID"), 1L, QueryConstants.EQUAL));
            Row row = policy.getFirstRow("InactiveDevicePolicyDetails");
            row.set("NOTIFICATION_TYPE", 1);
            policy.updateRow(row);
            DataAccess.update(policy);
            long now = System.currentTimeMillis();
            Long newlyInactive = (Long) add("Resource", "NAME", "ann", "RESOURCE_TYPE", 2, "CUSTOMER_ID", 1L).get("RESOURCE_ID");
            add("ManagedUser", "MANAGED_USER_ID", newlyInactive, "EMAIL_ADDRESS", "ann@example.com", "DISPLAY_NAME", "Ann");
            device(newlyInactive, "ann-phone", now - 30 * DAY - DAY / 2);
            device(newlyInactive, "ann-pad", now - 45 * DAY);
            Long longInactive = (Long) add("Resource", "NAME", "bob", "RESOURCE_TYPE", 2, "CUSTOMER_ID", 1L).get("RESOURCE_ID");
            add("ManagedUser", "MANAGED_USER_ID", longInactive, "EMAIL_ADDRESS", "bob@example.com", "DISPLAY_NAME", "Bob");
            device(longInactive, "bob-phone", now - 45 * DAY);

            new EndUserNotificationTask().checkAndNotifyInActiveDevices();
            for (int i = 0; i < 100 && smtp.getMails().isEmpty(); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(300);
            assertEquals(1, smtp.getMails().size());
            String mail = smtp.getMails().get(0);
            assertTrue(mail.contains("To: ann@example.com\nSubject: Your devices have not contacted the server for 30 days"), mail);
            assertTrue(mail.contains("Dear Ann") && mail.contains("ann-phone") && mail.contains("ann-pad") && mail.contains("iPhone &lt;15&gt;"), mail);
            assertTrue(mail.contains("<td style=\"text-align: center;\">45</td>"), mail);
        } finally {
            System.clearProperty("mail.host");
            System.clearProperty("mail.port");
            smtp.stop();
        }
    }
}
