/*
 * Collects what a SecuritySettingsAPI implementation computes for one customer and user: it fills
 * the maps, adds to the four running scores and sets the flags, and callers read the results
 * afterwards. The maps and the advice list are final and created empty, so they are never null;
 * the setters add one entry at a time under a name, and a repeated name replaces the earlier
 * value. The getters return the live collections, so a caller changing them changes the model.
 */
package com.me.ems.framework.securitysettings.api.v1.model;

import com.me.ems.framework.uac.api.v1.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The security settings of a customer as one user sees them: the basic and the advanced settings
 * with their scores (total: settings counted, secure: those set securely), other values, the
 * security advice and the flags of the page.
 */
public class SecuritySettingsModel {
    private final Long customerId;
    private final User user;
    private final Map<String, Object> basicSettings = new HashMap<>();
    private final Map<String, Object> advancedSettings = new HashMap<>();
    private final Map<String, Object> extraVal = new HashMap<>();
    private final List<Map> securityAdviceNotifications = new ArrayList<>();
    /**
     * Scores start at 0 and change only through the increment methods; there is no reset, so
     * scoring twice into the same model adds both passes together.
     */
    private double basicSettingTotalScore = 0.0;
    private double basicSettingSecureScore = 0.0;
    private double advancedSettingTotalScore = 0.0;
    private double advancedSettingSecureScore = 0.0;
    /**
     * All three page flags stay false until the implementation sets them.
     */
    private boolean redirectionNeed = false;
    private boolean securityIconNeed = false;
    private boolean securityMsgNeed = false;

    /**
     * Customer and user are fixed at creation; SecuritySettingsService passes a null user.
     */
    public SecuritySettingsModel(Long customerId, User user) {
        this.customerId = customerId;
        this.user = user;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public User getUser() {
        return user;
    }

    public Map<String, Object> getBasicSettings() {
        return basicSettings;
    }

    public void setBasicSettings(String name, Object value) {
        basicSettings.put(name, value);
    }

    public Map<String, Object> getAdvancedSettings() {
        return advancedSettings;
    }

    public void setAdvancedSettings(String name, Object value) {
        advancedSettings.put(name, value);
    }

    public Map<String, Object> getExtraVal() {
        return extraVal;
    }

    public void setExtraVal(String name, Object value) {
        extraVal.put(name, value);
    }

    public List<Map> getSecurityAdviceNotifications() {
        return securityAdviceNotifications;
    }

    /**
     * Advice entries keep the order they were added in, duplicates included.
     */
    public void setSecurityAdviceToNotifications(Map advice) {
        securityAdviceNotifications.add(advice);
    }

    /**
     * The score is added as given, so a negative value lowers the sum.
     */
    public void incrementBasicSettingTotalScore(double score) {
        basicSettingTotalScore += score;
    }

    public void incrementBasicSettingSecureScore(double score) {
        basicSettingSecureScore += score;
    }

    public void incrementAdvancedSettingTotalScore(double score) {
        advancedSettingTotalScore += score;
    }

    public void incrementAdvancedSettingSecureScore(double score) {
        advancedSettingSecureScore += score;
    }

    public double getBasicSettingTotalScore() {
        return basicSettingTotalScore;
    }

    public double getBasicSettingSecureScore() {
        return basicSettingSecureScore;
    }

    public double getAdvancedSettingTotalScore() {
        return advancedSettingTotalScore;
    }

    public double getAdvancedSettingSecureScore() {
        return advancedSettingSecureScore;
    }

    public boolean isRedirectionNeed() {
        return redirectionNeed;
    }

    public void setRedirectionNeed(boolean redirectionNeed) {
        this.redirectionNeed = redirectionNeed;
    }

    public boolean isSecurityIconNeed() {
        return securityIconNeed;
    }

    public void setSecurityIconNeed(boolean securityIconNeed) {
        this.securityIconNeed = securityIconNeed;
    }

    public boolean isSecurityMsgNeed() {
        return securityMsgNeed;
    }

    public void setSecurityMsgNeed(boolean securityMsgNeed) {
        this.securityMsgNeed = securityMsgNeed;
    }
}
