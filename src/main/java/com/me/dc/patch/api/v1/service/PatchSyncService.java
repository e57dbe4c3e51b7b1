/*
 * Starts an on-demand patch database sync for a user and reports whether it was started or was
 * already running. A corrupted patch database makes it fail with an internal error instead of
 * scheduling anything. Otherwise it creates a task details record, passes its id with the user
 * name to UpdateDBTask, and lets the scheduler run that task asynchronously. The call therefore
 * returns before the sync finishes.
 */
package com.me.dc.patch.api.v1.service;

import com.adventnet.sym.server.patch.task.UpdateDBTask;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.PatchDBSyncApi;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Patch database sync on demand: starts the sync task now unless a sync is running.
 */
public class PatchSyncService {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");

    public HashMap updateDB(String userName) throws DCAPIException {
        HashMap result = new HashMap();
        try {
            PatchDBSyncApi patchDBSyncApi = DCApiFactoryProvider.getPatchDBSyncApi();
            // The corruption check comes before the running check, so a corrupted database fails
            // even while a sync is running.
            if (patchDBSyncApi.isDbCorrupted()) {
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
            }
            // A sync already running returns "inProgress" and leaves the running one alone, so
            // repeated requests do not queue a second sync.
            if (patchDBSyncApi.isSyncRunning(null)) {
                result.put("status", "inProgress");
                return result;
            }
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "PatchDBSyncTask");
            // The scheduler time is the current moment, so the task is due immediately.
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            Properties taskProps = new Properties();
            taskProps.put("userName", userName);
            taskProps.put("isOnDemand", "true");
            // The sync reports to its task (operation 5, the patch-DB update), as the other
            // on-demand syncs create it.
            Properties taskDetails = new Properties();
            taskDetails.put("operationType", 5);
            taskDetails.put("userName", userName);
            // The task details row is created before scheduling, so the task receives its TASK_ID
            // in taskProps. If creation fails, the exception is wrapped below and nothing is
            // scheduled.
            taskProps.put("taskId", TaskUtil.getInstance().createTaskDetailsDO(taskDetails).getRow("TaskDetails").get("TASK_ID"));
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(UpdateDBTask.class.getName(), taskInfoMap, taskProps);
            LOGGER.log(Level.INFO, "Patch database sync initiated by {0}", userName);
            result.put("status", "initiated");
            return result;
        } catch (DCAPIException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while initiating the patch database sync", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }
}
