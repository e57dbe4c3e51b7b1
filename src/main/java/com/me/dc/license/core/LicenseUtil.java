/*
 * Builds the banner data shown during a trial licence and offers a few licence-related lookups.
 * Both evaluation methods return a map with the keys isDemoMode, evalMsg, priceQuoteMsg and
 * priceQuoteURL. They pick the message by how many trial days remain and the URL by whether the
 * server is SAS. On SAS the URL is the in-app subscription page; other servers fill placeholders
 * in a quote or edition-comparison URL template from the product loader properties.
 */
package com.me.dc.license.core;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.server.quicklaunch.core.QuickLaunchUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class LicenseUtil {

    private static Logger logger = Logger.getLogger("LicenseLogger");
    public static final String IS_DEMO_MODE = "isDemoMode";
    public static final String PRICE_QUOTE_MSG = "priceQuoteMsg";
    public static final String PRICE_QUOTE_URL = "priceQuoteURL";
    public static final String EVAL_MSG = "evalMsg";

    /**
     * MSP trial details: every map gets isDemoMode false and an evalMsg, but the quote message and
     * URL are added only when the logged-in user has the admin role.
     */
    public static Map<String, Object> mspEvaluationDetails(long evalDays) throws Exception {
        Map<String, Object> detailsMap = new HashMap<>(6);
        detailsMap.put("isDemoMode", false);
        Map<String, String> productProperties = SyMUtil.getProductLoaderProperties();
        // The pattern's group captures the name between braces, for example did for {did}, and it
        // is passed to replacePlaceHolders together with the product properties.
        String priceQuoteURL = CustomerInfoUtil.isSAS() ? "/webclient#/uems/admin/subscription" :
                QuickLaunchUtil.replacePlaceHolders("{get_quote}?p={trackingcode}&did={did}&bn={buildnumber}&id={it}&lt1={licenseType}&pt={productType}&som={som}&lang={lang}&mdm={mdm}&supportType={supportType}", productProperties, Pattern.compile("\\{(.*?)}"));
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        if (DMUserHandler.isUserInAdminRole(loginId)) {
            detailsMap.put("priceQuoteMsg", I18N.getMsg("desktopcentral.common.get_qoute", new Object[0]));
            detailsMap.put("priceQuoteURL", priceQuoteURL);
        }
        // More than 20 days gives the trial message with the count, 2 to 20 days the trial-edition
        // message with the count, and 1 day or fewer, including 0 or negative values, the
        // one-more-day text. For example, 21 picks the first branch and 20 the second.
        if (evalDays > 20L) {
            detailsMap.put("evalMsg", I18N.getMsg("dc.license.subscription.enjoy_your_trial", new Object[]{evalDays}));
        } else if (evalDays > 1L) {
            detailsMap.put("evalMsg", I18N.getMsg("dm.mdmod.subscription.trial_edition", new Object[]{evalDays}));
        } else {
            detailsMap.put("evalMsg", I18N.getMsg("dm.mdmod.subscription.trial_edition_one_more_day", new Object[0]));
        }
        return detailsMap;
    }

    /**
     * Enterprise trial details: unlike the MSP version, all three keys are filled whatever the
     * user's role.
     */
    public static Map<String, Object> enterpriseEvaluationDetails(long evalDays) throws Exception {
        Map<String, Object> detailsMap = new HashMap<>(6);
        detailsMap.put("isDemoMode", false);
        Map<String, String> productProperties = SyMUtil.getProductLoaderProperties();
        // With more than 20 days left, the message depends on whether the product is the OSD one,
        // and the link is the full quote URL.
        if (evalDays > 20L) {
            detailsMap.put("evalMsg", CustomerInfoUtil.isOSDProduct() ? I18N.getMsg("dc.license.subscription.explore_osd", new Object[]{evalDays}) : I18N.getMsg("dc.license.subscription.explore_desktop_central", new Object[]{evalDays}));
            detailsMap.put("priceQuoteMsg", I18N.getMsg("desktopcentral.common.get_qoute", new Object[0]));
            detailsMap.put("priceQuoteURL", CustomerInfoUtil.isSAS() ? "/webclient#/uems/admin/subscription" : QuickLaunchUtil.replacePlaceHolders("{get_quote}?p={trackingcode}&did={did}&bn={buildnumber}&id={it}&lt1={licenseType}&pt={productType}&som={som}&lang={lang}&mdm={mdm}&supportType={supportType}", productProperties, Pattern.compile("\\{(.*?)}")));
        } else if (evalDays > 1L) {
            detailsMap.put("evalMsg", I18N.getMsg("dm.mdmod.subscription.trial_edition", new Object[]{evalDays}));
            detailsMap.put("priceQuoteMsg", CustomerInfoUtil.isSAS() ? I18N.getMsg("desktopcentral.common.get_qoute", new Object[0]) : I18N.getMsg("dc.license.subscription.explore_editions", new Object[0]));
            detailsMap.put("priceQuoteURL", CustomerInfoUtil.isSAS() ? "/webclient#/uems/admin/subscription" : QuickLaunchUtil.replacePlaceHolders("{edition_comparison_matrix}?p={trackingcode}&did={did}", productProperties, Pattern.compile("\\{(.*?)}")));
        } else {
            detailsMap.put("evalMsg", I18N.getMsg("dm.mdmod.subscription.trial_edition_one_more_day", new Object[0]));
            detailsMap.put("priceQuoteMsg", CustomerInfoUtil.isSAS() ? I18N.getMsg("desktopcentral.common.get_qoute", new Object[0]) : I18N.getMsg("dc.license.subscription.explore_editions", new Object[0]));
            detailsMap.put("priceQuoteURL", CustomerInfoUtil.isSAS() ? "/webclient#/uems/admin/subscription" : QuickLaunchUtil.replacePlaceHolders("{edition_comparison_matrix}?p={trackingcode}&did={did}", productProperties, Pattern.compile("\\{(.*?)}")));
        }
        return detailsMap;
    }

    public static boolean isSasProfessionalEdition() {
        String productType = DCLicenseHandler.getInstance().getProductType();
        // True only on SAS when the product type equals Professional, ignoring case.
        return CustomerInfoUtil.isSAS() && productType.equalsIgnoreCase("Professional");
    }

    /**
     * Outside SAS the store link is the I18N text for the store_url product key with the
     * installation's did appended. If that lookup throws, the error is logged and whatever was
     * built so far is returned, possibly an empty string. On SAS the link is this server's
     * subscription page.
     */
    public String getStoreUrl() {
        String storeUrl = "";
        if (!CustomerInfoUtil.isSAS()) {
            try {
                storeUrl = I18N.getMsg(ProductUrlLoader.getInstance().getValue("store_url"), new Object[0]);
                storeUrl = storeUrl + "?did=" + com.adventnet.sym.server.util.SyMUtil.getDIDValue();
            } catch (final Exception ex) {
                logger.log(Level.SEVERE, "Exception in getStoreUrl() ", ex);

            }
        } else {
            storeUrl = ApiFactoryProvider.getUtilAccessAPI().getServerURL() + "/webclient#/uems/admin/subscription";
        }
        return storeUrl;
    }

    public boolean isLicenseTabsApplicable(){
        return DCApiFactoryProvider.getDCUtilAccessAPI().isLicenseTabsApplicable();
    }

    public boolean isOfferTabApplicable(){
        return DCApiFactoryProvider.getDCUtilAccessAPI().isTabApplicableToDisplay();
    }
}
