/*
 * Contract for the backup operations the controller delegates: reading settings, saving them for a
 * user and request, checking a backup path, and reporting MSSQL backup permissions. The factory
 * selects the implementing class.
 */
package com.me.ems.onpremise.database.api.v1.factory;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;

import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

public interface ScheduleDBBackupService
{
    /**
     * This logger name is the same one the factory and license listener use, so their messages
     * land in one log.
     */
    public static final Logger logger = Logger.getLogger("ScheduleDBBackup");
    public static final String DB_BACKUP_SCHEDULER = "ScheduledDBBackupTaskScheduler";
    
    Map<String, Object> getDBBackupInfo() throws APIException;
    
    Response saveDBBackup(Map<String, Object> inputDetails,User user, final HttpServletRequest request) throws APIException;
    
    Response checkBackupPath(String path) throws APIException;

    Map<String, Object> getMssqlBackupPermissionsInfo(Map<String, Object> inputDetails) throws APIException;
}
