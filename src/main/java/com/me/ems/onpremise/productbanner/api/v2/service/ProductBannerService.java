/*
 * Chooses the product banner to show and records users' answers to it. Every call reads the
 * templates afresh from the classpath. getBannerData walks them in file order, skips any already
 * answered, tests each one's conditions against facts from the licence and device counts, and
 * builds the first match with translated texts. updateBannerAction stores an answer as a SyM
 * parameter, server-wide or per user, under the productBanner. prefix that getUserAction reads
 * back. assistCustomer queues a mail and then records the answer assist.
 */
package com.me.ems.onpremise.productbanner.api.v2.service;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.mailmanager.MailSettingAPI;
import com.me.devicemanagement.framework.server.notification.ActionData;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.server.quicklaunch.core.QuickLaunchUtil;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.onpremise.productbanner.api.v2.model.BannerData;
import com.me.ems.onpremise.productbanner.api.v2.model.Condition;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

/**
 * The product banners of conf/product-banners.json: each template shows while all its conditions
 * hold for this server (licence type, product type and code, managed computers and mobile devices)
 * and until the user (or, for all users, anyone) has answered it with one of its actions. Texts
 * are message keys; the address may name product facts as {placeholders}.
 */
public class ProductBannerService {

    private static final Logger LOGGER = Logger.getLogger(ProductBannerService.class.getName());
    private static final String TEMPLATES_FILE = "conf/product-banners.json";
    private static final String ACTION_PARAM_PREFIX = "productBanner.";
    /**
     * Each {name} is matched lazily, so an address with two placeholders gives two matches rather
     * than one spanning both.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(.*?)}");
    private final ObjectMapper mapper = new ObjectMapper();

    private List<Map<String, Object>> getTemplates() throws Exception {
        try (InputStream in = ProductBannerService.class.getClassLoader().getResourceAsStream(TEMPLATES_FILE)) {
            // A missing file gives an empty list, so getBannerData then returns the dummy banner
            // and getTemplate refuses every id.
            return in == null ? new ArrayList<>() : mapper.readValue(in, List.class);
        }
    }

    private Map<String, Object> getTemplate(String bannerID) throws Exception {
        for (Map<String, Object> template : getTemplates()) {
            // Ids are compared as text, so a numeric templateID in the file matches its string
            // form.
            if (String.valueOf(template.get("templateID")).equals(bannerID)) {
                return template;
            }
        }
        // This bad request also serves callers as the check that an id names a real template.
        throw new APIException(Response.Status.BAD_REQUEST, "IAM0003", "ems.productbanner.unknown_template", bannerID);
    }

    private Map<String, Object> getServerFacts() {
        // Each fact is stored under the same property name that a condition's key reports, so
        // holds finds it by that name.
        Map<String, Object> facts = new HashMap<>();
        facts.put(Condition.Key.LICENSE_TYPE.getPropertyName(), LicenseProvider.getInstance().getLicenseType());
        facts.put(Condition.Key.PRODUCT_TYPE.getPropertyName(), LicenseProvider.getInstance().getProductType());
        facts.put(Condition.Key.PRODUCT_CODE.getPropertyName(), ApiFactoryProvider.getUtilAccessAPI().getCustomerProduct());
        facts.put(Condition.Key.COMPUTER_COUNT.getPropertyName(), SoMUtil.getInstance().getManagedComputersCount(null));
        facts.put(Condition.Key.MOBILE_DEVICE_COUNT.getPropertyName(), ManagedDeviceHandler.getInstance().getManagedDeviceCount());
        return facts;
    }

    private static boolean holds(Condition<?> condition, Map<String, Object> facts) {
        // A fact that is absent becomes the text null, and all text comparisons ignore case.
        String fact = String.valueOf(facts.get(condition.getKey().getPropertyName()));
        Object value = condition.getValue();
        switch (condition.getComparator()) {
            case EQUALS:
                return fact.equalsIgnoreCase(String.valueOf(value));
            case NOT_EQUALS:
                return !fact.equalsIgnoreCase(String.valueOf(value));
            case IN:
            case NOT_IN:
                // One test serves both cases. Example: with value [Free, Trial] and fact trial,
                // found is true, so IN holds and NOT_IN does not.
                boolean found = ((Collection<?>) value).stream().anyMatch(item -> fact.equalsIgnoreCase(String.valueOf(item)));
                return found == (condition.getComparator() == Condition.Comparator.IN);
            default:
                // Every other comparator compares both sides as numbers, so a non-numeric fact or
                // value throws and getBannerData reports a generic error. Example: 60 managed
                // computers against GREATER_THAN 50 gives a positive comparison, so the condition
                // holds.
                int comparison = Double.compare(Double.parseDouble(fact), Double.parseDouble(String.valueOf(value)));
                switch (condition.getComparator()) {
                    case GREATER_THAN:
                        return comparison > 0;
                    case LESS_THAN:
                        return comparison < 0;
                    case GREATER_THAN_EQUALS:
                        return comparison >= 0;
                    // Any numeric comparator not named above is treated as at most.
                    default:
                        return comparison <= 0;
                }
        }
    }

    private static String getUserAction(String bannerID, User user, boolean isForAllUsers) {
        // Any stored answer, whatever its action, hides the banner. All-users mode reads the
        // server-wide parameter; otherwise the user's own is read.
        return isForAllUsers ? SyMUtil.getSyMParameter(ACTION_PARAM_PREFIX + bannerID) : SyMUtil.getUserParameter(user.getUserID(), ACTION_PARAM_PREFIX + bannerID);
    }

    /** The first banner that applies and has no answer yet; the dummy banner (not shown) when none. */
    public BannerData getBannerData(User user, boolean isForAllUsers) throws APIException {
        try {
            Map<String, Object> facts = getServerFacts();
            Map<String, String> productProperties = SyMUtil.getProductLoaderProperties();
            for (Map<String, Object> template : getTemplates()) {
                String bannerID = String.valueOf(template.get("templateID"));
                if (getUserAction(bannerID, user, isForAllUsers) != null) {
                    continue;
                }
                boolean applies = true;
                // A template without conditions applies. Once a condition fails, && skips testing
                // the rest.
                for (Object condition : (List<?>) template.getOrDefault("conditions", new ArrayList<>())) {
                    applies = applies && holds(mapper.convertValue(condition, Condition.class), facts);
                }
                if (!applies) {
                    continue;
                }
                // The address's {placeholders} are filled from the product loader properties,
                // while the images and colour are passed as they are in the file.
                BannerData.Builder builder = new BannerData.Builder(bannerID, I18N.getMsg((String) template.get("reviewUserPanelMsg")),
                        I18N.getMsg((String) template.get("message")), QuickLaunchUtil.replacePlaceHolders(String.valueOf(template.get("url")), productProperties, PLACEHOLDER),
                        (String) template.get("backgroundImage"), (String) template.get("platformImage"), (String) template.get("backgroundColor"))
                        .title(I18N.getMsg((String) template.get("title"))).showBanner(true);
                for (Object action : (List<?>) template.getOrDefault("actionData", new ArrayList<>())) {
                    ActionData actionData = mapper.convertValue(action, ActionData.class);
                    // Only each action's display text is translated; its action and address are
                    // kept from the file.
                    builder.addActionData(new ActionData(actionData.getAction(), I18N.getMsg(actionData.getDisplayText()), actionData.getUrl()));
                }
                return builder.build();
            }
            return BannerData.getDummyInstance();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the product banner", ex);
            throw new APIException("GENERIC0005");
        }
    }

