/*
 * Serves read-only patch report data over HTTP GET, with one handler per report under the
 * patch/reports path. Each handler turns its optional query parameters into a list of
 * ViewAPIFilter entries, a map of extra string parameters, or both. It passes them, together with
 * the search column and value, page limit, page number, request URI info and a fixed view name and
 * DCViewConstants id, to APIViewJSONUtil.fetchJSON, and returns that JSON string unchanged.
 * Handlers share no state except the static logger, so they need no call order. Any exception
 * raised while building the filters or fetching is logged and rethrown as an INTERNAL_ERROR
 * DCAPIException.
 */
package com.me.dc.patch.api.v1.controller;

import com.adventnet.sym.server.patch.util.DCViewConstants;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.uems.viewapi.util.APIViewJSONUtil;
import com.me.uems.viewapi.util.ViewAPIFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

@Path("patch/reports")
public class PatchReportsViewAPIController
{

    /**
     * One static logger is shared by every handler and every request; Logger.getLogger returns the
     * same instance for the same name, so these records go to whatever handlers that named logger
     * already has.
     */
    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    /**
     * Returns true only for the two exact column aliases tested below and false for every other
     * string, logging each match; nothing else in this class calls it, so its effect depends
     * entirely on its callers.
     */
    public static boolean dynamiccolumns(String columnAlias)
    {

        // The match is exact and case-sensitive, so a differently cased alias returns false; a
        // null columnAlias throws NullPointerException because equals is called on it.
        if (columnAlias.equals("total_patches_column") || columnAlias.equals("EOL_Days_Expire"))
        {
            // Logged at INFO, unlike the FINE entry logs of the handlers, so every matching call
            // shows up under default logging levels.
            logger.log(Level.INFO, "dynamiccolumns columnAlias:" + columnAlias);
            return true;
        }
        return false;
    }

