/*
 * Guards the software deployment REST endpoints in MSP mode as a JAX-RS request filter. For paths
 * containing "swDeployment", it reads the customer from the "X-Customer" request property and,
 * depending on the resource method's annotation, checks either each package ID in the parameters
 * or one collection ID. A package passes if it was created from a template; otherwise
 * validatePackageAccess loads the package row and hands it to the managed or single-customer
 * check. A failed check or an error aborts the request with an error response instead of letting
 * it reach the resource.
 */
package com.me.dc.softwaredeployment.api.filters;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.AuthorizationUtil;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.annotations.ValidCollection;
import com.me.dc.softwaredeployment.api.annotations.ValidPackage;
import com.me.dc.uac.api.v1.model.DCUser;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.ext.Provider;

import org.json.JSONObject;

/**
 * Performs role-based access control over software deployment packages and collections for MSP customers.
 **/

@Provider
@Priority(2502)
public class SoftwareDeploymentAuthorizationFilter implements  ContainerRequestFilter {
    private Logger swDeployLogger = Logger.getLogger("SWDeploymentLogger");
     
        //For Intercepting Resource information
    @Context
    private ResourceInfo resourceInfo;
        
    @Context
    private SecurityContext securityContext;
    
    /**
     * Does nothing unless the server is in MSP mode and the path contains "swDeployment"; requests
     * with no ID parameter, or whose method has neither annotation, also pass.
     */
    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        Method resourceMethod = resourceInfo.getResourceMethod();
        // Built up front so each denial branch and the generic catch send the same 401 response
        // with the UAC unauthorized code.
        Response ACCESS_DENIED = DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
        try 
        {
            if (CustomerInfoUtil.getInstance().isMSP() && containerRequestContext.getUriInfo().getPath().contains("swDeployment")) {
                Long userID = -1L;
                // customerID stays -1 when "X-Customer" is absent or "all" in any case; otherwise
                // it is parsed, and a non-numeric value throws and ends in the generic catch as a
                // 401.
                long customerID = -1;
                String customerIDStr = (String) containerRequestContext.getProperty("X-Customer");
                if (customerIDStr != null && !(customerIDStr.equalsIgnoreCase("all"))) {
                    customerID = Long.parseLong(customerIDStr);
                }
				MultivaluedMap<String, String> parameters = AuthorizationUtil.getParameters(containerRequestContext);
                boolean isValidPackageAnnotated = resourceMethod.isAnnotationPresent(ValidPackage.class);		
                if(isValidPackageAnnotated) 
				{
					// The principal is cast to DCUser; a null or other principal type throws and
					// becomes a 401 in the catch below.
					DCUser dcUser = (DCUser) containerRequestContext.getSecurityContext().getUserPrincipal();
					userID = dcUser.getUserID();
					List<Long> packageIds = new LinkedList<>();
					// Only the first key found is used, in this order: packageId, packageID,
					// packageIds, packageDetails; for the first two only the first value counts.
					if (parameters.containsKey("packageId")) 
					{
						packageIds.add(Long.parseLong(parameters.get("packageId").get(0)));
					}
					else if (parameters.containsKey("packageID")) 
					{
						packageIds.add(Long.parseLong(parameters.get("packageID").get(0)));
					}
					else if (parameters.containsKey("packageIds")) 
					{
						List<String> packageIDList = parameters.get("packageIds");
						// A single value is split on commas, so packageIds=12,15 gives [12, 15];
						// with several values each is parsed as one number.
						if(packageIDList.size()==1){
							packageIDList = Arrays.asList(packageIDList.get(0).split(","));
						}
						packageIds = packageIDList.stream().map(Long::parseLong).collect(Collectors.toList());
					} 
					else if (parameters.containsKey("packageDetails")) 
					{
						// Each packageDetails value must be a JSON object with a packageId field
						// that parses as a long, so {"packageId":7} gives 7; a bad value throws
						// and becomes a 401.
						packageIds = parameters.get("packageDetails").stream().map(x-> Long.parseLong(new JSONObject(x).get("packageId").toString())).collect(Collectors.toList());
					}
					for (Long packageId : packageIds)
					{
						// Packages for which isPackageRelToAllCustomers returns true skip the
						// access check.
						if(!isPackageRelToAllCustomers(packageId)){
							if(!validatePackageAccess(packageId,customerID,userID)){
								containerRequestContext.abortWith(ACCESS_DENIED);
							}
						}
					}
                }
                else if (resourceMethod.isAnnotationPresent(ValidCollection.class)) {
                    // Without a collectionId parameter no check runs and the request passes; with
                    // one, only its first value is checked.
                    if (!parameters.isEmpty() && parameters.containsKey("collectionId")) {
                        Long collectionId = Long.parseLong(parameters.get("collectionId").get(0));
                        if (!isCollectionUnderCustomer(collectionId, customerID)) {
                            containerRequestContext.abortWith(ACCESS_DENIED);
                        }
                    }
                }
            }
        } catch (DCAPIException e) {
            // A DCAPIException from the helpers keeps its own error code and message in the
            // response rather than the 401.
            containerRequestContext.abortWith(DCAPIResponse.dcErrorResponse(e));
        } catch (Exception ex) {
            containerRequestContext.abortWith(ACCESS_DENIED);
        }
    }
    /**
    * Method to validate access to SW Packages for the logged-in and current customer
 	* @param packageId
 	* @param customerId
 	* @param userID
 	* @return boolean
 	* @throws DCAPIException
 	**/
    private boolean validatePackageAccess(Long packageId, Long customerId, Long userID) throws DCAPIException
	{
        try 
		{
			Row packageRow = SWPackageUtil.getInstance().getPackageRow(packageId);
			if(packageRow == null){
				return false;
			}
			// IS_FOR_ALL_CUSTOMERS picks the rule: shared packages are judged by the creator's
			// customers, others by a row linking package and customer.
			if((boolean) packageRow.get("IS_FOR_ALL_CUSTOMERS")){
				return validateManagedCustomerPackage(packageId,customerId,userID);
			}
			else{
				return validateSingleCustomerPackage(packageId,customerId,userID);
			}	
        }
		 catch (Exception ex) 
		{
            swDeployLogger.log(Level.WARNING, "Exception has occured in validatePackageAccess ",ex);
            // Any failure, including a DCAPIException from either check, is logged and replaced by
            // a new SW_INTERNAL_ERROR exception.
            throw new DCAPIException(DCAPIErrorCodes.SW_INTERNAL_ERROR,"dc.mdm.db.agent.location.error_msg.internal_error");            
        }      
    }
       /**
    * Method to validate access to Managed SW Packages for the logged-in and current customer
 	* @param packageId
 	* @param customerId
 	* @param userID
 	* @return boolean
 	* @throws DCAPIException
 	**/
	public boolean validateManagedCustomerPackage(Long packageId, Long customerId, Long userID) throws DCAPIException
	{
		try 
		{
			// The creator comes from SWPackageToDCUserRel; with no row pkgCreatedUserID stays -1
			// and its customer list is looked up for that ID.
			Row row = DBUtil.getRowFromDB("SWPackageToDCUserRel", "PACKAGE_ID", packageId);
			Long pkgCreatedUserID = -1L;
			if (row != null)
			{
				pkgCreatedUserID = (Long) row.get("DC_USER_ID");			
			}
			if (userID.equals(pkgCreatedUserID)){			
				return true;
			}
			//Fetching Logged-in user Customers and Package created user customers list
			List<Map> loginUserCustomerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userID);
			List<Map> pkgUserCustomerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(pkgCreatedUserID);
			// Grants access if any customer map of the logged-in user equals one in the creator's
			// list, so user customers [A, B] and creator customers [B] give true; no overlap falls
			// through to false.
			for(Map customerMap : loginUserCustomerList)
			{
				if(pkgUserCustomerList.contains(customerMap))
					return true;			
			}
		} catch (Exception ex) 
		{
			swDeployLogger.log(Level.WARNING, "Exception has occured in validatePackageAccess ",ex);
            throw new DCAPIException(DCAPIErrorCodes.SW_INTERNAL_ERROR,"dc.mdm.db.agent.location.error_msg.internal_error");            
        } 
		return false;
    }
    
         /**
    * Method to validate access to Single Customer SW Packages for the logged-in and current customer
 	* @param packageId
 	* @param customerId
 	* @param userID
 	* @return boolean
 	* @throws DCAPIException
 	**/
   public boolean validateSingleCustomerPackage(Long packageId, Long customerId, Long userID) throws DCAPIException
   {
        try 
		{
			// True only if SWPkgToCustomerRel has a row pairing this package with customerId; with
			// -1 from an absent or "all" X-Customer, only a row stored with -1 would match.
			Criteria criteria = new Criteria(Column.getColumn("SWPkgToCustomerRel", "PACKAGE_ID"), packageId,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("SWPkgToCustomerRel", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL));

            DataObject dataObject = SyMUtil.getCachedPersistence().get("SWPkgToCustomerRel", criteria);
            return !dataObject.isEmpty();
        }
		catch (Exception ex) 
		{
            swDeployLogger.log(Level.WARNING, "Exception has occured in validateSingleCustomerPackage ",ex);
            throw new DCAPIException(DCAPIErrorCodes.SW_INTERNAL_ERROR,"dc.mdm.db.agent.location.error_msg.internal_error");           
        }
    }
    
    /**
     * Returns true only when an SWPackage row with this ID has IS_CREATED_FROM_TEMPLATE set; query
     * errors propagate to the filter's generic catch and give a 401.
     */
    private boolean isPackageRelToAllCustomers(Long packageId) throws Exception{
        Criteria pkgCriteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), packageId,QueryConstants.EQUAL);
        pkgCriteria = pkgCriteria.and(new Criteria(Column.getColumn("SWPackage", "IS_CREATED_FROM_TEMPLATE"), true,QueryConstants.EQUAL));
        DataObject dataObject = SyMUtil.getCachedPersistence().get("SWPackage",pkgCriteria);
        return !dataObject.isEmpty();
    }
    /**
     * True only when CollnToCustomerRel links the collection to customerId; query errors propagate
     * to the filter and give a 401.
     */
    private boolean isCollectionUnderCustomer(Long collectionId, Long customerId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"), collectionId,QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL));
        DataObject dataObject = SyMUtil.getCachedPersistence().get("CollnToCustomerRel", criteria);
        return !dataObject.isEmpty();
    }
}
