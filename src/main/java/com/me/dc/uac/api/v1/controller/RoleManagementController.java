/*
 * Exposes role management endpoints under "roles", each delegating to the service object returned
 * by RoleManagementFactoryProvider. Reads return the service result directly. Add, update and
 * delete carry @RestrictMatched and also write one audit entry each. For these writes a JSONObject
 * of remarks is filled before and after the service call. A DCAPIException's message is added as
 * REMARK before it is rethrown, and a finally block passes the remarks to SecurityOneLineLogger
 * under User_Management. As a result, one entry is logged whether the call succeeds or fails.
 */
package com.me.dc.uac.api.v1.controller;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.dc.uac.factory.RoleManagementFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.ems.framework.common.api.annotations.RestrictMatched;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.json.simple.JSONObject;

@Path("roles")
public class RoleManagementController {
    private static final String SERVER_CLIENT = "Probe";
    
    @GET
    @Path("roles-and-license-modules")
    @Produces({"application/aaaRolesLicenseModules.v1+json"})
    public Response getRolesAndLicenseModules() throws DCAPIException {
        return Response.status(Response.Status.OK).entity(RoleManagementFactoryProvider.getRoleManagementServiceObject().getRolesAndLicenseModules()).build();
    }
    
    /**
     * Under JAX-RS matching, literal paths such as roles-and-license-modules win over this
     * template. A roleID that cannot convert to Long yields 404.
     */
    @GET
    @Path("{roleID}")
    @Produces({"application/aaaRoleNames.v1+json"})
    public Response getRoleDetail(@PathParam("roleID") final Long roleID) throws DCAPIException {
        return Response.status(Response.Status.OK).entity(RoleManagementFactoryProvider.getRoleManagementServiceObject().getRoleDetailsMap(roleID)).build();
    }
    
    @GET
    @Produces({"application/umRoles.v1+json"})
    public Response getRoles() {
        // Uses the no-argument overload of getRoleDetailsMap, which returns details for roles in
        // general rather than one role.
        return Response.status(Response.Status.OK).entity(RoleManagementFactoryProvider.getRoleManagementServiceObject().getRoleDetailsMap()).build();
    }

    @POST
    @Consumes({"application/addRole.v1+json"})
    @Produces({"application/addRole.v1+json"})
    @RestrictMatched(SERVER_CLIENT)
    public Response addRole(final Map roleDetailMap, @Context final ContainerRequestContext requestContext, @Context final HttpServletRequest httpServletRequest) throws DCAPIException {
        final SecurityContext securityContext = requestContext.getSecurityContext();
        final DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
        final JSONObject remarksObj = new JSONObject();
        // The name is recorded before the service call, so the audit entry names the role even
        // when addRole throws.
        remarksObj.put("ROLE_NAME", roleDetailMap.get("roleName"));
        try {
            final Response response = RoleManagementFactoryProvider.getRoleManagementServiceObject().addRole(roleDetailMap, dcUser.getName(), httpServletRequest);
            // Role details and STATUS are logged only after addRole returns. On a DCAPIException
            // the entry holds ROLE_NAME and REMARK instead.
            remarksObj.put("ROLE_DETAILS", (Object) RoleManagementFactoryProvider.getRoleManagementServiceObject().getAaaRoleNames((Map) roleDetailMap.get("roleDetails")));
            remarksObj.put("STATUS", response.getStatus());
            return response;
        }
        catch (DCAPIException dcAPIException) {
        	remarksObj.put("REMARK", dcAPIException.getMessage());
            throw dcAPIException;
        }
        finally {
            // Runs on every exit path, so each request logs exactly one Role_Addition entry.
            SecurityOneLineLogger.log("User_Management", "Role_Addition", remarksObj, Level.INFO);
        }
    }
    
