/*
 * Serves a GET endpoint that reports the execution status of a work-mode settings set for the
 * calling customer. The request context and set id go into a status model, which
 * SwitchWorkModeSettingsUtil validates and then uses to look up the status. An APIHTTPException is
 * logged and passed through unchanged, and any other exception becomes a generic COM0004 error.
 */
package com.me.mdm.api.enrollment.agentsettings;

import com.me.mdm.api.controller.MdmBaseController;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.switchmodes.SwitchWorkModeSettingsUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

@Path("memdm_app_settings/{platform}")
public class MDMPlatformSpecificAgentSettingsController extends MdmBaseController
{
	public Logger logger = Logger.getLogger("MDMEnrollment");
	@GET
	@Path("work_mode_status/{set_id}")

	public WorkModeStatusResponse getWorkModeSettingsExecutionStatus(@Context ContainerRequestContext requestContext, @PathParam("set_id") Long setId, @PathParam("platform") int platformType) throws Exception
	{
		try
		{
			// The model is filled with the caller's details and the set id before
			// validateStatusRequest runs, because both validation and the later lookup read from
			// the same model.
			WorkModeStatusModel model = new WorkModeStatusModel();
			model.setCustomerUserDetails(requestContext);
			model.setSetId(setId);
			SwitchWorkModeSettingsUtil.getInstance().validateStatusRequest(model);
			return SwitchWorkModeSettingsUtil.getInstance().getWorkModeSetDetailExecutionStatus(model);

		}
		catch (APIHTTPException ex) {
			// This exception is rethrown as is so its own error code and HTTP status reach the
			// client instead of being replaced by the generic error below.
			logger.log(Level.SEVERE, "Exception while getWorkModeSettingsExecutionStatus..{0}", ex);
			throw ex;
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE,"Exception while getWorkModeSettingsExecutionStatus..{0}",ex);
			// Any other failure becomes code COM0004, whose HTTP status is resolved from that code
			// by the APIHTTPException constructor.
			throw new APIHTTPException("COM0004");
		}
	}
	
}
