/*
 * Turns stored patch, vulnerability and compliance notices into the title, content and link data
 * the message box shows, and decides per message whether it is shown at all. modifyMessageContent
 * switches on the MSG_NAME of the message row. Each case translates the stored title and content
 * keys through I18N, checks settings, roles, feature flags or per-resource data, and either
 * returns a map or returns null so the message is not shown. Some cases also call hideMessage to
 * suppress the notice for later requests. Links are built by replacing each anchor in the content
 * with a #{LINK_n} placeholder that MessageProvider pairs with a link or component attribute
 * entry; the two replaceAnchor helpers do this for most cases.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.core.featureflags.PatchFeatureFlags;
import com.me.dc.patch.util.PatchTuesdayUtil;
import com.me.dc.vulnerability.core.handler.VMPApplicationAddOnHandler;
import com.me.dc.vulnerability.core.utils.MCUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.UrlReplacementUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;
import com.me.uems.patch_mgmt.bios.utils.PatchBIOSUtils;
import com.me.uems.patch_mgmt.deployment.modern_mgmt.util.MacMDMPatchUtil;
import com.me.uems.patch_mgmt.deployment.troubleshooting.util.DeploymentTroubleshootingUtil;
import com.me.uems.patch_mgmt.patch_database_settings.util.ForceSyncUtil;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;
import com.me.uems.patch_mgmt.redhat_settings.util.RedhatSettingsUtil;
import com.me.uems.patch_mgmt.suse_settings.util.SuseSettingsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;

/**
 * This class is used to handle the patch related stuffs while showing the messages
 */
public class PatchMsgHandler implements MsgHandler {

    private Logger logger = Logger.getLogger(PatchMessageHandler.class.getName());

    /**
     * Not used by this handler; always returns null.
     *
     * @param msgProperties
     * @param userDefined
     * @param request
     * @return Properties
     * @throws Exception
     */
    @Override
    @Deprecated
    public Properties modifyMsgProperty(final Properties msgProperties, final Properties userDefined, HttpServletRequest request) throws Exception {
        return null;
    }