    @PUT
    @Consumes({"application/updateRole.v1+json"})
    @Produces({"application/updateRole.v1+json"})
    @RestrictMatched(SERVER_CLIENT)
    public Response updateRole(final Map roleDetailMap, @Context final ContainerRequestContext requestContext, @Context final HttpServletRequest httpServletRequest) throws DCAPIException {
        final SecurityContext securityContext = requestContext.getSecurityContext();
        final DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
        final JSONObject remarksObj = new JSONObject();
        remarksObj.put("ROLE_NAME", roleDetailMap.get("roleName"));
        String existingRoleName;
        try {
            // Reads the stored name before the update, so the entry can show both the old and the
            // new name. roleId must arrive as a String holding a number. A missing, non-String or
            // non-numeric value, or any lookup error, logs "--" instead of failing the request.
            existingRoleName = (String) DBUtil.getValueFromDB("UMRole", "UM_ROLE_ID", Long.parseLong((String) roleDetailMap.get("roleId")), "UM_ROLE_NAME");
        }
        catch (Exception e) {
            existingRoleName = "--";
        }
        remarksObj.put("EXISTING_ROLE_NAME", existingRoleName);
        try {
            // The update runs only after the old name is captured, since the lookup afterwards
            // could return the new name.
            final Response response = RoleManagementFactoryProvider.getRoleManagementServiceObject().updateRole(roleDetailMap, dcUser.getName(), httpServletRequest);
            remarksObj.put("ROLE_DETAILS", (Object) RoleManagementFactoryProvider.getRoleManagementServiceObject().getAaaRoleNames((Map) roleDetailMap.get("roleDetails")));
            remarksObj.put("STATUS", response.getStatus());
            return response;
        }
        catch (DCAPIException dcAPIException) {
        	remarksObj.put("REMARK", dcAPIException.getMessage());
            throw dcAPIException;
        }
        finally {
            // Logs one Role_Modification entry on every exit path, with STATUS on success or
            // REMARK on a DCAPIException.
            SecurityOneLineLogger.log("User_Management", "Role_Modification", remarksObj, Level.INFO);
        }
    }
    
    @DELETE
    @Path("{roleID}")
    @Produces({"application/deleteRole.v1+json"})
    @RestrictMatched(SERVER_CLIENT)
    public Response deleteRole(@PathParam("roleID") final String roleID, @Context final ContainerRequestContext requestContext, @Context final HttpServletRequest httpServletRequest) throws DCAPIException {
        final SecurityContext securityContext = requestContext.getSecurityContext();
        final DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
        final JSONObject remarksObj = new JSONObject();
        String roleName;
        try {
             // Unlike updateRole, the ID is passed to the lookup as the raw path String. The name
             // is read before the delete so the entry can name the role. Any lookup error logs
             // "--".
             roleName = (String) DBUtil.getValueFromDB("UMRole", "UM_ROLE_ID", roleID, "UM_ROLE_NAME");
        }
        catch (Exception e) {
            roleName = "--";
        }
        remarksObj.put("ROLE_NAME", roleName);
        try {
            // No ROLE_DETAILS are logged for deletion; the entry holds only the name plus STATUS
            // or REMARK.
            final Response response = RoleManagementFactoryProvider.getRoleManagementServiceObject().deleteRole(String.valueOf(roleID), dcUser.getName(), httpServletRequest);
            remarksObj.put("STATUS", response.getStatus());
            return response;
        }
        catch (DCAPIException dcAPIException) {
            remarksObj.put("REMARK", dcAPIException.getMessage());
            throw dcAPIException;
        }
        finally {
            // Logs one Role_Deletion entry per request, whether the delete succeeded or threw.
            SecurityOneLineLogger.log("User_Management", "Role_Deletion", remarksObj, Level.INFO);
        }
    }
    
    @POST
    @Path("applicable-modules")
    @Consumes({"application/roleIds.v1+json"})
    @Produces({"application/applicableModules.v1+json"})
    public Map<String, Boolean> getApplicableModules(final Map<String, String> roleMap) throws DCAPIException {
        // Declared as POST so the role IDs travel in the request body. The map is passed to the
        // service unchanged.
        return RoleManagementFactoryProvider.getRoleManagementServiceObject().getApplicableModules(roleMap);
    }

    @GET
    @Path("applicable-roles")
    @Produces({"application/applicableRoles.v1+json"})
    public List<Map> getApplicableRoles() {
        return RoleManagementFactoryProvider.getRoleManagementServiceObject().getApplicableRoles();
    }
    
    @GET
    @Path("duplicateCheck")
    @Produces({"application/duplicateCheck.v1+json"})
    public Map<String, Boolean> isRoleNameExist(@QueryParam("roleName") final String roleName) throws DCAPIException {
        // Result is a map of Booleans from the service, letting a client check a name before
        // calling addRole.
        return RoleManagementFactoryProvider.getRoleManagementServiceObject().isRoleNameExist(roleName);
    }
    
    @GET
    @Path("DefaultAdministratorRoleCheck/{roleID}")
    @Produces({"application/DefaultAdministratorRoleCheckResult.v1+json"})
    public Map<String, Boolean> isDefaultAdministratorRole(@PathParam("roleID") final Long roleID) {
        // roleID is bound from the path as a Long. A non-numeric segment fails conversion and
        // yields 404 before this runs.
        return RoleManagementFactoryProvider.getRoleManagementServiceObject().isDefaultAdministratorRole(roleID);
    }
}
