/*
 * Two REST endpoints over the same settings: GET reads them through PatchCleanupSettingsService,
 * and PUT stores them with PatchCleanupSettingsUtil and then reads them back through the service.
 * Both answer with the application/cleanupSettings.v1+json media type and turn any failure into
 * the same internal-error DCAPIException.
 */
package com.me.uems.patch_mgmt.cleanup_settings.api.v1.controller;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.uems.patch_mgmt.cleanup_settings.api.v1.model.CleanupSettings;
import com.me.uems.patch_mgmt.cleanup_settings.api.v1.service.PatchCleanupSettingsService;
import com.me.uems.patch_mgmt.cleanup_settings.util.PatchCleanupSettingsUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * Patch store cleanup settings, registered by PatchJerseyControllers: read them and save them.
 */
@Path("patch/settings/cleanupSettings")
public class PatchCleanupSettingsController {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");

    @GET
    @Produces({"application/cleanupSettings.v1+json"})
    public CleanupSettings getCleanupSettings() throws DCAPIException {
        try {
            // A new service object per request; the service has no fields, so nothing is shared
            // between calls.
            return new PatchCleanupSettingsService().getCleanupSettings();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the cleanup settings", e);
            // The cause is only logged; the client gets the generic error code and message key
            // with no detail.
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
        }
    }

    @PUT
    @Consumes({"application/json"})
    @Produces({"application/cleanupSettings.v1+json"})
    public CleanupSettings updateCleanupSettings(CleanupSettings cleanupSettings) throws DCAPIException {
        try {
            PatchCleanupSettingsUtil.addOrUpdateCleanupSettings(cleanupSettings);
            // Reading back after the save returns what is stored rather than echoing the request
            // body.
            return new PatchCleanupSettingsService().getCleanupSettings();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while saving the cleanup settings", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
        }
    }
}