    /**
     * Handles GET patch/reports/systemCompliance. For example, page=2&domain=CORP with no other
     * parameters gives pagelimit 0 (an absent int query parameter defaults to 0 in JAX-RS),
     * pagenumber 2, and a list holding one DOMAIN_NAME filter with value CORP.
     */
    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Path("systemCompliance")
    @Produces("application/systemCompliance.v1+json")
    public String systemcompliancereport(@QueryParam("pageLimit") int pagelimit,@QueryParam("page") int pagenumber, @QueryParam("searchColumn") String searchcolumn,@QueryParam("searchValue") String searchvalue,@QueryParam("severity") String severity, @QueryParam("branchOffice") String branchoffice,@QueryParam("platform") String platform, @QueryParam("customGroup") String customgroup, @QueryParam("domain") String domain, @QueryParam("compliance") String compliance, @Context ContainerRequestContext requestContext) throws DCAPIException {
        logger.log(Level.FINE, "systemcompliancereport");
        String viewname = "SystemComplianceReport";
        // The URI info is handed to fetchJSON unchanged, so anything it reads from the raw query
        // string comes from here rather than from the bound parameters.
        UriInfo uriInfo = requestContext.getUriInfo();
        // The list starts empty and is always passed, even with no filter parameters, so fetchJSON
        // receives an empty list here and never null.
        ArrayList<ViewAPIFilter> defaultfilters = new ArrayList<>();
        String responseJson;
        try {
            // Each filter is added only when its parameter is non-null; a parameter sent with no
            // value arrives as an empty string and still adds a filter with that empty value.
            if(platform!=null){
                defaultfilters.add(new ViewAPIFilter("dc.mdm.device_mgmt.platform", "dc.common.COMPUTER", platform));
            }
            if(domain!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.DOMAIN_NAME", "dc.common.COMPUTER",domain));
            }
             // Severity is keyed to the patch group, while every other filter in this report is
             // keyed to the computer group.
             if(severity!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.SEVERITY", "desktopcentral.common.patch",severity));
            }
             if(branchoffice!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.BRANCH_OFF", "dc.common.COMPUTER",branchoffice));
            }
            if(customgroup!=null){
                  defaultfilters.add(new ViewAPIFilter("dc.admin.cg.CG", "dc.common.COMPUTER",customgroup));
            }
             if(compliance!=null){
                  defaultfilters.add(new ViewAPIFilter("dc.inv.common.COMPLIANCE_STATUS", "dc.common.COMPUTER",compliance));
            }
            // No extra parameter map is needed for this report, so null is passed in that slot;
            // the DCViewConstants id and the view name together pick what fetchJSON builds.
            responseJson = APIViewJSONUtil.fetchJSON(viewname,searchcolumn, searchvalue, DCViewConstants.SYSTEM_COMPLIANCE , pagelimit,pagenumber,defaultfilters,null,uriInfo);
        } catch (Exception e) {


            // The full stack trace is logged here, because the exception thrown next does not
            // carry the original exception.
            logger.log(Level.SEVERE, "Exception in generating method:",e);
            // Every failure, whatever its cause, reaches the client as the same INTERNAL_ERROR
            // code and message key with an empty argument array.
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"dc.rest.api_internal_error",new String[]{});
        }
        return responseJson;
    }

    /**
     * Handles GET patch/reports/roCompliance, following the same filter-then-fetch steps as the
     * system compliance report but with no customGroup parameter and with the branch office and
     * compliance filters tied to the branch office group instead of the computer group.
     */
    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Path("roCompliance")
    @Produces("application/roCompliance.v1+json")
    public String rocompliancereport(@QueryParam("pageLimit") int pagelimit,@QueryParam("page") int pagenumber, @QueryParam("searchColumn") String searchcolumn,@QueryParam("searchValue") String searchvalue,@QueryParam("severity") String severity, @QueryParam("branchOffice") String branchoffice,@QueryParam("platform") String platform, @QueryParam("domain") String domain, @QueryParam("compliance") String compliance, @Context ContainerRequestContext requestContext) throws DCAPIException {
        logger.log(Level.FINE, "rocompliancereport");
        String viewname = "ROComplianceReport";
        ArrayList<ViewAPIFilter> defaultfilters = new ArrayList<>();
        String responseJson;
        UriInfo uriInfo = requestContext.getUriInfo();
        try {
            if(platform!=null){
                defaultfilters.add(new ViewAPIFilter("dc.mdm.device_mgmt.platform", "dc.common.COMPUTER", platform));
            }
            if(domain!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.DOMAIN_NAME", "dc.common.COMPUTER",domain));
            }
             if(severity!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.SEVERITY", "desktopcentral.common.patch",severity));
            }
             // Unlike the other reports, the branch office value is matched against
             // REMOTE_OFFICE_NAME within the branch office group rather than against BRANCH_OFF
             // within the computer group.
             if(branchoffice!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.REMOTE_OFFICE_NAME", "dc.common.BRANCH_OFF",branchoffice));
            }
            
             // The compliance filter uses the same column key as the system compliance report but
             // the branch office group.
             if(compliance!=null){
                  defaultfilters.add(new ViewAPIFilter("dc.inv.common.COMPLIANCE_STATUS", "dc.common.BRANCH_OFF",compliance));
            }
            // Uses the RO_COMPLIANCE id with no extra parameter map; pagination values pass
            // through exactly as bound.
            responseJson = APIViewJSONUtil.fetchJSON(viewname,searchcolumn, searchvalue, DCViewConstants.RO_COMPLIANCE , pagelimit,pagenumber,defaultfilters,null,uriInfo);
        } catch (Exception e) {


            logger.log(Level.SEVERE, "Exception in generating method:",e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"dc.rest.api_internal_error",new String[]{});
        }
        return responseJson;
    }

    /**
     * Handles GET patch/reports/rebootPendingSystems; it accepts no severity parameter, and every
     * one of its filters is keyed to the computer group.
     */
    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Path("rebootPendingSystems")
    @Produces("application/rebootPendingSystems.v1+json")
    public String RebootPendingSystemsView(@QueryParam("pageLimit") int pagelimit,@QueryParam("page") int pagenumber, @QueryParam("searchColumn") String searchcolumn,@QueryParam("searchValue") String searchvalue, @QueryParam("branchOffice") String branchoffice,@QueryParam("platform") String platform, @QueryParam("customGroup") String customgroup, @QueryParam("domain") String domain, @QueryParam("operatingSystem") String operatingsystem,  @Context ContainerRequestContext requestContext) throws DCAPIException {
        logger.log(Level.FINE, "RebootPendingSystemsView");
        String viewname = "RebootPendingSystemsView";
        ArrayList<ViewAPIFilter> defaultfilters = new ArrayList<>();
        String responseJson;
        UriInfo uriInfo = requestContext.getUriInfo();
        try {
            if(platform!=null){
                defaultfilters.add(new ViewAPIFilter("dc.mdm.device_mgmt.platform", "dc.common.COMPUTER", platform));
            }
            if(domain!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.DOMAIN_NAME", "dc.common.COMPUTER",domain));
            }
             if(branchoffice!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.BRANCH_OFF", "dc.common.COMPUTER",branchoffice));
            }
            // The operating system filter is added before the custom group filter here, which
            // differs from the parameter order in the signature; the list order follows these
            // checks.
            if(operatingsystem!=null){
                  defaultfilters.add(new ViewAPIFilter("dc.common.OPERATING_SYSTEM", "dc.common.COMPUTER",operatingsystem));
            }
             if(customgroup!=null){
                  defaultfilters.add(new ViewAPIFilter("dc.admin.cg.CG", "dc.common.COMPUTER",customgroup));
            }
            // Paging is not checked here: page and pageLimit go to fetchJSON as bound, including 0
            // when they are absent.
            responseJson = APIViewJSONUtil.fetchJSON(viewname,searchcolumn, searchvalue, DCViewConstants.REBOOT_PENDING_SYSTEMS_VIEW , pagelimit,pagenumber,defaultfilters,null,uriInfo);
        } catch (Exception e) {


            logger.log(Level.SEVERE, "Exception in generating method:",e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"dc.rest.api_internal_error",new String[]{});
        }
        return responseJson;
    }

    /**
     * Handles GET patch/reports/systemHealth, adding health and language filters to the common
     * platform, domain and branch office ones.
     */
    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Path("systemHealth")
    @Produces("application/systemHealth.v1+json")
    public String systemhealthreport(@QueryParam("pageLimit") int pagelimit,@QueryParam("page") int pagenumber,  @QueryParam("searchColumn") String searchcolumn,@QueryParam("searchValue") String searchvalue, @QueryParam("branchOffice") String branchoffice,@QueryParam("platform") String platform,@QueryParam("health") String health,@QueryParam("domain") String domain,@QueryParam("language") String language, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // The log text and the view name differ from the path segment systemHealth, so log
        // searches for this endpoint must use systemPMViewTable.
        logger.log(Level.FINE, "systemPMViewTable");
        String viewname = "systemPMViewTable";
        ArrayList<ViewAPIFilter> defaultfilters = new ArrayList<>();
        UriInfo uriInfo = requestContext.getUriInfo();
        String responseJson;
        try {
            if(platform!=null){
                defaultfilters.add(new ViewAPIFilter("dc.mdm.device_mgmt.platform", "dc.common.COMPUTER", platform));
            }
            if(domain!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.DOMAIN_NAME", "dc.common.COMPUTER",domain));
            }
             if(branchoffice!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.BRANCH_OFF", "dc.common.COMPUTER",branchoffice));
            }
            
             // Health and language are both keyed to the computer group, like the platform, domain
             // and branch office filters above.
             if(health!=null){
                  defaultfilters.add(new ViewAPIFilter("dc.patch.xml.Health", "dc.common.COMPUTER",health));
            }
             if(language!=null){
                  defaultfilters.add(new ViewAPIFilter("dc.common.LANGUAGE", "dc.common.COMPUTER",language));
            }
            // The SYSTEM_HEALTH_REPORT id is paired with the systemPMViewTable view; fetchJSON
            // receives both.
            responseJson = APIViewJSONUtil.fetchJSON(viewname,searchcolumn, searchvalue, DCViewConstants.SYSTEM_HEALTH_REPORT , pagelimit,pagenumber,defaultfilters,null,uriInfo);
        } catch (Exception e) {


            logger.log(Level.SEVERE, "Exception in generating method:",e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"dc.rest.api_internal_error",new String[]{});
        }
        return responseJson;
    }

    /**
     * Handles GET patch/reports/applicablePatches, mixing computer-group filters (platform,
     * domain, branch office, custom group) with patch-group filters (severity, kbnumber).
     */
    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Path("applicablePatches")
    @Produces("application/applicablePatches.v1+json")
    public String applicablePatchFilterView( @QueryParam("pageLimit") int pagelimit,@QueryParam("page") int pagenumber,  @QueryParam("searchColumn") String searchcolumn, @QueryParam("searchValue") String searchvalue, @QueryParam("branchOffice") String branchoffice,
     @QueryParam("platform") String platform,@QueryParam("customGroup") String customgroup,@QueryParam("domain") String domain,@QueryParam("severity") String severity,@QueryParam("kbnumber") String kbnumber,  @Context ContainerRequestContext requestContext) throws DCAPIException {
        logger.log(Level.FINE, "applicablePatchFilterView");
        String viewname = "applicablePatchFilterView";
        String responseJson;
        UriInfo uriInfo = requestContext.getUriInfo();
        ArrayList<ViewAPIFilter> defaultfilters = new ArrayList<>();
        try {
            if(platform!=null){
                defaultfilters.add(new ViewAPIFilter("dc.mdm.device_mgmt.platform", "dc.common.COMPUTER", platform));
            }
            if(domain!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.DOMAIN_NAME", "dc.common.COMPUTER",domain));
            }
            if(severity!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.SEVERITY", "desktopcentral.common.patch",severity));
            }
             if(branchoffice!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.BRANCH_OFF", "dc.common.COMPUTER",branchoffice));
            }
            if(customgroup!=null){
                  defaultfilters.add(new ViewAPIFilter("dc.admin.cg.CG", "dc.common.COMPUTER",customgroup));
            }
              // Only kbnumber uses the four-argument constructor with the extra "like" argument;
              // the other filters in this report use the three-argument form.
              if(kbnumber!=null)
            {
                  defaultfilters.add(new ViewAPIFilter("dc.common.SQNUMBER", "desktopcentral.common.patch",kbnumber,"like"));
            }
            // Uses the APPLICABLE_PATCHES id and no extra parameter map.
            responseJson = APIViewJSONUtil.fetchJSON(viewname,searchcolumn, searchvalue, DCViewConstants.APPLICABLE_PATCHES , pagelimit,pagenumber,defaultfilters,null,uriInfo);
        } catch (Exception e) {


            logger.log(Level.SEVERE, "Exception in generating method:",e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"dc.rest.api_internal_error",new String[]{});
        }
        return responseJson;
    }

    /**
     * Handles GET patch/reports/supportedPatches; here every filter, platform included, is keyed
     * to the patch group, and a fixed parameter map is also sent.
     */
    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Path("supportedPatches")
    @Produces("application/supportedPatches.v1+json")
    public String supportedPatches(@QueryParam("pageLimit") int pagelimit,@QueryParam("page") int pagenumber, @QueryParam("platform") String platform,  @QueryParam("searchColumn") String searchcolumn, @QueryParam("searchValue") String searchvalue, @QueryParam("CVEID") String CVEID, @QueryParam("severity") String severity,@QueryParam("kbnumber") String kbnumber, @Context ContainerRequestContext requestContext) throws DCAPIException {
        logger.log(Level.FINE, "SupportedPatchesView");
        String viewname = "SupportedPatchesView";
       UriInfo uriInfo = requestContext.getUriInfo();
        ArrayList<ViewAPIFilter> defaultfilters = new ArrayList<>();
         String responseJson;
        try {
            // Platform is keyed to the patch group here, whereas the computer-based reports key
            // the same column to the computer group.
            if(platform!=null){
                defaultfilters.add(new ViewAPIFilter("dc.mdm.device_mgmt.platform", "desktopcentral.common.patch", platform));
            }
           
             if(severity!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.SEVERITY", "desktopcentral.common.patch",severity));
            }
            // CVEID and kbnumber both pass the extra "like" argument, while platform and severity
            // do not.
            if(CVEID!=null)
            {
                defaultfilters.add(new ViewAPIFilter("dc.patch.patchinfo.CVEID","desktopcentral.common.patch",CVEID,"like"));
            }
            
            if(kbnumber!=null)
            {
                  defaultfilters.add(new ViewAPIFilter("dc.common.SQNUMBER", "desktopcentral.common.patch",kbnumber,"like"));
            }
            // The raw HashMap holds three fixed string flags that are the same on every call; they
            // do not depend on any request parameter.
            HashMap filters = new HashMap();
            filters.put("isExport", "false");
            filters.put("patchTypeParam","Supported");
            filters.put("JSONview", "true");
            // This is the one handler that sends both a filter list and a parameter map to
            // fetchJSON.
            responseJson = APIViewJSONUtil.fetchJSON(viewname,searchcolumn, searchvalue, DCViewConstants.SUPPORTED_PATCHES , pagelimit,pagenumber,defaultfilters,filters,uriInfo);
        } catch (Exception e) {


            logger.log(Level.SEVERE, "Exception in generating method:",e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"dc.rest.api_internal_error",new String[]{});
        }
        return responseJson;
    }

    /**
     * Handles GET patch/reports/roSummary, which takes only paging and search parameters and
     * builds no filters.
     */
    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Path("roSummary")
    @Produces("application/roPatchSummary.v1+json")
    public String roPatchSummary( @QueryParam("pageLimit") int pagelimit,@QueryParam("page") int pagenumber, @QueryParam("searchColumn") String searchcolumn, @QueryParam("searchValue") String searchvalue, @Context ContainerRequestContext requestContext) throws DCAPIException {
        logger.log(Level.FINE, "ROSummaryReport");
        String viewname = "ROSummaryReport";
         UriInfo uriInfo = requestContext.getUriInfo();
         String responseJson;
        try {
            // Both the filter list and the parameter map are null here, not empty; any handling of
            // that case is left to fetchJSON.
            responseJson = APIViewJSONUtil.fetchJSON(viewname,searchcolumn, searchvalue, DCViewConstants.RO_PATCH_SUMMARY , pagelimit,pagenumber,null,null,uriInfo);
        } catch (Exception e) {


            logger.log(Level.SEVERE, "Exception in generating method:",e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"dc.rest.api_internal_error",new String[]{});
        }
        return responseJson;
    }

    /**
     * Handles GET patch/reports/unapprovedMissingPatches; all five filters are keyed to the patch
     * group, and no computer-group filter is offered.
     */
    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Path("unapprovedMissingPatches")
    @Produces("application/unapprovedMissingPatch.v1+json")
    public String unapprovedMissingPatch(
            @QueryParam("pageLimit") int pagelimit,
            @QueryParam("searchColumn") String searchcolumn,
            @QueryParam("searchValue") String searchvalue,
            @QueryParam("page") int pagenumber,
            @QueryParam("platform") String platform,
            @QueryParam("application") String application,
            @QueryParam("hardware") String hardware,
            @QueryParam("severity") String severity,
            @QueryParam("patchType") String patchType,
            @Context ContainerRequestContext requestContext) throws DCAPIException {
        logger.log(Level.FINE, "UnapprovedMissingPatchView");
        String viewname = "UnapprovedMissingPatchView";
        ArrayList<ViewAPIFilter> defaultfilters = new ArrayList<>();
        UriInfo uriInfo = requestContext.getUriInfo();
        String responseJson;
        try {
            // Filters are added in the order platform, application, hardware, severity, patch
            // type, each only when its parameter is non-null.
            if (platform != null) {
                defaultfilters.add(new ViewAPIFilter("dc.mdm.device_mgmt.platform", "desktopcentral.common.patch", platform));
            }
            if (application != null) {
                defaultfilters.add(new ViewAPIFilter("dc.common.APPLICATION", "desktopcentral.common.patch", application));
            }

            if (hardware != null) {
                defaultfilters.add(new ViewAPIFilter("dc.common.HARDWARES", "desktopcentral.common.patch", hardware));
            }
            if (severity != null) {
                defaultfilters.add(new ViewAPIFilter("dc.common.SEVERITY", "desktopcentral.common.patch", severity));
            }
            if (patchType != null) {
                defaultfilters.add(new ViewAPIFilter("dc.common.PATCH_TYPE", "desktopcentral.common.patch", patchType));
            }

            // Uses the MISSING_PATCH_AWAITING_APPROVAL id, which differs in wording from the view
            // name and path; both are passed as given.
            responseJson = APIViewJSONUtil.fetchJSON(viewname, searchcolumn, searchvalue, DCViewConstants.MISSING_PATCH_AWAITING_APPROVAL, pagelimit, pagenumber, defaultfilters, null, uriInfo);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in generating method:", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
        }
        return responseJson;
    }
    /**
     * Handles GET patch/reports/apdMappedSystems, offering the widest set of computer filters in
     * this class, plus a policy name filter and a computer name filter.
     */
    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Path("apdMappedSystems")
    @Produces("application/ApdMappedSystems.v1+json")
    public String ApdMappedSystems(
            @QueryParam("pageLimit") int pagelimit,
            @QueryParam("page") int pagenumber,
            @QueryParam("computerName") String computername,
            @QueryParam("searchColumn") String searchcolumn,
            @QueryParam("searchValue") String searchvalue,
            @QueryParam("branchOffice") String branchoffice,
            @QueryParam("platform")String platform,
            @QueryParam("customGroup")String customgroup,
            @QueryParam("servicePack")String servicePack,
            @QueryParam("operatingSystem")String operatingSystem,
            @QueryParam("ipAddress")String IPAddress,
            @QueryParam("taskName")  String taskName,
            @QueryParam("deploymentPolicyName")  String policyName,
            @QueryParam("domain")  String domain, @Context ContainerRequestContext requestContext) throws DCAPIException {
          // The entry log records the view name rather than the path segment, as the other
          // handlers do.
          logger.log(Level.FINE, "ApdMappedSystemsView");
        String viewname = "ApdMappedSystemsView";
        Long CUSTOMERID = 91014L;
         ArrayList<ViewAPIFilter> defaultfilters = new ArrayList<>();
        UriInfo uriInfo = requestContext.getUriInfo();
        String responseJson;
        try {
            if(platform!=null){
                defaultfilters.add(new ViewAPIFilter("dc.mdm.device_mgmt.platform", "dc.common.COMPUTER", platform));
            }
            if(domain!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.DOMAIN_NAME", "dc.common.COMPUTER",domain));
            }
             if(branchoffice!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.BRANCH_OFF", "dc.common.COMPUTER",branchoffice));
            }
            if(customgroup!=null){
                  defaultfilters.add(new ViewAPIFilter("dc.admin.cg.CG", "dc.common.COMPUTER",customgroup));
            }
            if(servicePack!=null){
                defaultfilters.add(new ViewAPIFilter("dc.common.SERVICE_PACK", "dc.common.COMPUTER",servicePack));
            }
            if(IPAddress!=null){
                defaultfilters.add(new ViewAPIFilter("dc.common.IP_ADDRESS", "dc.common.COMPUTER",IPAddress));
            }
            if(operatingSystem!=null){
                defaultfilters.add(new ViewAPIFilter("dc.common.OPERATING_SYSTEM", "dc.common.COMPUTER",operatingSystem));
            }
            if(taskName!=null){
                defaultfilters.add(new ViewAPIFilter("dc.common.TASK_NAME", "dc.common.COMPUTER",taskName));
            }
            // The policy name filter is the only one here keyed to the policy group; every other
            // filter in this report uses the computer group.
            if(policyName!=null){
                defaultfilters.add(new ViewAPIFilter("dc.common.Policy_NAME","dc.conf.conflis.policy" ,policyName));
            }
            // The computer name filter is added last and is the only one here that passes the
            // extra "like" argument.
            if(computername!=null)
            {
                  defaultfilters.add(new ViewAPIFilter("dc.common.COMP_NAME", "dc.common.COMPUTER",computername,"like"));
            }
            // The APD_MAPPED_SYSTEM_VIEW id with no parameter map; the local customer id above is
            // not passed to this call.
            responseJson = APIViewJSONUtil.fetchJSON(viewname, searchcolumn, searchvalue, DCViewConstants.APD_MAPPED_SYSTEM_VIEW, pagelimit, pagenumber, defaultfilters, null, uriInfo);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in generating method:", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
        }
        return responseJson;
    }

   /**
    * Handles GET patch/reports/apdNotMappedSystems; it mirrors the mapped-systems handler but
    * drops platform, task and policy filters and adds a MACAddress filter.
    */
   @GET
    @CustomerSegmented(requireCustomerID = true)
    @Path("apdNotMappedSystems")
    @Produces("application/ApdNotMappedSystems.v1+json")
    public String ApdNotMappedSystems( @QueryParam("pageLimit") int pagelimit, @QueryParam("page") int pagenumber, @QueryParam("computerName") String computername,
     @QueryParam("searchColumn") String searchcolumn, @QueryParam("searchValue") String searchvalue, @QueryParam("branchOffice") String branchoffice,
      @QueryParam("customGroup")String customgroup, @QueryParam("servicePack")String servicePack,@QueryParam("operatingSystem")String operatingSystem,
      @QueryParam("ipAddress")String IPAddress, @QueryParam("MACAddress")String MACAddress, @QueryParam("domain")  String domain, @Context ContainerRequestContext requestContext) throws DCAPIException {
          logger.log(Level.FINE, "ApdNotMappedSystemsView");
        String viewname = "ApdNotMappedSystemsView";
         ArrayList<ViewAPIFilter> defaultfilters = new ArrayList<>();
        UriInfo uriInfo = requestContext.getUriInfo();
        String responseJson;
        try {
            if(domain!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.DOMAIN_NAME", "dc.common.COMPUTER",domain));
            }
             if(branchoffice!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.BRANCH_OFF", "dc.common.COMPUTER",branchoffice));
            }
            if(customgroup!=null){
                  defaultfilters.add(new ViewAPIFilter("dc.admin.cg.CG", "dc.common.COMPUTER",customgroup));
            }
            if(servicePack!=null){
                defaultfilters.add(new ViewAPIFilter("dc.common.SERVICE_PACK", "dc.common.COMPUTER",servicePack));
            }
            if(IPAddress!=null){
                defaultfilters.add(new ViewAPIFilter("dc.common.IP_ADDRESS", "dc.common.COMPUTER",IPAddress));
            }
            if(operatingSystem!=null){
                defaultfilters.add(new ViewAPIFilter("dc.common.OPERATING_SYSTEM", "dc.common.COMPUTER",operatingSystem));
            }
            // The query key is the case-sensitive MACAddress, unlike the camel-case ipAddress key
            // in the same signature.
            if(MACAddress!=null){
                defaultfilters.add(new ViewAPIFilter("dc.common.MAC_ADDRESS","dc.common.COMPUTER",MACAddress));
            }
            if(computername!=null)
            {
                  // As in the mapped-systems handler, the computer name filter passes the extra
                  // "like" argument.
                  defaultfilters.add(new ViewAPIFilter("dc.common.COMP_NAME", "dc.common.COMPUTER",computername,"like"));
            }
            // Uses the APD_NOT_MAPPED_SYSTEM_VIEW id; the filter list is always non-null, possibly
            // empty.
            responseJson = APIViewJSONUtil.fetchJSON(viewname, searchcolumn, searchvalue, DCViewConstants.APD_NOT_MAPPED_SYSTEM_VIEW, pagelimit, pagenumber, defaultfilters, null, uriInfo);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in generating method:", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
        }
        return responseJson;
    }
   /**
    * Handles GET patch/reports/SSPPatchview; it builds no ViewAPIFilter list and instead forwards
    * its four filter parameters by name in a parameter map.
    */
   @GET
   @CustomerSegmented(requireCustomerID = true)
   @Path("SSPPatchview")
   @Produces("application/SSPPatchview.v1+json")
    public String SSPPatchview( @QueryParam("pageLimit") int pagelimit, @QueryParam("page") int pagenumber,@QueryParam("searchColumn") String searchcolumn,
    @QueryParam("searchValue") String searchvalue,@QueryParam("domain") String domain,@QueryParam("branchOffice") String branchOffice,  @QueryParam("ESUActivationStatus") String ESUActivationStatus,@QueryParam("operatingSystem")String operatingSystem, @Context ContainerRequestContext requestContext) throws DCAPIException {
          logger.log(Level.FINE, "sspPatchView");
        String viewname = "sspPatchView";
        UriInfo uriInfo = requestContext.getUriInfo();
        // A raw HashMap of string keys to parameter values, which fetchJSON receives as its extra
        // parameter map.
        HashMap filters = new HashMap();
      
        String responseJson;
        try {
            // All four keys are always put, even when the parameter is absent; HashMap keeps a
            // null value, so the map always has exactly these four keys, and any null values stay
            // null.
            filters.put("domain",domain);
            filters.put("branchOffice",branchOffice);
            // The map key esuStatus differs from the query key ESUActivationStatus, and os differs
            // from operatingSystem, so whatever reads this map must use the map keys.
            filters.put("esuStatus",ESUActivationStatus);
            filters.put("os",operatingSystem);
          
            // null is passed for the filter list, so filtering for this view relies only on the
            // parameter map.
            responseJson = APIViewJSONUtil.fetchJSON(viewname, searchcolumn, searchvalue, DCViewConstants.SSP_PATCH_VIEW, pagelimit, pagenumber, null, filters, uriInfo);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in generating method:", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
        }
        return responseJson;
    }

    /**
     * Handles GET patch/reports/SSPDeploymentList, forwarding only the task type through the
     * parameter map.
     */
    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Path("SSPDeploymentList")
    @Produces("application/SSPDeploymentList.v1+json")
    public String SSPDeploymentList( @QueryParam("pageLimit") int pagelimit, @QueryParam("searchColumn") String searchcolumn,
    @QueryParam("searchValue") String searchvalue, @QueryParam("page") int pagenumber, @QueryParam("taskType") int taskType, @Context ContainerRequestContext requestContext) throws DCAPIException {
          logger.log(Level.FINE, "publishOnlyTaskView");
        String viewname = "publishOnlyTaskView";
        UriInfo uriInfo = requestContext.getUriInfo();
        HashMap filters = new HashMap();
        String responseJson;
        try {
            // taskType is bound as an int, so an absent value is sent as the string "0" rather
            // than being left out.
            filters.put("taskType",String.valueOf(taskType));
            // No filter list is sent, only the one-entry parameter map.
            responseJson = APIViewJSONUtil.fetchJSON(viewname, searchcolumn, searchvalue, DCViewConstants.SSP_DEPLOYMENT_LIST, pagelimit, pagenumber, null, filters, uriInfo);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in generating method:", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
        }
        return responseJson;
    }

    /**
     * Handles GET patch/reports/SSPDetailedView, mixing computer-group filters (computer name,
     * domain, service pack, operating system) with patch-group filters (bulletin, deployed date,
     * severity).
     */
    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Path("SSPDetailedView")
    @Produces("application/SSPDetailedView.v1+json")
    public String SSPDetailedView( @QueryParam("pageLimit") int pagelimit, @QueryParam("page") int pagenumber, @QueryParam("searchColumn") String searchcolumn,
    @QueryParam("searchValue") String searchvalue, @QueryParam("severity") String severity, @QueryParam("bullteinID") String bullteinID, @QueryParam("deployedDate") String deployedDate,
    @QueryParam("computerName") String computerName,@QueryParam("domain") String domain,@QueryParam("servicePack") String servicePack,@QueryParam("operatingSystem") String operatingSystem,
    @Context ContainerRequestContext requestContext) throws DCAPIException {
          logger.log(Level.FINE, "detailedSSPView");
        String viewname = "detailedSSPView";
        ArrayList<ViewAPIFilter> defaultfilters = new ArrayList<>();
        UriInfo uriInfo = requestContext.getUriInfo();
        String responseJson;
        try {
            // Unlike the APD handlers, the computer name here uses the three-argument constructor
            // without "like".
            if(computerName!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.COMP_NAME", "dc.common.COMPUTER",computerName));
            }
            // Clients must send the query key spelled exactly bullteinID; that is the only name
            // bound to this filter.
            if(bullteinID!= null){
                defaultfilters.add(new ViewAPIFilter("dc.patch.common.BULLETIN_ID", "desktopcentral.common.patch",bullteinID));
            }
            // The deployed date is forwarded as the raw string; nothing here parses or checks its
            // format.
            if(deployedDate!= null){
                defaultfilters.add(new ViewAPIFilter("dc.patch.auditPatch.deployed_date", "desktopcentral.common.patch",deployedDate));
            }
            if(severity!=null){
                 defaultfilters.add(new ViewAPIFilter("dc.common.SEVERITY", "desktopcentral.common.patch",severity));
            }
            if(domain!=null){
                defaultfilters.add(new ViewAPIFilter("dc.common.DOMAIN_NAME", "dc.common.COMPUTER",domain));
            }
            if(servicePack!=null){
                defaultfilters.add(new ViewAPIFilter("dc.common.SERVICE_PACK", "dc.common.COMPUTER",servicePack));
            }
            if(operatingSystem!=null){
                defaultfilters.add(new ViewAPIFilter("dc.common.OPERATING_SYSTEM", "dc.common.COMPUTER",operatingSystem));
            }
            // Uses the SSP_DETAILED_VIEW id with the filter list and no parameter map.
            responseJson = APIViewJSONUtil.fetchJSON(viewname, searchcolumn, searchvalue, DCViewConstants.SSP_DETAILED_VIEW , pagelimit, pagenumber, defaultfilters, null, uriInfo);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in generating method:", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
        }
        return responseJson;
    }
    
}
