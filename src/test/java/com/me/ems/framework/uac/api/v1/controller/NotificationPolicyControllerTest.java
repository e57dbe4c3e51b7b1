package com.me.ems.framework.uac.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.NotificationEventsModel;
import com.me.ems.framework.uac.api.v1.model.NotificationPolicy;
import com.me.ems.framework.uac.api.v1.model.User;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.SecurityContext;
import org.junit.jupiter.api.Test;

class NotificationPolicyControllerTest {

    private static ContainerRequestContext requestOf(User user) {
        SecurityContext security = (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(),
                new Class<?>[]{SecurityContext.class}, (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? user : null);
        return (ContainerRequestContext) Proxy.newProxyInstance(ContainerRequestContext.class.getClassLoader(),
                new Class<?>[]{ContainerRequestContext.class}, (proxy, method, args) -> method.getName().equals("getSecurityContext") ? security : null);
    }

    private static NotificationPolicy policy(String mail) {
        NotificationPolicy policy = new NotificationPolicy();
        policy.setNotificationMails(List.of(mail));
        policy.setNotificationEvents(new NotificationEventsModel(Map.of("LOGIN_FAILURE", "true")));
        return policy;
    }

    @Test
    void policyNeedsAMailServerAndAdministratorsAndIsThenSavedAndRead() throws Exception {
        NotificationPolicyController controller = new NotificationPolicyController();
        Long adminLogin = DMUserHandler.getLoginIdForUser("admin", null);
        User admin = new User(DMUserHandler.getUserIdForLoginId(adminLogin), adminLogin, "admin", "-", "local", null);
        // an inactive policy reads as empty
        assertEquals(null, ((NotificationPolicy) controller.getNotificationPolicyDetails().getEntity()).getNotificationEvents());

        System.clearProperty("mail.host");
        APIException noMail = assertThrows(APIException.class, () -> controller.saveNotificationPolicyDetails(policy("admin@example.com"), requestOf(admin), null));
        assertEquals("SMTP002", noMail.getErrorCode());

        System.setProperty("mail.host", "localhost");
        try {
            Row contact = new Row("AaaContactInfo");
            contact.set("EMAILID", "admin@example.com");
            DataObject contactDO = new WritableDataObject();
            contactDO.addRow(contact);
            SyMUtil.getPersistence().add(contactDO);
            Row rel = new Row("AaaUserContactInfo");
            rel.set("USER_ID", admin.getUserID());
            rel.set("CONTACTINFO_ID", contact.get("CONTACTINFO_ID"));
            DataObject relDO = new WritableDataObject();
            relDO.addRow(rel);
            SyMUtil.getPersistence().add(relDO);

            // the policy's events are starting rows; a save changes their values
            Row event = new Row("UserNotification");
            event.set("NOTIFICATION_ID", SyMUtil.getPersistence().get("UserNotificationPolicy", (com.adventnet.ds.query.Criteria) null).getFirstValue("UserNotificationPolicy", "NOTIFICATION_ID"));
            event.set("NOTIFICATION_TYPE", "LOGIN_FAILURE");
            event.set("NOTIFICATION_VALUE", "false");
            DataObject eventDO = new WritableDataObject();
            eventDO.addRow(event);
            SyMUtil.getPersistence().add(eventDO);

            APIException notAdmin = assertThrows(APIException.class, () -> controller.saveNotificationPolicyDetails(policy("guest@example.com"), requestOf(admin), null));
            assertEquals(400, notAdmin.getResponse().getStatus());

            assertEquals(202, controller.saveNotificationPolicyDetails(policy("admin@example.com"), requestOf(admin), null).getStatus());
            NotificationPolicy saved = (NotificationPolicy) controller.getNotificationPolicyDetails().getEntity();
            assertEquals(List.of("admin@example.com"), saved.getNotificationMails());
            assertEquals(Map.of("LOGIN_FAILURE", "true"), saved.getNotificationEvents().getNotificationEventDetailsMap());
        } finally {
            System.clearProperty("mail.host");
        }
    }
}
