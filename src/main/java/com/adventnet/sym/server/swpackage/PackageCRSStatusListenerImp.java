package com.adventnet.sym.server.swpackage;

import com.adventnet.sym.server.crawler.CRSStatusListener;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Follows one patch-database sync for the task that started it: keeps the module being synced
 * and the last status the sync reported, so the task can tell how far the sync got.
 */
public class PackageCRSStatusListenerImp implements CRSStatusListener {
    private static Logger logger = Logger.getLogger("CRSLogger");
    private Long taskID = null;
    private String moduleName = null;
    private int lastStatus = -1;
    private boolean isCompleted = false;

    public PackageCRSStatusListenerImp() {
    }

    public PackageCRSStatusListenerImp(Long taskID) {
        this.taskID = taskID;
    }

    @Override
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
        this.isCompleted = false;
    }

    @Override
    public void statusChanged(int status) {
        this.lastStatus = status;
        logger.log(Level.INFO, "DB sync status for task " + taskID + " module " + moduleName + " : " + status);
    }

    @Override
    public void completed() {
        this.isCompleted = true;
        logger.log(Level.INFO, "DB sync completed for task " + taskID + " module " + moduleName + " with last status " + lastStatus);
    }
}