    /**
     * This method will modify the msg title, msg content and hide msg if required for specific JSON message response
     *
     * @param message
     * @param customerID
     * @param customerIDlist
     * @param msgQueryParams
     * @return Map
     * @throws Exception
     */
    @Override
    public Map modifyMessageContent(Row message, Long customerID, ArrayList<Long> customerIDlist, final MultivaluedMap<String, String> msgQueryParams) throws Exception {
        // The row supplies the message key and the untranslated title and content keys; most cases
        // pass these through I18N.getMsg before use, and a few swap them for other resource keys.
        String msgName = (String) message.get("MSG_NAME");
        String msgContent = (String) message.get("MSG_CONTENT");
        String msgTitle = (String) message.get("MSG_TITLE");
        // Starts empty in every call, so a case that builds its first link from it gets the
        // placeholder #{LINK_0}.
        Map messageContentMap = new HashMap();
        // Only the first customer of the list is used, so the list must hold at least one entry or
        // get(0) throws.
        Long customerId = customerIDlist.get(0);
        // The role checks are done once per call for every message, although only
        // ABM_ENROLLMENT_NOT_CONFIGURED, SEAMLESS_PATCHING_PENDING_MACHINES, ORACLE_FEATURE_MSG,
        // PARDUS_FEATURE_MSG and MAC_AD_MSG read them.
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        Boolean isRead = DCCoreUserHandler.isUserInRole(loginID, "PatchMgmt_Read");
        Boolean isVulRead = DCCoreUserHandler.isUserInRole(loginID, "VulnerabilityMgmt_Read");
        Boolean isWrite = DCCoreUserHandler.isUserInRole(loginID, "Common_Write");
        PatchFeatureFlags flag = PatchFeatureFlags.getInstance();
        // A String switch throws NullPointerException when MSG_NAME is null. Nearly every case
        // returns from inside the switch; only MAC_AD_MSG, when allowed, and VMP_LINUX_SUPPORT_MSG
        // break out to the Linux support block after it.
        switch (msgName) {

            case "SUPERSEDED_PATCH_SUPPORT_EXTENSION_ENABLED": {
                String msg_title = I18N.getMsg(msgTitle);
                msgContent = I18N.getMsg(msgContent);
                // The configured number of superseded months fills the {0} slot of the translated
                // content. The anchor in the content then links to a help page, and a different
                // page is used when isVMPProduct is true.
                String supersedMonth = String.valueOf(PatchDBHandler.getSupersededMonths());
                msgContent = msgContent.replace("{0}", supersedMonth);
                String anchorUrl = "https://www.vendor-site.example/products/desktop-central/how-to/best-practices-superseded-patches.html";
                if (CustomerInfoUtil.isVMPProduct()) {
                    anchorUrl = "https://www.vendor-site.example/vulnerability-management/how-to/best-practices-superseded-patches.html";
                }
                return replaceAnchor(msg_title, msgContent, anchorUrl);
            }

            case "PATCH_TUESDAY_MSG":
            {
                msgTitle = I18N.getMsg(msgTitle);
                msgContent = I18N.getMsg(msgContent);
                // All four Patch Tuesday values are read from the same parameter store. The ACTIVE
                // flag decides whether the message is shown at all.
                String patchTuesdayTitle = PatchTuesdayUtil.getTuesdayParameter("PATCH_TUESDAY_TITLE");
                String patchTuesdayMsg = PatchTuesdayUtil.getTuesdayParameter("PATCH_TUESDAY_MSG");
                String patchTuesdayUrl = PatchTuesdayUtil.getTuesdayParameter("PATCH_TUESDAY_URL");
                String isActive = PatchTuesdayUtil.getTuesdayParameter("PATCH_TUESDAY_ACTIVE");
                // The message counts as active for any non-empty value other than "false",
                // ignoring case. For example, "true" or "1" keep it, while null, "" or "FALSE"
                // hide it.
                if (isActive != null && !"".equals(isActive) && !isActive.equalsIgnoreCase("false")) {
                    if (patchTuesdayTitle != null && !"".equals(patchTuesdayTitle)) {
                        // A configured title overrides the translated default title even when no
                        // custom body or URL is set.
                        msgTitle = patchTuesdayTitle;
                    }
                    if (patchTuesdayMsg != null && !"".equals(patchTuesdayMsg) && patchTuesdayUrl != null && !"".equals(patchTuesdayUrl)) {
                        // Custom text and URL must both be present. The appended anchor's text
                        // becomes ">>" plus the translated "more details" label, and replaceAnchor
                        // links it to the configured URL.
                        msgContent = patchTuesdayMsg + "<a>>>" + I18N.getMsg("dc.common.MORE_DETAILS") + "</a>";
                        return replaceAnchor(msgTitle, msgContent, patchTuesdayUrl);
                    }
                } else {
                    // Hides the notice for later requests, yet still returns the translated
                    // default for this response.
                    MessageProvider.getInstance().hideMessage("PATCH_TUESDAY_MSG");
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                }
                // without Patch Tuesday message content, the translated default content is returned
                return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
            }

            case "PATCH_BIOS_MSG":
                msgTitle = I18N.getMsg(msgTitle);
                msgContent = I18N.getMsg(msgContent);
                Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                // Counts the systems this user sees that are not mapped for BIOS updates. The
                // notice appears only when that count is positive, and the count fills the {0}
                // slot of the title.
                int patchBiosMsgCount = new PatchBIOSUtils().fetchUnmappedSystemCount(userID);
                if (patchBiosMsgCount > 0) {
                    msgTitle = msgTitle.replace("{0}", String.valueOf(patchBiosMsgCount));
                    String msg_url = "/webclient#/uems/patch-mgmt/settings/bios-credentials-settings";
                    return replaceAnchor(msgTitle, msgContent, msg_url);
                }
                // Returning null means the message box is not shown for this request.
                return null;

            case "NO_EMAIL_PATCH_DEPLOY_WRITE":
                String deploy_url = "/webclient#/uems/patch-mgmt/deployment/manual-deployment";
                // The content is joined from two resource keys. Any anchor in the joined text is
                // then linked to the manual deployment page by replaceAnchor.
                msgContent = I18N.getMsg("dc.pm.msg.no_email.content1")
                        + I18N.getMsg("dc.pm.msg.configure_now_link");
                msgTitle = I18N.getMsg(msgTitle);
                return replaceAnchor(msgTitle, msgContent, deploy_url);

            case "NO_EMAIL_VUL_DB_WRITE":

                String vuldb_url;
                // Patch database settings live under the patch settings route unless isPMP or
                // isVMPProduct is true, in which case they sit under the admin route.
                if (!CustomerInfoUtil.isPMP() && !CustomerInfoUtil.isVMPProduct()) {
                    vuldb_url = "/webclient#/uems/patch-mgmt/settings/patch-database-settings";
                } else {
                    vuldb_url = "/webclient#/uems/admin/patch-database-settings";
                }
                msgContent = I18N.getMsg("dc.pm.msg.no_email_for_vul_update.content1")
                        + I18N.getMsg("dc.pm.msg.configure_now_link");
                msgTitle = I18N.getMsg(msgTitle);
                return replaceAnchor(msgTitle, msgContent, vuldb_url);

            case "PATCH_SCAN_DETAILS": {
                // Without a resourceId query parameter the stored title and content are only
                // translated. With one, the value must parse as a long or parseLong throws
                // NumberFormatException.
                if (msgQueryParams.containsKey("resourceId")) {
                    Long resourceId = Long.parseLong(msgQueryParams.getFirst("resourceId"));
                    msgTitle = I18N.getMsg("dc.patch.vulReport.scan_data_not_upto_date");
                    PatchUtil patchutil = PatchUtil.getInstance();
                    Long lastScanTime = patchutil.getLastSuccessfulScanTime(resourceId);
                    // A last scan time of 0 or -1 is treated as no successful scan. In that case
                    // the content is left as read from the row and only the title is replaced.
                    if (lastScanTime != 0l && lastScanTime != -1) {
                        // The scan time is formatted by Utils.getEventTime and passed as the
                        // argument of the "scan yet to do" resource.
                        msgContent = I18N.getMsg("dc.patch.vulReport.scan_yet_to_do", new Utils().getEventTime(lastScanTime));
                    }
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                } else {
                    msgContent = I18N.getMsg(msgContent);
                    msgTitle = I18N.getMsg(msgTitle);
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                }
            }

            case "COPY_OLD_SERVER_PATCHES": {
                // Boolean.valueOf yields false for a missing or non-"true" parameter, so the
                // notice is skipped on setups not marked as migrated.
                Boolean isMigratedSetup = Boolean.valueOf(SyMUtil.getServerParameter("isMigratedSetup"));
                if (isMigratedSetup) {
                    String storeDir = SyMUtil.getSyMParameter("storedir");
                    // The notice is suppressed when the store directory is a relative path
                    // starting with ".." or already exists on disk. It is shown only for a missing
                    // directory given by any other path.
                    if (storeDir.startsWith("..") || new File(storeDir).exists()) {
                        return null;
                    }
                    msgContent = I18N.getMsg(msgContent);
                    msgTitle = I18N.getMsg(msgTitle);
                    // The map is still empty here, so {0} becomes #{LINK_0}. The store directory
                    // path is used as both the link text and the link target.
                    msgContent = msgContent.replace("{0}", "#{LINK_" + messageContentMap.size() + "}");
                    messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, storeDir, "link", storeDir, "_blank");
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                }
                return null;
            }

            case "PATCH_MDM_PROFILE_PREREQUISITES_NOT_CONFIGURED": {
                Map messageMap = null;
                // getI18NMessageMap builds the translated map only when the MDM profile
                // prerequisite check says so. Otherwise null is returned and nothing is shown.
                if (MacMDMPatchUtil.getInstance().showMDMProfilePrerequisitesNotConfiguredMsg()) {
                    messageMap = MessageProvider.getInstance().getI18NMessageMap(message);
                }
                return messageMap;
            }
            case "ABM_ENROLLMENT_NOT_CONFIGURED": {
                Map messageMap = null;
                if (MacMDMPatchUtil.getInstance().showABMEnrollmentNotConfiguredMsg()) {
                    messageMap = MessageProvider.getInstance().getI18NMessageMap(message);
                    // Users without Common_Write get read-only wording. Their attribute map is
                    // replaced with an empty one, so no configure link is offered.
                    if(!isWrite){
                        messageMap.put("content",I18N.getMsg("dc.patch.msg.mdm.abm_not_configured.content_read"));
                        messageMap.put("messageAttributes",new HashMap<>());
                    }
                }
                return messageMap;
            }
            case "SEAMLESS_PATCHING_PENDING_MACHINES": {
                Map messageMap = null;
                if (MacMDMPatchUtil.getInstance().showSeamlessPatchingPendingMachinesMsg()) {
                    messageMap = MessageProvider.getInstance().getI18NMessageMap(message);
                    // The count passed with true fills the {0} slot of the already translated
                    // title; for example, 7 pending machines turn "{0} machines pending" into "7
                    // machines pending".
                    int pendingMac = MacMDMPatchUtil.getInstance().getMacSystemsCount(true);
                    String title = ((String)messageMap.get("title")).replace("{0}",String.valueOf(pendingMac));
                    messageMap.put("title",title);
                    // Users without Common_Write get a sentence appended that asks them to contact
                    // an administrator, since they cannot act on the notice.
                    if(!isWrite){
                        String content = (String)messageMap.get("content");
                        messageMap.put("content",content +" "+I18N.getMsg("dc.patch.msg.contact_administrator"));
                    }
                }
                return messageMap;
            }
            case "PATCH_DOMAIN_VAL_FAILED_MSG": {
                msgContent = I18N.getMsg(msgContent);
                msgTitle = I18N.getMsg(msgTitle);
                // The whole translated content becomes the text of a component link. The content
                // is reduced to the #{LINK_0} placeholder that opens the domain validation failure
                // view.
                String urlText = msgContent;
                msgContent = "#{LINK_" + messageContentMap.size() + "}";
                messageContentMap = MessageProvider.getInstance().getMessageComponentAttributeMap
                        (messageContentMap, urlText, "patch-mgmt/view-components/patch-domain-val-failed-component",
                                new HashMap());
                return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
            }
            // Both CIS database messages share this handling: the translated content turns into a
            // single component link to the compliance database sync view.
            case "CIS_DB_NOT_UPTODATE_WRITE":
            case "CIS_DB_SYNC_FAILED": {
                msgContent = I18N.getMsg(msgContent);
                msgTitle = I18N.getMsg(msgTitle);
                String msg_url = msgContent;
                msgContent = "#{LINK_" + messageContentMap.size() + "}";
                messageContentMap = MessageProvider.getInstance().getMessageComponentAttributeMap
                        (messageContentMap, msg_url, "compliance/policy-groups/db-sync", new HashMap());
                return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
            }
            case "PROB_SYNC_PATCH_DB": {
                // Any anchor in the translated content links to the hotfix page.
                String msg_url = "http://www.vendor-site.example/products/desktop-central/desktop-central-hotfixes.html";
                msgContent = I18N.getMsg(msgContent);
                msgTitle = I18N.getMsg(msgTitle);
                return replaceAnchor(msgTitle, msgContent, msg_url);
            }
            case "SCAN_ZIP_FAILED": {
                msgContent = I18N.getMsg(msgContent);
                msgTitle = I18N.getMsg(msgTitle);
                StringBuffer sb = new StringBuffer();
                // Each anchor in the translated content is replaced, in order, by a #{LINK_n}
                // placeholder. The anchor text becomes a component link that opens the
                // scan-zip-failed view instead of a URL.
                String anchorTextPattern = "<a[^>]*>([^<]+)</a>";
                final Pattern p = Pattern.compile(anchorTextPattern);
                final Matcher m = p.matcher(msgContent);
                final String viewFullPath = "patch-mgmt/view-components/scan-zip-failed";
                while (m.find()) {
                    // Only bare <a> and </a> tags are stripped, so for "<a>Details</a>" the link
                    // text is "Details".
                    String urlText = m.group().replaceAll("<a>|</a>", "");
                    m.appendReplacement(sb, "#{LINK_" + messageContentMap.size() + "}");
                    messageContentMap = MessageProvider.getInstance().getMessageComponentAttributeMap
                            (messageContentMap, urlText, viewFullPath, new HashMap());
                }
                // appendTail copies the text after the last anchor; without it that trailing text
                // would be lost.
                m.appendTail(sb);
                msgContent = sb.toString();
                return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
            }
            case "PATCH_DB_SETTINGS_WRITE": {
                msgTitle = I18N.getMsg(msgTitle);
                // Joined from two resource keys, and any anchor in the result is linked to the
                // patch database settings route chosen below.
                msgContent = I18N.getMsg("dc.pm.msg.patch_db_settings.content1")
                        + I18N.getMsg("dc.pm.msg.patch_db_settings.content2");
                String msg_url;
                if (!CustomerInfoUtil.isPMP() && !CustomerInfoUtil.isVMPProduct()) {
                    msg_url = "/webclient#/uems/patch-mgmt/settings/patch-database-settings";
                } else {
                    msg_url = "/webclient#/uems/admin/patch-database-settings";
                }
                return replaceAnchor(msgTitle, msgContent, msg_url);
            }
            case "MAIL_SERVER_NOT_CONFIGURED_WRITE":
                msgTitle = I18N.getMsg(msgTitle);
                msgContent = I18N.getMsg("dc.pm.msg.mail_server_not_configured.content1")
                        + I18N.getMsg("dc.pm.msg.configure_now_link");
                String mailserver_url = "/webclient#/uems/admin/mail-server-settings";
                return replaceAnchor(msgTitle, msgContent, mailserver_url);

            case "DRIVER_BIOS_UPDATES": {
                // Starts with the patch settings route and switches to the admin route when isPMP
                // or isVMPProduct is true.
                String driver_url = "/webclient#/uems/patch-mgmt/settings/patch-database-settings";
                if (CustomerInfoUtil.isPMP() || CustomerInfoUtil.isVMPProduct()) {
                    driver_url = "/webclient#/uems/admin/patch-database-settings";
                }
                msgContent = I18N.getMsg(msgContent);
                msgTitle = I18N.getMsg(msgTitle);
                return replaceAnchor(msgTitle, msgContent, driver_url);
            }
            case "UPLOAD_PATCH_INFO": {
                String msg_url = "/webclient#/uems/patch-mgmt/patches/downloaded-patches";
                // Any anchor in the joined upload text links to the downloaded patches page.
                msgContent = I18N.getMsg("dc.common.uploadMsgContent") + I18N.getMsg("dc.common.uploadMsgAnchor");
                msgTitle = I18N.getMsg(msgTitle);
                return replaceAnchor(msgTitle, msgContent, msg_url);
            }
            case "PROXY_NOT_CONFIGURED_PATCH_WRITE":
                String proxysettings_url = "/webclient#/uems/admin/proxy-settings";
                msgContent = I18N.getMsg("dc.pm.msg.proxy_not_configured.content1")
                        + I18N.getMsg("dc.pm.msg.configure_now_link");
                msgTitle = I18N.getMsg(msgTitle);
                return replaceAnchor(msgTitle, msgContent, proxysettings_url);
            case "AV_DEF_APD_MSG": {

                // When no quick-update schedule is stored, "60" is used as the fallback.
                // getSchedulerHrsMinsCalc then turns the value into the text placed in the {0}
                // slot.
                String frequency = QuickUpdatesUtil.getQuickSchedulerTime();
                if (frequency == null) {
                    frequency = "60";
                }
                frequency = QuickUpdatesUtil.getSchedulerHrsMinsCalc(frequency);
                msgTitle = I18N.getMsg(msgTitle);
                msgContent = I18N.getMsg(msgContent);
                msgContent = msgContent.replace("{0}", frequency);
                String anchorUrl = "https://www.vendor-site.example/patch-management/how-to/how-to-optimize-definition-updates-in-apd.html";
                return replaceAnchor(msgTitle, msgContent, anchorUrl);
            }
            case "FEATURE_PACKS_WRITE": {
                msgContent = I18N.getMsg(msgContent);
                msgTitle = I18N.getMsg(msgTitle);
                // The help path is relative to the product URL read from ProductUrlLoader;
                // isPMPProduct or isVMPProduct selects the second path.
                String helpUrl = "/windows10-feature-packs.html?";
                if (CustomerInfoUtil.isPMPProduct() || CustomerInfoUtil.isVMPProduct()) {
                    helpUrl = "/how-to/Windows-10-feature-pack-deployment.html?";
                }
                // The full help URL, with the track code added by UrlReplacementUtil, fills the
                // {0} slot and is also the target of every anchor in the content.
                String feature_pack_url = UrlReplacementUtil.replaceUrlAndAppendTrackCode(ProductUrlLoader.getInstance().getValue("prodUrl") + helpUrl);
                msgContent = msgContent.replace("{0}", feature_pack_url);
                return replaceAnchor(msgTitle, msgContent, feature_pack_url);
            }
            case "AV_DEF_MSG": {
                msgContent = I18N.getMsg(msgContent);
                msgTitle = I18N.getMsg(msgTitle);
                boolean isAVInstalled = new PatchConfigUtil().isAVInstalled();
                // The notice needs the feature flag to allow it and an antivirus installed.
                // Otherwise null is returned and the message is not shown.
                if (flag.isAVDefMsgAllowed() && isAVInstalled) {
                    // Checks whether update id 4 is among the ids selected for type 1 in the patch
                    // database settings. When it is not, the "definition updates disabled" wording
                    // is shown.
                    boolean isAVDefSelected = new PatchDBHandler().getSelectedUpdateIds(1).contains(4);
                    boolean isAPDTaskedScheduled = new PatchConfigUtil().isAPDTaskToUpdatesNotContainsDef();
                    if (!isAVDefSelected) {
                        msgTitle = I18N.getMsg("dc.definition.update.patchdb.disabled_msg_title"); //No I18N
                        msgContent = I18N.getMsg("dc.definition.update.patchdb.disabled_msg_content"); //No I18N
                    } else {
                        // When id 4 is selected, the notice appears only if
                        // isAPDTaskToUpdatesNotContainsDef returns true. That check's result, not
                        // the variable name, decides the outcome.
                        if (!isAPDTaskedScheduled) {
                            return null;
                        }
                        msgTitle = I18N.getMsg("dc.definition.update.apd.not.added_msg_title"); //No I18N
                        msgContent = I18N.getMsg("dc.definition.update.apd.not.added_msg_content"); //No I18N
                    }
                    // This map carries plain content and title only, with no link attributes.
                    messageContentMap.put("content", msgContent);
                    messageContentMap.put("title", msgTitle);
                    return messageContentMap;
                }
                return null;
            }
            case "REDHAT_SUBSCRIPTION_SCAN_MSG": {
                String redHat_Msg_Url = "/webclient#/uems/patch-mgmt/settings/redhat-linux-settings";
                if (CustomerInfoUtil.isPMP() || CustomerInfoUtil.isVMPProduct()) {
                    redHat_Msg_Url = "/webclient#/uems/admin/redhat-linux-settings";
                }
                // With a resourceId the check is made for that one resource; without it the
                // customer-wide check decides. Both paths then build the same nomination error
                // text and link.
                if (msgQueryParams.containsKey("resourceId")) {
                    Long resourceId = Long.parseLong(msgQueryParams.getFirst("resourceId"));
                    if (!RedhatSettingsUtil.getInstance().isRedhatMessageBoxRequired(resourceId, customerId)) {
                        return null;
                    }
                    msgContent = I18N.getMsg("dc.patch.redhat.nomination_error_desc")
                            + I18N.getMsg("dc.patch.redhat.nomination_error_link");
                    msgTitle = I18N.getMsg(msgTitle);
                    return replaceAnchor(msgTitle, msgContent, redHat_Msg_Url);
                } else {
                    if (!RedhatSettingsUtil.getInstance().isRedhatMessageBoxRequired(customerId)) {
                        return null;
                    }
                    msgContent = I18N.getMsg("dc.patch.redhat.nomination_error_desc")
                            + I18N.getMsg("dc.patch.redhat.nomination_error_link");
                    msgTitle = I18N.getMsg(msgTitle);
                }
                return replaceAnchor(msgTitle, msgContent, redHat_Msg_Url);
            }
            case "SUSE_PATCH_SCAN_MSG": {
                String suse_url = "/webclient#/uems/patch-mgmt/settings/suse-linux-settings";
                if (CustomerInfoUtil.isPMP() || CustomerInfoUtil.isVMPProduct()) {
                    suse_url = "/webclient#/uems/admin/suse-linux-settings";
                }
                // The notice is hidden only when both checks return false. For example, if the
                // message box is not required but product keys exist, the notice is still shown.
                if (!SuseSettingsUtil.isSuseMessageBoxRequired(customerId, msgQueryParams) && !SuseSettingsUtil.isProductKeysExist(customerId)) {
                    return null;
                }
                msgContent = I18N.getMsg("dc.patch.suse.productkey_error_desc")
                        + I18N.getMsg("dc.patch.suse.productkey_error_link");
                msgTitle = I18N.getMsg(msgTitle);
                return replaceAnchor(msgTitle, msgContent, suse_url);
            }
            case "PATCH_SCAN_FAILURE_DETAILS": {
                if (msgQueryParams.containsKey("resourceId")) {
                    Long resourceId = Long.parseLong(msgQueryParams.getFirst("resourceId"));
                    // Reads the scan status row of the resource; a message is built only for
                    // status id 226, and any other status hides it.
                    Row scanStatusRow = DBUtil.getRowFromDB("PatchClientScanStatus", "RESOURCE_ID", resourceId);
                    Integer scanStatusId = (Integer) scanStatusRow.get("SCAN_STATUS_ID");
                    if (scanStatusId == 226) {
                        String remarks = (String) scanStatusRow.get("REMARKS");
                        String remarksArgs = (String) scanStatusRow.get("REMARKS_ARGS");
                        msgTitle = I18N.getMsg("dc.db.agent.config.patchscan.failed");

                        // The stored remarks and their arguments are merged by transformRemarks
                        // into the content before any knowledge-base link is added.
                        msgContent = I18NUtil.transformRemarks(remarks, remarksArgs);
                        Integer errorCode = (Integer) DBUtil.getValueFromDB("PatchClientScanError", "RESOURCE_ID", resourceId, "ERROR_CODE");
                        if (errorCode != null) {
                            String uri = EPMPatchUtil.getInstance().getKBURL(errorCode);
                            // A KB URL of null or "--" means no article is known. The content then
                            // goes out without a link.
                            if (uri != null && !uri.equals("--")) {
                                Map messageAttributeMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, I18N.getMsg("dc.common.READ_KB"), "link", uri, "_blank");
                                // The {0} slot of the remarks text becomes the placeholder paired
                                // with the "read KB" link, which opens the article in a new tab.
                                msgContent = msgContent.replace("{0}", "#{LINK_" + messageContentMap.size() + "}");
                                return MessageProvider.getInstance().getMessageContentMap(messageAttributeMap, msgTitle, msgContent);
                            }
                        }
                        // The already transformed content and translated title are passed through
                        // I18N.getMsg again before being returned without a link.
                        messageContentMap.put("content", I18N.getMsg(msgContent));
                        messageContentMap.put("title", I18N.getMsg(msgTitle));
                        return messageContentMap;
                    }
                    return null;
                } else {
                    return null;
                }
            }
            case "PATCH_SCAN_OS_DETAILS": {
                if (msgQueryParams.containsKey("resourceId")) {
                    Long resourceId = Long.parseLong(msgQueryParams.getFirst("resourceId"));
                    // patchScanOsDetails decides whether the resource's last scan predates the
                    // latest patch data. Its null result suppresses the message.
                    Map msgMap = patchScanOsDetails(resourceId);
                    if (msgMap != null) {
                        messageContentMap.putAll(msgMap);
                    } else {
                        return null;
                    }
                    return messageContentMap;
                }
                return null;
            }
            case "PATCH_REBOOT_REQUIRED": {
                if (msgQueryParams.containsKey("resourceId")) {
                    Long resourceId = Long.parseLong(msgQueryParams.getFirst("resourceId"));
                    // The stored text is shown only while a reboot is pending for the given
                    // resource; without a resourceId nothing is shown.
                    boolean isRebootNeeded = PatchUtil.getInstance().isRebootPending(resourceId);
                    if (isRebootNeeded) {
                        messageContentMap.put("content", I18N.getMsg(msgContent));
                        messageContentMap.put("title", I18N.getMsg(msgTitle));
                        return messageContentMap;
                    }
                    return null;
                } else {
                    return null;
                }
            }
            case "PATCH_DB_SYNC_CHECKSUM_MISMATCH":
            case "SYNC_DOWNLOAD_FAILED": {
                String downlodError = null;
                // Each of the two messages reads its own crawler parameter to find the URL shown
                // for the error.
                switch (msgName) {
                    case "PATCH_DB_SYNC_CHECKSUM_MISMATCH":
                        downlodError = DBCrawlerSyncUtil.getStaticCrawlerParam("CHECKSUM_MISMATCH_CRS_URL");
                        break;
                    case "SYNC_DOWNLOAD_FAILED":
                        downlodError = DBCrawlerSyncUtil.getStaticCrawlerParam("DOWNLOAD_FAILED_CRS_URL");
                        break;
                }
                if (downlodError != null && !downlodError.equalsIgnoreCase("")) {
                    msgContent = I18N.getMsg(msgContent);
                    msgTitle = I18N.getMsg(msgTitle);
                    // With a URL present, {0} becomes #{LINK_0}, and the URL is both the link text
                    // and the target.
                    msgContent = msgContent.replace("{0}", "#{LINK_" + messageContentMap.size() + "}");
                    messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, downlodError, "link", downlodError, "_blank");
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                }
                // Without a URL both sync-failure messages are hidden for later requests. The
                // plain translated text is still returned this time.
                MessageProvider.getInstance().hideMessage("PATCH_DB_SYNC_DOWNLOAD_FAILED");
                MessageProvider.getInstance().hideMessage("PATCH_DB_SYNC_CHECKSUM_MISMATCH");
                messageContentMap.put("content", I18N.getMsg(msgContent));
                messageContentMap.put("title", I18N.getMsg(msgTitle));
                return messageContentMap;
            }
            case "SQL_DOWNLOAD_FAILED":
            case "ZIP_DOWNLOAD_FAILED": {
                // The SQL file name is read first and replaced by the ZIP file name when the
                // message is ZIP_DOWNLOAD_FAILED.
                String downloadFailedFileName = DBCrawlerSyncUtil.getStaticCrawlerParam("SQL_DOWNLOAD_FAILED_FILE");
                if (msgName.equalsIgnoreCase("ZIP_DOWNLOAD_FAILED")) {
                    downloadFailedFileName = DBCrawlerSyncUtil.getStaticCrawlerParam("ZIP_DOWNLOAD_FAILED_FILE");
                }
                // An empty or missing file name hides the matching sync-failure message and shows
                // nothing now.
                if (downloadFailedFileName == null || downloadFailedFileName.equalsIgnoreCase("")) {
                    if (msgName.equalsIgnoreCase("ZIP_DOWNLOAD_FAILED")) {
                        MessageProvider.getInstance().hideMessage("PATCH_DB_ZIP_SYNC_FAILED");
                    } else {
                        MessageProvider.getInstance().hideMessage("PATCH_DB_SQL_SYNC_FAILED");
                    }
                    return null;
                }
                msgTitle = I18N.getMsg(msgTitle);
                msgContent = I18N.getMsg(msgContent);
                msgContent = msgContent.replace("{0}", downloadFailedFileName);
                // The file name fills {0}; the one-argument replaceAnchor then makes each anchor a
                // link whose target is its own text.
                return replaceAnchor(msgTitle, msgContent);
            }
            case "VUL_DB_NOT_SCHEDULE_PATCH_WRITE":
                msgTitle = I18N.getMsg(msgTitle);
                msgContent = I18N.getMsg("dc.pm.msg.vul_db_not_scheduled.content1")
                        + I18N.getMsg("dc.pm.msg.vul_db_not_scheduled.content2");
                String vul_db_msg_url;
                if (!CustomerInfoUtil.isPMP() && !CustomerInfoUtil.isVMPProduct()) {
                    vul_db_msg_url = "/webclient#/uems/patch-mgmt/settings/patch-database-settings";
                } else {
                    vul_db_msg_url = "/webclient#/uems/admin/patch-database-settings";
                }
                return replaceAnchor(msgTitle, msgContent, vul_db_msg_url);

            case "APD_NOT_CONFIGURED_WRITE":
                msgTitle = I18N.getMsg(msgTitle);
                msgContent = I18N.getMsg("dc.pm.msg.automate_patch_deployment.content1")
                        + I18N.getMsg("dc.pm.msg.automate_patch_deployment.content2");
                String apd_msg_url;
                // The help page differs for isVMPProduct, isPMP and the remaining case, and is
                // resolved against the product URL.
                if (CustomerInfoUtil.isVMPProduct()) {
                    apd_msg_url = "/help/automated-patch-deployment.html";
                } else if (CustomerInfoUtil.isPMP()) {
                    apd_msg_url = "/help/automate-patch-deployment-task.html";
                } else {
                    apd_msg_url = "/help/patch_management/patch_management_configurations.html#Configure_Patch_Scan_Mode_and_Scan_Interval";
                }
                // Two URLs are passed. The first anchor links to the help page and the second to
                // the automate patch deployment page, as replaceAnchor cycles through them in
                // order.
                return replaceAnchor(msgTitle
                        , msgContent
                        , ProductUrlLoader.getInstance().getValue("prodUrl") + apd_msg_url
                        , "/webclient#/uems/patch-mgmt/deployment/automate-patch-deployment");

            case "PATCH_STORE_CHANGE_WRITE":
                msgTitle = I18N.getMsg(msgTitle);
                msgContent = I18N.getMsg("dc.pm.msg.change_patch_store.content1")
                        + I18N.getMsg("dc.pm.msg.change_patch_store.content2");
                String patchsettings_url;
                // The cleanup settings route is used unless isPMP or isVMPProduct is true, in
                // which case the cleanup tab of the downloaded patches page is used.
                if (!CustomerInfoUtil.isPMP() && !CustomerInfoUtil.isVMPProduct()) {
                    patchsettings_url = "/webclient#/uems/patch-mgmt/settings/cleanup-settings";
                } else {
                    patchsettings_url = "/webclient#/uems/patch-mgmt/patches/downloaded-patches?tab=cleanup";
                }
                return replaceAnchor(msgTitle, msgContent, patchsettings_url);

            case "SUSE_FEATURE_MSG": {

                msgTitle = I18N.getMsg(msgTitle);
                // Joined from the SUSE feature description and link keys. Any anchor in it is
                // linked to the SUSE settings route chosen below.
                msgContent = I18N.getMsg("dc.patch.suse.new_feature_desc")
                        + I18N.getMsg("dc.patch.suse.new_feature_link");
                String suse_feature_msg_url;
                if (!CustomerInfoUtil.isPMP() && !CustomerInfoUtil.isVMPProduct()) {
                    suse_feature_msg_url = "/webclient#/uems/patch-mgmt/settings/suse-linux-settings";
                } else {
                    suse_feature_msg_url = "/webclient#/uems/admin/suse-linux-settings";
                }
                return replaceAnchor(msgTitle, msgContent, suse_feature_msg_url);
            }
            case "DECLINE_THREATS": {
                VMPApplicationAddOnHandler vmpAddOnHandler = new VMPApplicationAddOnHandler();
                // All vulnerability-view notices follow this pattern: shown only when
                // isVulnerabilityEnabled is true, with a translated link appended after two spaces
                // as #{LINK_0} that opens in a new tab.
                if (VMPApplicationAddOnHandler.isVulnerabilityEnabled()) {
                    String msgurl = "/webclient#/uems/patch-mgmt/vulnerabilities/decline-threats";
                    msgTitle = I18N.getMsg(msgTitle);
                    msgContent = I18N.getMsg(msgContent);
                    msgContent = msgContent + "  #{LINK_" + messageContentMap.size() + "}";
                    messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, I18N.getMsg("vmp.common.decline_threats"), "link", msgurl, "_blank");
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                } else {
                    return null;
                }

            }
            case "CIS_COMPLIANCE": {
                VMPApplicationAddOnHandler vmpAddOnHandler = new VMPApplicationAddOnHandler();
                if (VMPApplicationAddOnHandler.isVulnerabilityEnabled()) {
                    String msgurl = "/webclient#/uems/patch-mgmt/compliance";
                    msgTitle = I18N.getMsg(msgTitle);
                    msgContent = I18N.getMsg(msgContent);
                    msgContent = msgContent + "  #{LINK_" + messageContentMap.size() + "}";
                    messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, I18N.getMsg("vmp.cis.compliance.link"), "link", msgurl, "_blank");
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                } else {
                    return null;

                }
                // End of CIS_COMPLIANCE Message
            }
            case "CVE_DETAILS": {
                Boolean isVMPProduct = CustomerInfoUtil.isVMPProduct();
                VMPApplicationAddOnHandler vmpAddOnHandler = new VMPApplicationAddOnHandler();
                if (VMPApplicationAddOnHandler.isVulnerabilityEnabled()) {
                    String msgurl = "/webclient#/uems/patch-mgmt/vulnerabilities/cve-details";
                    msgTitle = I18N.getMsg(msgTitle);
                    // Here the literal English phrases themselves are passed as resource keys. The
                    // CVE details link sits between them.
                    msgContent = I18N.getMsg("Now you can utilize the");
                    msgContent = msgContent + " #{LINK_" + messageContentMap.size() + "} " + I18N.getMsg("view to  track all the CVEs discovered in your systems.");
                    messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, I18N.getMsg("vmp.cve.cve_details"), "link", msgurl, "_blank");
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                } else {
                    return null;
                }
            }
            case "CIS_LINUX_COMPLIANCE": {
                VMPApplicationAddOnHandler vmpAddOnHandler = new VMPApplicationAddOnHandler();
                if (VMPApplicationAddOnHandler.isVulnerabilityEnabled()) {
                    String linuxCismsgurl = "/webclient#/uems/patch-mgmt/compliance";
                    msgTitle = I18N.getMsg(msgTitle);
                    msgContent = I18N.getMsg(msgContent);
                    msgContent = msgContent + "  #{LINK_" + messageContentMap.size() + "}";
                    messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, I18N.getMsg("vmp.cis.compliance.link"), "link", linuxCismsgurl, "_blank");
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                } else {
                    return null;
                }
                // End of CIS_LINUX_COMPLIANCE Message
            }
            case "QUARANTINE_COMPLIANCE": {
                VMPApplicationAddOnHandler vmpAddOnHandler = new VMPApplicationAddOnHandler();
                if (VMPApplicationAddOnHandler.isVulnerabilityEnabled()) {
                    String linuxCismsgurl = "/webclient#/uems/patch-mgmt/compliance/quarantine-machines";
                    msgTitle = I18N.getMsg(msgTitle);
                    msgContent = I18N.getMsg(msgContent);
                    msgContent = msgContent + "  #{LINK_" + messageContentMap.size() + "}";
                    messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, I18N.getMsg("vmp.quarantine_compliance_link"), "link", linuxCismsgurl, "_blank");
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                } else {
                    return null;
                }
                // End of QUARANTINE_COMPLIANCE Message
            }
            case "ORACLE_FEATURE_MSG": {
                // Shown when the flag does not forbid it and the user has patch read access or
                // lacks vulnerability read access. For example, a user holding only
                // VulnerabilityMgmt_Read does not see it.
                if ((!flag.isOracleFeatureMsgNotAllowed()) && (isRead || !isVulRead)) {
                    messageContentMap.put("content", I18N.getMsg(msgContent));
                    messageContentMap.put("title", I18N.getMsg(msgTitle));
                    return messageContentMap;
                }
                return null;
            }
            case "PARDUS_FEATURE_MSG": {
                if (!flag.isPardusFeatureMsgNotAllowed() && (isRead || !isVulRead)) {
                    messageContentMap.put("content", I18N.getMsg(msgContent));
                    messageContentMap.put("title", I18N.getMsg(msgTitle));
                    return messageContentMap;
                }
                return null;
            }
            case "VMP_ADMIN_ROLE_MSG": {
                VMPApplicationAddOnHandler vmpAddOnHandler = new VMPApplicationAddOnHandler();
                if (VMPApplicationAddOnHandler.isVulnerabilityEnabled()) {
                    String msgUrl = "http://www.vendor-site.example/vulnerability-management/help/user-administration.html";
                    msgTitle = I18N.getMsg(msgTitle);
                    msgContent = I18N.getMsg("vmp.common.msg.vmp_admin_role_msg_content");
                    msgContent = msgContent + " #{LINK_" + messageContentMap.size() + "}" + I18N.getMsg(" about the revised roles and permissions.");
                    messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, I18N.getMsg("vmp.common.msg.vmp_admin_role_msg_url"), "link", msgUrl, "_blank");
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);

                } else {
                    return null;
                }
            }
            case "MAC_AD_MSG": {
                if ((!flag.isMacADMsgNotAllowed()) && (isRead || !isVulRead)) {
                    // break, rather than return, sends an allowed MAC_AD_MSG on to the Linux
                    // support block after the switch.
                    break;
                } else {
                    return null;
                }
            }
            case "VMP_LINUX_SUPPORT_MSG":
                // Also continues to the Linux support block after the switch rather than returning
                // here.
                break;
            case "CONSOLE_MSG": {
                // The force-sync console state selects both the content, through
                // getConsoleMessage, and the title. A null state hides the message.
                String consoleState = ForceSyncUtil.getForceSyncDetailsParam("console_state");
                String msgurl = "/webclient#/uems/patch-mgmt/settings/patch-database-settings?showSchedulerOption=true";
                msgContent = ForceSyncUtil.getConsoleMessage(consoleState);

                // Opting out of force sync means the enable_force_sync parameter equals "false",
                // ignoring case. It changes the links and title in states 1 and 3.
                boolean isForceSyncOptOut = ForceSyncUtil.getForceSyncDetailsParam("enable_force_sync").equalsIgnoreCase("false");
                if (consoleState != null) {
                    String supportUrl = ForceSyncUtil.getForceSyncDetailsParam("console_url");
                    // State "1" means sync halted. A missing or "--" support URL falls back to the
                    // default sync help page.
                    if (consoleState.equals("1")) {
                        msgTitle = I18N.getMsg("dc.patch.db_sync_page.syncHalted.title");
                        if (supportUrl == null || supportUrl.equals("--")) {
                            supportUrl = "https://www.vendor-site.example/products/desktop-central/patch-database-sync.html";
                        }
                        // Case of forcesync console Message
                        if (isForceSyncOptOut) {
                            // When opted out, the first anchor links to the support page and the
                            // second to the patch database settings with the scheduler option,
                            // since replaceAnchor cycles through the two URLs.
                            return replaceAnchor(msgTitle, msgContent, supportUrl, msgurl);
                        }
                    } else if (consoleState.equals("3")) {
                        // State "3" shows the reinitiated title. When opted out, it switches to
                        // the initiated title and always uses the default help page.
                        msgTitle = I18N.getMsg("dc.patch.db_sync_page.syncReInitiated.title");
                        if (isForceSyncOptOut) {
                            supportUrl = "https://www.vendor-site.example/products/desktop-central/patch-database-sync.html";
                            msgTitle = I18N.getMsg("dc.patch.db_sync_page.syncInitiated.title");
                        }
                        if (supportUrl == null || supportUrl.equals("--")) {
                            supportUrl = "https://www.vendor-site.example/products/desktop-central/patch-database-sync.html";
                        }
                    }
                    // Any other non-null state keeps the stored title key untranslated and links
                    // every anchor to the console_url value as read.
                    return replaceAnchor(msgTitle, msgContent, supportUrl);
                }
                return null;
            }
            case "SUPERSEDE_PATCH_SUPPORT_MSG": {
                String page_url = "https://www.vendor-site.example/patch-management/superseded-patches.html";
                msgContent = I18N.getMsg(msgContent);
                msgTitle = I18N.getMsg(msgTitle);
                return replaceAnchor(msgTitle, msgContent, page_url);
            }
            case "VULN_DETAILED_VIEW":
            case "DETAILED_VIEWS":
            case "SOFTWARE_VULN_DETAILED_VIEW": {
                VMPApplicationAddOnHandler vmpAddOnHandler = new VMPApplicationAddOnHandler();
                if (VMPApplicationAddOnHandler.isVulnerabilityEnabled()) {
                    String msgurl = "/webclient#/uems/patch-mgmt/vulnerabilities/vuln-detailed-view";
                    msgTitle = I18N.getMsg(msgTitle);
                    msgContent = I18N.getMsg(msgContent);
                    msgContent = msgContent + "  #{LINK_" + messageContentMap.size() + "}";
                    messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, I18N.getMsg("vmp.nav.vulnerability_detailed_view"), "link", msgurl, "_blank");
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                } else {
                    return null;
                }
            }
            case "MC_DETAILED_VIEW": {
                VMPApplicationAddOnHandler vmpAddOnHandler = new VMPApplicationAddOnHandler();
                if (VMPApplicationAddOnHandler.isVulnerabilityEnabled()) {
                    String msgurl = "/webclient#/uems/patch-mgmt/vulnerabilities/misconfig-detailed-view";
                    msgTitle = I18N.getMsg(msgTitle);
                    msgContent = I18N.getMsg(msgContent);
                    msgContent = msgContent + "  #{LINK_" + messageContentMap.size() + "}";
                    messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, I18N.getMsg("vmp.nav.misconfiguration_detailed_view"), "link", msgurl, "_blank");
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                } else {
                    return null;
                }
            }
            case "SSP_PATCH_MSG_DC": {
                String page_url = "https://www.vendor-site.example/patch-management/patch-self-service-portal.html";
                msgContent = I18N.getMsg(msgContent);
                msgTitle = I18N.getMsg(msgTitle);
                return replaceAnchor(msgTitle, msgContent, page_url);
            }
            case "SSP_PATCH_MSG_PMP": {
                String page_url = "https://www.vendor-site.example/patch-management/patch-self-service-portal.html";
                msgTitle = I18N.getMsg(msgTitle);
                msgContent = I18N.getMsg(msgContent);
                return replaceAnchor(msgTitle, msgContent, page_url);
            }
            case "CENTOS_STREAM_FEATURE_MSG": {
                String supportedApplicationUrl = "https://www.vendor-site.example/products/desktop-central/patch_management_supported_application.html";
                if (CustomerInfoUtil.isPMPProduct()) {
                    supportedApplicationUrl = "https://www.vendor-site.example/patch-management/supported-applications.html";
                } else if (CustomerInfoUtil.isVMPProduct()) {
                    supportedApplicationUrl = "https://www.vendor-site.example/vulnerability-management/supported-applications.html";
                }
                msgContent = I18N.getMsg(msgContent);
                msgTitle = I18N.getMsg(msgTitle);
                return replaceAnchor(msgTitle, msgContent, supportedApplicationUrl);
            }
            case "MC_COLLECTION_FLOW": {
                VMPApplicationAddOnHandler vmpAddOnHandler = new VMPApplicationAddOnHandler();
                if (VMPApplicationAddOnHandler.isVulnerabilityEnabled()) {
                    String msgurl = "/webclient#/uems/patch-mgmt/deployment/security-misconfiguration";
                    msgTitle = I18N.getMsg(msgTitle);
                    msgContent = I18N.getMsg(msgContent);
                    msgContent = msgContent + "  #{LINK_" + messageContentMap.size() + "}";
                    messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, I18N.getMsg("vmp.nav.mc_config_view"), "link", msgurl, "_blank");
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                } else {
                    return null;
                }
            }
            case "OLD_MC_COLLECTION": {
                VMPApplicationAddOnHandler vmpAddOnHandler = new VMPApplicationAddOnHandler();
                List oldCollectionIDs = MCUtil.getInstance().getCollectionIds();
                // Shown only with vulnerability management enabled and at least one old collection
                // id. The id count is passed as the argument of the translated content.
                if (VMPApplicationAddOnHandler.isVulnerabilityEnabled() && oldCollectionIDs.size() > 0) {
                    String msgurl = "/webclient#/uems/patch-mgmt/deployment/security-misconfiguration?source=msgBox";
                    msgTitle = I18N.getMsg(msgTitle);
                    msgContent = I18N.getMsg(msgContent, oldCollectionIDs.size());
                    msgContent = msgContent + "  #{LINK_" + messageContentMap.size() + "}";
                    messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, I18N.getMsg("vmp.nav.mc_config_view"), "link", msgurl, "_blank");
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                } else {
                    return null;
                }
            }
            case "PATCH_DEPLOYMENT_TROUBLESHOOTING_MSG": {
                // When troubleshooting is off, the notice is hidden for later requests as well as
                // now. Otherwise its help link depends on isPMPProduct or isVMPProduct.
                if (DeploymentTroubleshootingUtil.getInstance().isTroubleShootEnabled()) {
                    String supportedApplicationUrl = "https://www.vendor-site.example/products/desktop-central/knowledge-base/patch-deployment-troubleshooting.html";
                    if (CustomerInfoUtil.isPMPProduct()) {
                        supportedApplicationUrl = "https://www.vendor-site.example/patch-management/knowledge-base/patch-deployment-troubleshooting.html";
                    } else if (CustomerInfoUtil.isVMPProduct()) {
                        supportedApplicationUrl = "https://www.vendor-site.example/vulnerability-management/knowledge-base/patch-deployment-troubleshooting.html";
                    }
                    msgContent = I18N.getMsg(msgContent);
                    msgTitle = I18N.getMsg(msgTitle);
                    return replaceAnchor(msgTitle, msgContent, supportedApplicationUrl);
                } else {
                    MessageProvider.getInstance().hideMessage("PATCH_DEPLOYMENT_TROUBLESHOOTING_MSG");
                    return null;
                }
            }
            case "QUERYREPORTS_WITH_CPS_TABLE_MSG": {
                // The flag is stored per customer by appending the id to the parameter name. For
                // customer 5 the key is "isCutomerHavingCPSInQueryReports5".
                String isCutomerHavingCps = PatchUtil.getInstance().getPatchDBParameter("isCutomerHavingCPSInQueryReports" + customerId);
                if (isCutomerHavingCps != null && Boolean.valueOf(isCutomerHavingCps)) {
                    msgContent = I18N.getMsg(msgContent);
                    msgTitle = I18N.getMsg(msgTitle);
                    return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
                } else {
                    // Anything other than a stored "true" hides the message for this customer
                    // only.
                    MessageProvider.getInstance().hideMessage("QUERYREPORTS_WITH_CPS_TABLE_MSG", customerId);
                    return null;
                }
            }
            default:
                // Messages without special handling have their stored title and content keys
                // translated and returned without link attributes.
                messageContentMap.put("content", I18N.getMsg(msgContent));
                messageContentMap.put("title", I18N.getMsg(msgTitle));
                return messageContentMap;
        }
        // Case of Linux Message
        Boolean isVMPProduct = CustomerInfoUtil.isVMPProduct();
        VMPApplicationAddOnHandler vmpAddOnHandler = new VMPApplicationAddOnHandler();
        if (isVMPProduct || !VMPApplicationAddOnHandler.isVulnerabilityEnabled()) {
            String msgurl = "https://www.vendor-site.example/vulnerability-management/supported-applications.html";
            msgTitle = I18N.getMsg(msgTitle);
            msgContent = I18N.getMsg(msgContent);
            // The supported-applications link sits between the translated content and the Linux
            // support text as #{LINK_0}.
            msgContent = msgContent + " #{LINK_" + messageContentMap.size() + "}" + I18N.getMsg("vmp.common.msg.VMP_LINUX_content");
            messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, I18N.getMsg("vmp.common.msg.VMP_LINUX_MSG_URL"), "link", msgurl, "_blank");
            return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
        } else {
            return null;
        }
        // End of Linux Message
    }

    /**
     * Appends a "Configure" link opening msg_url in a new tab to the given content. Because the
     * map is fresh, the placeholder is always #{LINK_0}.
     */
    private Map redHatSuseMsgConfig(String msgTitle, String msgContent, String msg_url) {
        Map messageContentMap = new HashMap();
        msgContent = msgContent + "#{LINK_" + messageContentMap.size() + "}";
        messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap
                , "Configure", "link", msg_url, "_blank");
        return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
    }

    /**
     * Replaces each anchor in msgContent with a #{LINK_n} placeholder whose attribute uses the
     * anchor text as both the label and the target. Content with no anchors comes back unchanged,
     * with no link attributes.
     */
    private Map replaceAnchor(String msgTitle, String msgContent) {
        Map messageContentMap = new HashMap();
        String anchorTextPattern = "<a[^>]*>([^<]+)</a>";
        final Pattern p = Pattern.compile(anchorTextPattern);
        final Matcher m = p.matcher(msgContent);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String urlText = m.group().replaceAll("<a>|</a>", "");
            // The placeholder index is the map size before this link's attribute is added, so each
            // placeholder is numbered by the entries already present.
            m.appendReplacement(sb, "#{LINK_" + messageContentMap.size() + "}");
            messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, urlText, "link", urlText, "_blank");
        }
        // Copies any text after the last anchor, which appendReplacement alone would leave out.
        m.appendTail(sb);
        msgContent = sb.toString();
        return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
    }

    /**
     * Like the two-argument form, but anchor targets come from url in order and wrap around. With
     * URLs A and B and three anchors, the targets are A, B, A; with one URL every anchor gets it.
     */
    private Map replaceAnchor(String msgTitle, String msgContent, String... url) {
        // At least one URL is required, since the modulo below and url[idx] both need a non-empty
        // array.
        if (url.length == 0) {
            throw new IllegalArgumentException("must pass atleast one url");
        }
        Map messageContentMap = new HashMap();
        String anchorTextPattern = "<a[^>]*>([^<]+)</a>";
        final Pattern p = Pattern.compile(anchorTextPattern);
        final Matcher m = p.matcher(msgContent);
        StringBuffer sb = new StringBuffer();
        int idx = 0;
        while (m.find()) {
            // Only bare <a> and </a> tags are stripped from the match, so "<a>Configure now</a>"
            // yields the link text "Configure now".
            String urlText = m.group().replaceAll("<a>|</a>", "");
            m.appendReplacement(sb, "#{LINK_" + messageContentMap.size() + "}");
            messageContentMap = MessageProvider.getInstance().getMessageAttributeMap(messageContentMap, urlText, "link", url[idx], "_blank");
            // Advancing modulo the array length cycles through the URLs. With two URLs, idx goes
            // 0, 1, 0, 1 across the anchors.
            idx = (idx + 1) % url.length;
        }
        m.appendTail(sb);
        msgContent = sb.toString();
        return MessageProvider.getInstance().getMessageContentMap(messageContentMap, msgTitle, msgContent);
    }

    /**
     * Decides whether the resource's last successful scan predates the latest OS or third-party
     * patch data for its platform. Based on that, it returns a title and content map with no
     * links, or null when neither data set is newer.
     */
    private Map patchScanOsDetails(Long resourceId) throws Exception {
        int osPlatformType = PatchUtil.getInstance().getPlatFormIdForResource(resourceId);
        Long lastScanTime = PatchUtil.getInstance().getLastSuccessfulScanTime(resourceId);
        // The Windows settings and crawler keys are the defaults. Platform 3 switches to the Linux
        // keys and platform 2 to the Mac keys.
        Boolean isOsEnabled = PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES");
        Boolean isTuEnabled = PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES");
        String osUpdateKey = "WIN_PATCH_UPDATED_TIME";
        String TuUpdateKey = "WIN_TU_PATCH_UPDATED_TIME";
        if (osPlatformType == 3) {
            isOsEnabled = PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES");
            isTuEnabled = PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES");
            osUpdateKey = "LINUX_PATCH_UPDATED_TIME";
            TuUpdateKey = "LINUX_TU_PATCH_UPDATED_TIME";
        } else if (osPlatformType == 2) {
            isOsEnabled = PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES");
            isTuEnabled = PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES");
            osUpdateKey = "MAC_PATCH_UPDATED_TIME";
            TuUpdateKey = "MAC_TU_PATCH_UPDATED_TIME";
        }
        String osPatchUpdatedTime = PatchUtil.getInstance().getPatchCrawlerParameter(osUpdateKey);
        String TuPatchUpdatedTime = PatchUtil.getInstance().getPatchCrawlerParameter(TuUpdateKey);
        // A message is needed only when that update type is enabled, its crawler time is set, and
        // the last scan is earlier. For example, a last scan at 1000 against an OS update time of
        // "2000" requires the OS message. A non-numeric stored time makes Long.valueOf throw.
        boolean isOsMsgRequired = isOsEnabled && osPatchUpdatedTime != null && lastScanTime < Long.valueOf(osPatchUpdatedTime);
        boolean isTuMsgRequired = isTuEnabled && TuPatchUpdatedTime != null && lastScanTime < Long.valueOf(TuPatchUpdatedTime);
        String msgTitle = "";
        String msgContent = "";
        // When both update types are newer than the scan, the combined wording is used. Otherwise
        // the OS-only or third-party-only wording is chosen, each by platform, with 1 for Windows,
        // 2 for Mac and any other value for Linux.
        if (isOsMsgRequired && isTuMsgRequired) {
            if (osPlatformType == 1) {
                msgTitle = I18N.getMsg("desktopcentral.patch.deviceInventory.win_msg_title");
                msgContent = I18N.getMsg("desktopcentral.patch.deviceInventory.win_msg");
            } else if (osPlatformType == 2) {
                msgTitle = I18N.getMsg("desktopcentral.patch.deviceInventory.mac_msg_title");
                msgContent = I18N.getMsg("desktopcentral.patch.deviceInventory.mac_msg");
            } else {
                msgTitle = I18N.getMsg("desktopcentral.patch.deviceInventory.linux_msg_title");
                msgContent = I18N.getMsg("desktopcentral.patch.deviceInventory.linux_msg");
            }
        } else if (isOsMsgRequired) {
            if (osPlatformType == 1) {
                msgTitle = I18N.getMsg("desktopcentral.patch.deviceInventory.win_os_msg_title");
                msgContent = I18N.getMsg("desktopcentral.patch.deviceInventory.win_os_msg");
            } else if (osPlatformType == 2) {
                msgTitle = I18N.getMsg("desktopcentral.patch.deviceInventory.mac_os_msg_title");
                msgContent = I18N.getMsg("desktopcentral.patch.deviceInventory.mac_os_msg");
            } else {
                msgTitle = I18N.getMsg("desktopcentral.patch.deviceInventory.linux_os_msg_title");
                msgContent = I18N.getMsg("desktopcentral.patch.deviceInventory.linux_os_msg");
            }
        } else if (isTuMsgRequired) {
            if (osPlatformType == 1) {
                msgTitle = I18N.getMsg("desktopcentral.patch.deviceInventory.win_tu_msg_title");
                msgContent = I18N.getMsg("desktopcentral.patch.deviceInventory.win_tu_msg");
            } else if (osPlatformType == 2) {
                msgTitle = I18N.getMsg("desktopcentral.patch.deviceInventory.mac_tu_msg_title");
                msgContent = I18N.getMsg("desktopcentral.patch.deviceInventory.mac_tu_msg");
            } else {
                msgTitle = I18N.getMsg("desktopcentral.patch.deviceInventory.linux_tu_msg_title");
                msgContent = I18N.getMsg("desktopcentral.patch.deviceInventory.linux_tu_msg");
            }
        } else {
            // Neither update type is newer than the last scan, so no message is needed.
            return null;
        }
        Map messageContentMap = new HashMap();
        messageContentMap.put("content", msgContent);
        messageContentMap.put("title", msgTitle);
        return messageContentMap;
    }
}
