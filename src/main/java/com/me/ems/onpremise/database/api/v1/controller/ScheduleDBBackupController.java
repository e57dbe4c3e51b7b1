/*
 * REST endpoints under the "database" path read, save and check the scheduled database backup
 * settings. Each endpoint fetches the shared service object from DBBackupServiceFactoryProvider
 * and hands it the request data. Saving does more work first. It checks that mail can be sent when
 * a recovery code is required, then records a security one-line audit entry whether the save
 * succeeds or fails.
 */
package com.me.ems.onpremise.database.api.v1.controller;

import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.ScheduleDBBackupUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.onpremise.database.api.v1.factory.DBBackupServiceFactoryProvider;

import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.json.simple.JSONObject;

@Path("database")
public class ScheduleDBBackupController
{
    @Context
    SecurityContext securityContext;

    @GET
    @Path("backup")
    @Produces({ "application/getDatabaseBackupInfo.v1+json" })
    public Map<String, Object> getDBBackupInfo() throws APIException
    {
        return DBBackupServiceFactoryProvider.getDBBackupServiceObject().getDBBackupInfo();
    }

    @PUT
    @Path("backup")
    @Produces({ "application/databaseBackupSaved.v1+json" })
    @Consumes({ "application/saveDatabaseBackup.v1+json" })
    public Response saveDBBackup(final Map<String, Object> inputDetails, @Context final HttpServletRequest httpServletRequest) throws APIException
    {
        // The authenticated principal is cast to User. Its domain and auth type go into the audit
        // record, and the user is passed on to the service.
        final User user = (User) this.securityContext.getUserPrincipal();
        boolean recoveryCodeNeededForBackup = ScheduleDBBackupUtil.isRecoveryCodeNeededForBackup();
        // When backups need a recovery code, a configured mail server is required. Without one the
        // request fails with 400 and code SDBBCK010. This happens before the audit record is
        // built, so nothing is logged for this rejection.
        if(recoveryCodeNeededForBackup && !ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()){
            throw new APIException(Response.Status.BAD_REQUEST, "SDBBCK010", "Mail Server not configured");
        }
        // The audit fields are copied from the request body before the service call. Map.get
        // stores null for any key the client left out.
        final JSONObject oneLineLog = new JSONObject();
        oneLineLog.put("DOMAIN_NAME", user.getDomainName());
        oneLineLog.put("AUTH_TYPE", user.getAuthType());
        oneLineLog.put("BACKUP_DIR", inputDetails.get("backupDir"));
        oneLineLog.put("DAILY_TIME", inputDetails.get("dailyTime"));
        oneLineLog.put("ENABLE_EMAIL_ALERT", inputDetails.get("enableEmailAlert"));
        // Password protection is recorded as true whatever the input says.
        oneLineLog.put("ENABLE_PASSWORD_PROTECTION", true);
        oneLineLog.put("IS_PASSWORD_CHANGED", inputDetails.get("isPWDChanged"));
        oneLineLog.put("NO_OF_BACKUP", inputDetails.get("noOfBackup"));
        oneLineLog.put("TIMEZONE", inputDetails.get("timezone"));
        // REMARK is set on both the normal path and the APIException path. The finally block
        // writes exactly one log line either way. Any other exception leaves REMARK unset but is
        // still logged.
        try {
            final Response response = DBBackupServiceFactoryProvider.getDBBackupServiceObject().saveDBBackup(inputDetails, user, httpServletRequest);
            oneLineLog.put("REMARK", "SUCCESS");
            return response;
        }
        catch(APIException apiException) {
            oneLineLog.put("REMARK", "FAILURE");
            throw apiException;
        }
        finally {
            SecurityOneLineLogger.log("Server", "Save_scheduledDBBackup", oneLineLog, Level.INFO);
        }
    }

    @POST
    @Path("checkBackupPath")
    @Produces({ "application/getPathAccessStatus.v1+json" })
    @Consumes({ "application/checkPathAccessible.v1+json" })
    public Response checkPathAccessible(final Map<String, Object> inputDetails) throws APIException
    {
        // The value is cast to String, so a non-text backupDir fails with ClassCastException
        // before the service is called.
        final String backupDir = (String) inputDetails.get("backupDir");
        return DBBackupServiceFactoryProvider.getDBBackupServiceObject().checkBackupPath(backupDir);
    }

    /**
     * This is a PUT endpoint that returns information. The body map is forwarded unchanged to the
     * service.
     */
    @PUT
    @Path("mssqlBackupPermissionsInfo")
    @Produces({ "application/getMssqlBackupPermissionsInfo.v1+json" })
    @Consumes({ "application/getMssqlBackupPermissionsInfo.v1+json" })
    public Map<String, Object> getMssqlBackupPermissionsInfo(final Map<String, Object> inputDetails) throws APIException
    {
        return DBBackupServiceFactoryProvider.getDBBackupServiceObject().getMssqlBackupPermissionsInfo(inputDetails);
    }
}
