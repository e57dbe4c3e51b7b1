/*
 * Exposes patch compliance over REST under patch/compliance. A GET returns compliance data, a GET
 * on compliance/average returns an average percentage, and a PUT adds or updates compliance
 * settings from query parameters. All three delegate to one shared ComplianceService. Each handler
 * handles failure the same way: it logs the exception at WARNING and rethrows it as a
 * DCAPIException with INTERNAL_ERROR, so the caller never sees the underlying cause.
 */
package com.me.dc.patch.api.v1.controller;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.v1.service.ComplianceService;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@Path("patch/")
public class ComplianceController {

	/**
	 * Created once per controller instance and shared by all three handlers; the controller keeps
	 * no other state.
	 */
	private ComplianceService complianceService = new ComplianceService();

	static String className = ComplianceController.class.getName();
	static Logger logger = Logger.getLogger(className);

	// Method to fetch compliance data from a service class (complianceService).
	@GET
	@Path("compliance")
	@Produces("application/compliance.v1+json")
	public HashMap getPatchCompliance(@QueryParam("complianceFor") String complianceFor) throws DCAPIException {
		HashMap data;
		try {
			// complianceFor is passed through unchecked, and any failure the service throws
			// reaches the client only as a generic internal error.
			data = complianceService.getComplianceData(complianceFor);
		} catch (final Exception e) {
			// The exception is concatenated into the message rather than passed as the throwable,
			// so only its toString is logged, without a stack trace.
			logger.log(Level.WARNING, "Exception Occurred Patch Compliance controller"+e);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error");
		}
		return data;
	}

	// Method to fetch average compliance percentage from a service class (complianceService).
	@GET
	@Path("compliance/average")
	@Produces("application/compliance.v1+json")
	public HashMap getAverage(@QueryParam("complianceFor") String complianceFor, @QueryParam("criteriaJSON") String criteriaJson, @QueryParam("dcViewFilterID") String dcViewFilterID, @QueryParam("compliancePercentage") String compliancePercentageStr, @QueryParam("unScannedCompliantStatus") String unScannedCompliantStatusStr, @QueryParam("compliantStatus") String compliantStatus, @QueryParam("branchId") String branchId) throws DCAPIException {
		// Starts as null, so a complianceFor that matches neither branch returns null instead of
		// failing.
		HashMap data = null;
		try {
			// A null complianceFor throws NullPointerException here, which the catch below turns
			// into an internal error. Matching ignores case.
			if (complianceFor.equalsIgnoreCase("patchComplianceView")) {
				// An explicit criteriaJSON wins, and a saved view filter is looked up only when a
				// filter ID is given without criteria. A non-numeric dcViewFilterID makes
				// Long.valueOf throw.
				if (dcViewFilterID != null && criteriaJson == null) {
					criteriaJson = String.valueOf(DCViewFilterUtil.getInstance().getCriteriaJSONForFilter(Long.valueOf(dcViewFilterID)).dcViewFilterMapper());
				}
				data = complianceService.getTotalCompliancePercentage(criteriaJson);
			}
			else if (complianceFor.equalsIgnoreCase("SystemComplianceReport")){
				// The systems report receives every input in one map keyed by the query parameter
				// names; any parameter that was omitted is stored as null.
				HashMap parameterMap = new HashMap();
				parameterMap.put("criteriaJSON", criteriaJson);
				parameterMap.put("dcViewFilterID", dcViewFilterID);
				parameterMap.put("compliancePercentage", compliancePercentageStr);
				parameterMap.put("unScannedCompliantStatus", unScannedCompliantStatusStr);
				parameterMap.put("compliantStatus", compliantStatus);
				parameterMap.put("branchId", branchId);
				data = complianceService.getTotalCompliancePercentageForSystems(parameterMap);
			}
		} catch (final Exception e) {
			logger.log(Level.WARNING, "Exception Occurred Patch Compliance controller"+e);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error");
		}
		return data;
	}

	// Method to add or update compliance data.
	@PUT
	@Path("compliance")
	@Produces("application/compliance.v1+json")
	public HashMap addPatchCompliance(@QueryParam("compliancePercentage") String compliancePercentage,
									  @QueryParam("complianceFor") String complianceFor,
									  @QueryParam("unScannedCompliantStatus") String unScannedCompliantStatus) throws DCAPIException {
		HashMap data;
		try {
			data = complianceService.addOrUpdateComplianceData(compliancePercentage, complianceFor, unScannedCompliantStatus);
		} catch (final Exception e) {
			logger.log(Level.WARNING, "Exception Occurred Patch Compliance controller"+e);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error");
		}
		return data;
	}
}
