package com.me.ems.onpremise.productbanner.api.v2.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.notification.ActionData;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.onpremise.productbanner.api.v2.model.BannerData;
import java.lang.reflect.Proxy;
import java.util.Map;
import javax.ws.rs.core.SecurityContext;
import org.junit.jupiter.api.Test;
import standin.mail.SmtpStandIn;

class ProductBannerControllerTest {

    /**
     * Dynamic proxy that answers getUserPrincipal with the given user and returns null from every
     * other SecurityContext method, so the controller must need only the principal.
     */
    private static SecurityContext as(User user) {
        return (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(),
                new Class<?>[]{SecurityContext.class}, (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? user : null);
    }

    @Test
    void evaluationBannerShowsUntilTheUserAnswersIt() throws Exception {
        ProductBannerController controller = new ProductBannerController();
        SecurityContext admin = as(new User(1L, 1L, "admin", "-", "local", null));
        BannerData banner = controller.getBannerData(admin);
        assertEquals("evaluation", banner.getBannerID());
        assertEquals("You are evaluating the server", banner.getTitle());
        // The banner links to a store address with a did parameter, whose value is not checked.
        assertTrue(banner.getUrl().startsWith("http://127.0.0.1:8020/store?p=EMS&did="));
        assertEquals("assist", banner.getActionData().get(0).getAction());

        // another user still sees it once admin closed it; with no mobile device nothing is left for admin
        assertEquals(200, controller.action(admin, "evaluation", "close").getStatus());
        assertFalse(controller.getBannerData(admin).isShowBanner());
        assertEquals("evaluation", controller.getBannerData(as(new User(2L, 2L, "guest", "-", "local", null))).getBannerID());
        // An unknown banner ID is refused with an APIException carrying IAM0003.
        assertEquals("IAM0003", assertThrows(APIException.class, () -> controller.action(admin, "noSuchBanner", "close")).getErrorCode());
    }

    @Test
    void assistanceIsMailedWithACopyToTheUser() throws Exception {
        ProductBannerController controller = new ProductBannerController();
        SecurityContext user = as(new User(3L, 3L, "jdoe", "-", "local", null));
        // With no mail.host property set, the assistance request fails with SMTP002 before
        // anything is sent.
        APIException noMailServer = assertThrows(APIException.class, () -> controller.assist(Map.of("mailID", "jdoe@example.com", "templateID", "evaluation"), user));
        assertEquals("SMTP002", noMailServer.getErrorCode());

        SmtpStandIn mailServer = new SmtpStandIn();
        System.setProperty("mail.host", "127.0.0.1");
        System.setProperty("mail.port", String.valueOf(mailServer.start(0)));
        try {
            assertEquals(200, controller.assist(Map.of("mailID", "jdoe@example.com", "templateID", "evaluation"), user).getStatus());
            // Polls every 100 ms, up to 50 times or about five seconds, because the mail may
            // arrive after assist() has returned.
            for (int wait = 0; wait < 50 && mailServer.getMails().isEmpty(); wait++) {
                Thread.sleep(100);
            }
            String mail = mailServer.getMails().get(0);
            // The request goes to sales@localhost with the user's given address on Cc, and the
            // subject repeats the banner title.
            assertTrue(mail.contains("To: sales@localhost\nCc: jdoe@example.com\nSubject: Assistance asked for: You are evaluating the server"), mail);
            assertTrue(mail.contains("The user jdoe (jdoe@example.com) asks for assistance."), mail);
            // After asking for assistance, the banner is no longer shown to this user.
            assertFalse(controller.getBannerData(user).isShowBanner());
        } finally {
            System.clearProperty("mail.host");
            System.clearProperty("mail.port");
            mailServer.stop();
        }
    }
}