    /** Keeps the user's (or everyone's) answer to the banner, which then no longer shows. */
    public void updateBannerAction(String bannerID, String action, User user, Boolean isForAllUsers) throws APIException {
        try {
            getTemplate(bannerID);
            // A null isForAllUsers counts as false and stores the answer for this user only.
            if (Boolean.TRUE.equals(isForAllUsers)) {
                SyMUtil.updateSyMParameter(ACTION_PARAM_PREFIX + bannerID, String.valueOf(action));
            } else {
                SyMUtil.updateUserParameter(user.getUserID(), ACTION_PARAM_PREFIX + bannerID, String.valueOf(action));
            }
        } catch (APIException ex) {
            // Rethrown unchanged so that the unknown-template bad request reaches the caller
            // instead of becoming the generic error.
            throw ex;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while saving the product banner action", ex);
            throw new APIException("GENERIC0005");
        }
    }

    /**
     * Mails the request for assistance to the address of the setting banner.assist.mail, with a
     * copy to the user's address, and answers the banner with "assist".
     */
    public void assistCustomer(User user, String bannerID, String mailID) throws APIException {
        try {
            Map<String, Object> template = getTemplate(bannerID);
            MailSettingAPI mailSettingAPI = ApiFactoryProvider.getMailSettingAPI();
            // Without a mail server the request is refused before anything is queued or recorded.
            if (!mailSettingAPI.isMailServerConfigured()) {
                throw new APIException(Response.Status.BAD_REQUEST, "SMTP002", "ems.productbanner.mail_server_not_configured");
            }
            // The sender's address and display name come from the mail server settings.
            MailDetails mail = new MailDetails(mailSettingAPI.getMailSenderDetails().get("mail.fromAddress"), SyMUtil.getProductSettingsProperty("banner.assist.mail", null));
            mail.senderDisplayName = mailSettingAPI.getMailSenderDetails().get("mail.fromName");
            mail.ccAddress = mailID;
            mail.subject = I18N.getMsg("ems.productbanner.assist.subject", I18N.getMsg((String) template.get("title")));
            mail.bodyContent = I18N.getMsg("ems.productbanner.assist.content", user.getName(), mailID, SyMUtil.getDIDValue(),
                    LicenseProvider.getInstance().getLicenseType(), LicenseProvider.getInstance().getProductType());
            mailSettingAPI.addToMailQueue(mail, 1);
            // The answer is recorded for this user only, after the mail is queued. If this step
            // fails, the mail stays queued while the call reports an error.
            updateBannerAction(bannerID, "assist", user, Boolean.FALSE);
        } catch (APIException ex) {
            throw ex;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while asking for assistance on the product banner", ex);
            throw new APIException("GENERIC0005");
        }
    }
}
