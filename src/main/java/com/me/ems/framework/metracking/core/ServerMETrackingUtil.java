/*
 * Rewrites usage-tracking parameter names and keeps a stored rebranding flag in sync. Static
 * helpers map names under three fixed prefixes to an interacted-techs key, and copy rebranding
 * state from two system parameters into a third, caching its first lookup in a static field.
 * Instance methods read the license type and either derive trial-day or first-login copies of a
 * top-navigation click entry, or rename one in place, each dropping the first 10 characters of the
 * name.
 */
package com.me.ems.framework.metracking.core;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.metracking.entity.ServerMETrackingInteractionData;
import com.me.ems.framework.uac.api.v1.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerMETrackingUtil {
    private static final Logger logger = Logger.getLogger(ServerMETrackingUtil.class.getName());

    /**
     * The first matching prefix, in this order, decides the rewrite.
     */
    private static final List<String> prefixList = Collections.unmodifiableList(Arrays.asList("SUPPORT.", "USER_SLIDER.", "TOPNAVBAR_ACTIONS."));

    private final User user;

    public static ServerMETrackingUtil getInstance(User user) {
        return new ServerMETrackingUtil(user);
    }

    private ServerMETrackingUtil(User user) {
        this.user = user;
    }

    /**
     * Read once per class load; an absent parameter is cached as "NP", which then disables the
     * update for as long as the class stays loaded.
     */
    private static Optional<String> isAlreadyRebrandedBefore2312Exists = Optional.empty();

    /**
     * Example: "SUPPORT.Chat" becomes "SUPPORT_INTERACTED_TECHS.Chat"; an unlisted prefix, or a
     * null name (which fails when startsWith is bound and is caught), gives empty.
     */
    public static Optional<String> getReplacedParamNameIfEligibleForTechCount(String paramName) {
        try {
            return prefixList.stream().filter(paramName::startsWith).findFirst()
                    .map(keyPrefix -> paramName.substring(0, paramName.indexOf(".")) + ServerMETrackingConstants.INTERACTED_TECHS_SUFFIX + paramName.substring(keyPrefix.length()));
        } catch (Exception e) {
            logger.log(Level.SEVERE, String.format("Exception while getting replaced param name for the paramName %s", paramName), e);
        }
        return Optional.empty();
    }

    public static void updateRebrandMETrackingData() {
        if (!isAlreadyRebrandedBefore2312Exists.isPresent()) {
            isAlreadyRebrandedBefore2312Exists = Optional.ofNullable(SyMUtil.getSyMParameter("ARBUB2312"));
            if (!isAlreadyRebrandedBefore2312Exists.isPresent()) {
                isAlreadyRebrandedBefore2312Exists = Optional.of("NP");
            }
        }
        // Once the parameter was found, this runs on every call and recomputes the flag from the
        // current values.
        if (!isAlreadyRebrandedBefore2312Exists.get().equals("NP")) {
            boolean isRebranded = Boolean.parseBoolean(SyMUtil.getSyMParameter(ServerMETrackingConstants.IS_REBRANDED_FROM_DB));
            String isDefaultLogo = SyMUtil.getSyMParameter(ServerMETrackingConstants.IS_DEFAULT_LOGO);
            String isRebrandedStatus = "false";
            // IS_DEFAULT_LOGO counts only when it is set to something other than a
            // case-insensitive "true"; e.g. IS_REBRANDED unset and IS_DEFAULT_LOGO "false" stores
            // "true".
            if (isRebranded || isDefaultLogo != null && !Boolean.parseBoolean(isDefaultLogo)) {
                isRebrandedStatus = "true";
            }
            SyMUtil.updateSyMParameter("ARBUB2312", isRebrandedStatus);
        }

    }

    /**
     * Builds a copy only for trial licenses ("T") with more than 26 evaluation days left;
     * otherwise it returns empty.
     */
    public Optional<ServerMETrackingInteractionData> getNewTopNavBarModuleClickDataToBeAdded(ServerMETrackingInteractionData meTrackingDatum) {
        Optional<ServerMETrackingInteractionData> interactionData = Optional.empty();
        String paramName = meTrackingDatum.getParamName();
        int count = meTrackingDatum.getCount();
        String licenseType = LicenseProvider.getInstance().getLicenseType();
        long remainingEvaluationDays = LicenseProvider.getInstance().getEvaluationDays();

        // Example: 28 days left tags the key "D2" (30 - 28), giving "TOPNAVBAR.D2." plus the name
        // after its first 10 characters; a shorter name throws here, outside the try.
        if (licenseType.equals("T") && remainingEvaluationDays > 26) {
            // substring(10) drops the 10-character key prefix
            String newKeyName = String.join(".",
                    "TOPNAVBAR", "D" + (30 - remainingEvaluationDays), paramName.substring(10));
            try {
                interactionData = Optional.of(new ServerMETrackingInteractionData.Builder()
                        .paramName(newKeyName).count(count).build());
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error while building ServerMETrackingInteractionData", ex);
            }
        }
        return interactionData;
    }

    /**
     * Changes the entry itself instead of returning a copy, e.g. license "T" gives "TOPNAVBAR.T."
     * plus the rest of the name; a name under 10 characters throws to the caller.
     */
    public void updateTopNavBarModuleClickData(ServerMETrackingInteractionData meTrackingDatum) {
        String paramName = meTrackingDatum.getParamName();
        String licenseType = LicenseProvider.getInstance().getLicenseType();
        String modifiedKeyName = String.join(".",
                "TOPNAVBAR", licenseType, paramName.substring(10));
        meTrackingDatum.setParamName(modifiedKeyName);
    }

    /**
     * Any exception, including one from a name under 10 characters, is logged and yields empty.
     */
    public Optional<ServerMETrackingInteractionData> getFirstLoginTopNavBarModuleClickDataToBeAdded(ServerMETrackingInteractionData meTrackingDatum) {
        Optional<ServerMETrackingInteractionData> interactionData = Optional.empty();

        try {
            String paramName = meTrackingDatum.getParamName();
            int count = meTrackingDatum.getCount();
            String licenseType = LicenseProvider.getInstance().getLicenseType();
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();

            if (licenseType.equals("T") && isFirstUserAtFirstLogin(userID)) {
                String newKeyName = String.join(".",
                        "TOPNAVBAR", "FL", paramName.substring(10));

                interactionData = Optional.of(new ServerMETrackingInteractionData.Builder()
                        .paramName(newKeyName).count(count).build());
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting First Login Top Nav Bar Module Click Data", e);
        }
        return interactionData;
    }

    /**
     * Passes only when the ID matches the value under "AaaUser:user_id:0" and that user's
     * LOGIN_COUNT is exactly "1"; null IDs or any exception give false.
     */
    private boolean isFirstUserAtFirstLogin(Long userID) {
        try {
            Long firstUserID = DBUtil.getUVHValue("AaaUser:user_id:0");
            if (userID == null || firstUserID == null || !userID.equals(firstUserID)) {
                return false;
            }
            String loginCount = SyMUtil.getUserParameter(userID, "LOGIN_COUNT");
            return loginCount != null && loginCount.equals("1");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking user first login", e);
            return false;
        }
    }
}
