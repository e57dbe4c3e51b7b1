/*
 * Answers SUSE patching questions from the database and the patch DB parameters, and keeps the
 * token-renewal schedule in the scheduler. The product-key check feeds the message-box decision,
 * and the stored token is appended to request URLs. The schedule is created once and afterwards
 * only has its period changed.
 */
package com.me.uems.patch_mgmt.suse_settings.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedMap;

/**
 * SUSE Linux patching: the customer's SUSE product keys (SuseProductKeys), the access token got with
 * them (patch DB parameter SUSE_AUTH_TOKEN, with SUSE_AUTH_TOKEN_STATUS "failed" when the last
 * request failed), renewed by the schedule SuseAuthtokenTask every SUSE_TASK_FREQUENCY hours.
 */
public class SuseSettingsUtil {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");

    public static boolean isProductKeysExist(Long customerId) {
        try {
            // Any SuseProductKeys row for the customer counts. A read error answers false, which
            // also suppresses the message box.
            return !DataAccess.get("SuseProductKeys", new Criteria(Column.getColumn("SuseProductKeys", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)).isEmpty();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading SUSE product keys", e);
            return false;
        }
    }

    /** The product key message is needed while the last token request with the customer's keys failed. */
    public static boolean isSuseMessageBoxRequired(Long customerId, MultivaluedMap<String, String> msgQueryParams) {
        // The match ignores case, so "FAILED" counts too; when the customer has no product keys,
        // the status is not consulted.
        return isProductKeysExist(customerId) && "failed".equalsIgnoreCase(PatchUtil.getInstance().getPatchDBParameter("SUSE_AUTH_TOKEN_STATUS"));
    }

    public static String appendSUSEToken(String url) {
        String token = PatchUtil.getInstance().getPatchDBParameter("SUSE_AUTH_TOKEN");
        // With no token, the URL is returned unchanged.
        if (token == null || token.isEmpty()) {
            return url;
        }
        // The token is appended as stored, without encoding. It follows "?", or "&" when the URL
        // already has a query: "base" becomes "base?T" and "base?a=1" becomes "base?a=1&T".
        return url + (url.contains("?") ? "&" : "?") + token;
    }

    public static void createSuseTokenScheduler(int frequency) {
        try {
            HashMap schedulerProps = new HashMap();
            schedulerProps.put("workEngineId", "DesktopCentral");
            schedulerProps.put("operationType", String.valueOf(3));
            schedulerProps.put("workflowName", "SuseAuthtokenTaskWorkflow");
            schedulerProps.put("schedulerName", "SuseAuthtokenTask");
            schedulerProps.put("taskName", "SuseAuthtokenTask");
            schedulerProps.put("className", "com.me.uems.patch_mgmt.suse_settings.task.SuseAuthTokenTask");
            schedulerProps.put("description", "renews the SUSE access token");
            schedulerProps.put("schType", "Hourly");
            schedulerProps.put("timePeriod", String.valueOf(frequency));
            schedulerProps.put("unitOfTime", "hours");
            // An existing schedule only gets its period and unit updated. The other properties
            // above are used only when creating the schedule, so changes to them do not reach an
            // existing one.
            if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("SuseAuthtokenTask")) {
                HashMap periodProps = new HashMap();
                periodProps.put("SCHEDULE_NAME", "SuseAuthtokenTask");
                periodProps.put("TIME_PERIOD", (long) frequency);
                periodProps.put("UNIT_OF_TIME", "hours");
                // frequency is in hours here and in the created schedule; errors from either call
                // are only logged.
                ApiFactoryProvider.getSchedulerAPI().updatePeriodicSchedule(periodProps);
            } else {
                ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while creating the SUSE token schedule", e);
        }
    }
}
