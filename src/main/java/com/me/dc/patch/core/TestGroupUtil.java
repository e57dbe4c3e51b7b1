/*
 * Switches a test group between suspended and running by changing two things in order: the
 * collection's status through CollectionUtil, then the enabled state of its named scheduler entry.
 * Both public methods go through one private helper, which reports the outcome as a boolean and
 * returns false instead of throwing on any exception.
 */
package com.me.dc.patch.core;

import com.adventnet.sym.server.config.CollectionUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Suspends and resumes a test group: its collection's status (5 suspended, 3 in progress) and its
 * auto-approval schedule TestGroup_<collection id>_Sch.
 */
public class TestGroupUtil {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    public static final int SUSPENDED = 5;
    public static final int IN_PROGRESS = 3;

    public boolean suspendTestGroup(Long collectionId) {
        return setState(collectionId, SUSPENDED, false);
    }

    public boolean resumeTestGroup(Long collectionId) {
        return setState(collectionId, IN_PROGRESS, true);
    }

    /**
     * The collection is checked first, so a missing one is left untouched. The status is written
     * before the scheduler call, so if the scheduler call throws, false is returned after the
     * status update has already run.
     */
    private boolean setState(Long collectionId, int status, boolean scheduleEnabled) {
        try {
            if (!CollectionUtil.isCollectionAlive(collectionId)) {
                LOGGER.log(Level.WARNING, "No test group collection {0}", collectionId);
                return false;
            }
            CollectionUtil.updateCollectionStatus(collectionId, status);
            // The schedule name is built from the id; for example, collection 42 gives
            // TestGroup_42_Sch.
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(scheduleEnabled, "TestGroup_" + collectionId + "_Sch");
            LOGGER.log(Level.INFO, "Test group {0} set to status {1}", new Object[]{collectionId, status});
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while changing test group " + collectionId, e);
            return false;
        }
    }
}
