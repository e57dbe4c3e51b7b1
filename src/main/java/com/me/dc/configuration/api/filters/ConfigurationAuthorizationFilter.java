/*
 * Enforces per-endpoint access rules for configuration REST calls before the resource method runs.
 * For each request the JAX-RS runtime calls filter, which reads the annotations on the matched
 * resource method to pick the checks. It takes collection, template, script or config-data ids
 * from the path and query parameters and checks them through helpers that query the cached
 * persistence layer. When the server reports MSP mode, it also checks that the addressed item
 * belongs to the customer named in the X-Customer request property. A failed check or any
 * exception aborts the request with an error response instead of reaching the resource.
 */
package com.me.dc.configuration.api.filters;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.ScriptRepoUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.AuthorizationUtil;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.annotations.ValidCollection;
import com.me.dc.configuration.api.annotations.ValidCollectionRole;
import com.me.dc.configuration.api.annotations.ValidCollectionTargetScope;
import com.me.dc.configuration.api.annotations.ValidDataSharing;
import com.me.dc.configuration.api.annotations.ValidScript;
import com.me.dc.configuration.api.annotations.ValidTemplate;
import com.me.dc.configuration.api.v1.util.ConfigTemplateUtil;
import com.me.dc.configuration.core.SingleConfigUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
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

@Provider
@Priority(2501)
public class ConfigurationAuthorizationFilter implements ContainerRequestFilter {
	/**
	 * Shared by every request; all denials and caught exceptions are logged through this logger.
	 */
	private static Logger configActionLogger = Logger.getLogger("ConfigActionLogger");
	/**
	 * The runtime injects this; it yields the resource method matched for the current request,
	 * whose annotations select the checks below.
	 */
	@Context
    private ResourceInfo resourceInfo;
    @Context
	private SecurityContext securityContext;
    
    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        // Only annotations on the Java method itself are tested below, not annotations on its
        // class.
        Method resourceMethod = resourceInfo.getResourceMethod();
        // Built once per call and reused by every check, so each denial returns the same 401 body
        // with UAC_UNAUTHORIZED and no message arguments.
        Response ACCESS_DENIED = DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED,DCAPIErrorCodes.UAC_UNAUTHORIZED,"dc.rest.authentication.unauthorized",new String [0]);
        try {
	        CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
			// Read once here; it gates the customer-ownership block near the end of the method.
			boolean isMSP =customerInfoUtil.isMSP();
	        // The query value wins over the path value, so ?collectionId=42 on a path carrying
	        // collectionId 7 checks 42; with neither, -1 is checked. A non-numeric value makes
	        // parseLong throw, and the generic catch turns that into ACCESS_DENIED.
	        if(resourceMethod.isAnnotationPresent(ValidCollection.class)){
	        	Long collectionId = -1L;
	        	MultivaluedMap<String,String> pathParameters =  containerRequestContext.getUriInfo().getPathParameters();
	        	MultivaluedMap<String,String> queryParameters =  containerRequestContext.getUriInfo().getQueryParameters();
	        	if(queryParameters != null && queryParameters.containsKey("collectionId")) {
	        		collectionId = Long.parseLong(queryParameters.get("collectionId").toArray()[0].toString());
	            }else if(pathParameters != null && pathParameters.containsKey("collectionId")) {
	    			collectionId = Long.parseLong(pathParameters.get("collectionId").toArray()[0].toString());
	    		} 
	        	// isDeletedCollection is true only when a row matches both the id and the deleted
	        	// state, so an unknown id, including -1, is not denied here.
	        	Boolean isDeleted = isDeletedCollection(collectionId);
	        	if(isDeleted){
	        		configActionLogger.log(Level.WARNING,"Trying to access deleted Collection id :" +collectionId);
	        		containerRequestContext.abortWith(ACCESS_DENIED);
	        	}
	        }
	        // Same lookup as above, but the "collectionID" spelling is tried in query then path
	        // only after both "collectionId" sources are missing.
	        if(resourceMethod.isAnnotationPresent(ValidDataSharing.class)) {
	        	Long collectionId = -1L;
				// Casting the principal assumes a DCUser; any other principal type throws and is
				// denied by the catch block.
				DCUser dcUser = (DCUser) containerRequestContext.getSecurityContext().getUserPrincipal();
	        	MultivaluedMap<String,String> pathParameters =  containerRequestContext.getUriInfo().getPathParameters();
	        	MultivaluedMap<String,String> queryParameters =  containerRequestContext.getUriInfo().getQueryParameters();
	        	if(queryParameters != null && queryParameters.containsKey("collectionId")) {
	        		collectionId = Long.parseLong(queryParameters.get("collectionId").toArray()[0].toString());
	            }else if(pathParameters != null && pathParameters.containsKey("collectionId")) {
	    			collectionId = Long.parseLong(pathParameters.get("collectionId").toArray()[0].toString());
	    		} else if(queryParameters != null && queryParameters.containsKey("collectionID")) {
	        		collectionId = Long.parseLong(queryParameters.get("collectionID").toArray()[0].toString());
	            }else if(pathParameters != null && pathParameters.containsKey("collectionID")) {
	    			collectionId = Long.parseLong(pathParameters.get("collectionID").toArray()[0].toString());
	    		} 
	        	Long userId = dcUser.getUserID();
	        	// Visibility is decided by ConfigUtil from the collection id and the caller's user
	        	// id, not the login id used by the role check below.
	        	Boolean isConfigDataSharingOn=ConfigUtil.isConfigurationVisibleToUser(collectionId,userId);
	        	if(!isConfigDataSharingOn){
	        		configActionLogger.log(Level.WARNING,"Trying to access other users configuration ");
	        		containerRequestContext.abortWith(ACCESS_DENIED);
	        	}	        	
	        }
	        
	        // Unlike the other checks, parameters come from AuthorizationUtil.getParameters, and
	        // the id is resolved in order: collectionId, then a single templateId mapped to its
	        // collection, then a templateIds list mapped to several collections.
	        if(resourceMethod.isAnnotationPresent(ValidCollectionRole.class)){
	        		Long collectionId = -1L;
	        		List <Long> collectionIds = new ArrayList<>();
					DCUser dcUser = (DCUser) containerRequestContext.getSecurityContext().getUserPrincipal();
					MultivaluedMap<String, String> parameters = AuthorizationUtil.getParameters(containerRequestContext);
		        	Long loginID = dcUser.getLoginID(); 
		        	SingleConfigUtil cfgUtil = SingleConfigUtil.getInstance();
					if(parameters.containsKey("collectionId")){
		        		collectionId = Long.parseLong(parameters.get("collectionId").toArray()[0].toString());
		        	}else if(parameters.containsKey("templateId")){
		            	Long templateId = Long.parseLong(parameters.get("templateId").toArray()[0].toString());
		            	collectionId = cfgUtil.getCollectionID(templateId);
		            }else if(parameters.containsKey("templateIds")){
		            	// Each templateIds value is parsed as a long, and the values of the
		            	// returned template-to-collection map become the list to check; for
		            	// example templateIds 5 and 6 mapping to collections 10 and 11 give [10,
		            	// 11].
		            	List <Long> templateIdList = parameters.get("templateIds").stream().map(Long::parseLong).collect(Collectors.toList());
		            	Map<Long,Long> collectionIdMap = cfgUtil.getCollectionIds(templateIdList);
		            	collectionIds = new ArrayList<Long>(collectionIdMap.values());
		            }if(collectionIds.isEmpty()) {
		            	collectionIds.add(collectionId);						
		        	}
		        	// Checked against the caller's login id; one call covers every collection in
		        	// the list.
		        	boolean isvalidCollectionRole = CollectionUtil.configRoleCheck(collectionIds, loginID);
		        	if(!isvalidCollectionRole){
		        		configActionLogger.log(Level.WARNING,"accessing config blocked due to role check ");
		        		containerRequestContext.abortWith(ACCESS_DENIED);
		        	}
	        }
	        {
	        	// Only collectionId is read here, query before path; the collection's creating
	        	// user and the caller decide through SYMClientUtil whether this technician may act
	        	// on it.
	        	boolean isTechScopeCheckRequired = resourceMethod.isAnnotationPresent(ValidCollectionTargetScope.class);
	        	if(isTechScopeCheckRequired) {
	        		long collectionId = -1L;
					DCUser dcUser = (DCUser) containerRequestContext.getSecurityContext().getUserPrincipal();
	        		MultivaluedMap<String,String> pathParameters =  containerRequestContext.getUriInfo().getPathParameters();
		        	MultivaluedMap<String,String> queryParameters =  containerRequestContext.getUriInfo().getQueryParameters();
		        	if(queryParameters != null && queryParameters.containsKey("collectionId")) {
		        		collectionId = Long.parseLong(queryParameters.get("collectionId").toArray()[0].toString());
		            }else if(pathParameters != null && pathParameters.containsKey("collectionId")) {
		    			collectionId = Long.parseLong(pathParameters.get("collectionId").toArray()[0].toString());
		    		} 
	        		Long configCreatedUser = SYMConfigUtil.getUserIDForCollection(collectionId);
					Boolean accessible = SYMClientUtil.showActionLinkForTechinician(Long.valueOf(collectionId), configCreatedUser, dcUser);
					if(!accessible){
						configActionLogger.log(Level.INFO,"Collection id  is not accessible for this RO or CG mapped tech");
					    containerRequestContext.abortWith(ACCESS_DENIED);
					}
	        	}
	        }
	    	if(isMSP){
	        	// Read from a request property, not directly from the header; null or "all" leaves
	        	// customerID at -1.
	        	String customerIDStr = (String) containerRequestContext.getProperty("X-Customer");
	    		long customerID = -1;
	    		if(customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) {
	    			customerID =  Long.parseLong(customerIDStr);
				}
	    		// Path parameters are tried first and only the first present key among
	    		// collectionId, scriptId, templateId and configDataId is checked; query parameters
	    		// are then checked separately, so one request can pass through both a path check
	    		// and a query check.
	    		MultivaluedMap<String,String> pathParameters =  containerRequestContext.getUriInfo().getPathParameters();
	    		if(pathParameters != null && pathParameters.containsKey("collectionId")) {
	    			// Under ValidCollection the raw X-Customer value must parse as a number; null
	    			// or "all" makes parseLong throw and the catch block denies. Without the
	    			// annotation the path collection is not checked against a customer.
	    			if(resourceMethod.isAnnotationPresent(ValidCollection.class)) customerID =  Long.parseLong(customerIDStr);
	    			Long collectionId = Long.parseLong(pathParameters.get("collectionId").toArray()[0].toString());
	        		boolean isCollectionUnderCustomer = (resourceMethod.isAnnotationPresent(ValidCollection.class)) ? isCollectionUnderCustomer(collectionId,customerID) : Boolean.TRUE;
					DCUser dcUser = (DCUser) containerRequestContext.getSecurityContext().getUserPrincipal();
	        		if(!isCollectionUnderCustomer){	
	        			configActionLogger.log(Level.INFO,"Collection id from path param is not relation with customer id");
	        			containerRequestContext.abortWith(ACCESS_DENIED);
	        		}
	        	}else if(pathParameters != null && pathParameters.containsKey("scriptId")) {
	    			Long scriptId = Long.parseLong(pathParameters.get("scriptId").toArray()[0].toString());
	        		boolean isScriptUnderCustomer = true;
	        		// A script flagged as created for all customers, or any script on a method
	        		// without ValidScript, passes; otherwise it needs a ScriptRepoToCustomerRel
	        		// row for the parsed customer.
	        		if(!ScriptRepoUtil.isCreatedForAllCustomer(scriptId) && (resourceMethod.isAnnotationPresent(ValidScript.class))) {
	        			customerID =  Long.parseLong(customerIDStr);
	        			isScriptUnderCustomer = isScriptUnderCustomer(scriptId,customerID);
	        		}
	        		if(!isScriptUnderCustomer){
	        			configActionLogger.log(Level.INFO,"Script id from path param is not relation with customer id");
	        			containerRequestContext.abortWith(ACCESS_DENIED);
	        		}
	        	}else if(pathParameters != null && pathParameters.containsKey("templateId")) { 
	    			Long templateId = Long.parseLong(pathParameters.get("templateId").toArray()[0].toString());
	        		boolean isTemplateUnderCustomer = true;
	        		// Predefined templates pass without a customer check; other templates on
	        		// ValidTemplate methods must belong, through their collection, to the parsed
	        		// customer.
	        		if(!ConfigTemplateUtil.isPreDefinedTemplate(templateId) && (resourceMethod.isAnnotationPresent(ValidTemplate.class))) {
	        			customerID =  Long.parseLong(customerIDStr);
	        			isTemplateUnderCustomer = isTemplateUnderCustomer(templateId,customerID);     		
	        		}
	        		if(!isTemplateUnderCustomer){
	        			configActionLogger.log(Level.INFO,"Template id from path param is not relation with customer id");
	        			containerRequestContext.abortWith(ACCESS_DENIED);
	        		}
	        	}else if(pathParameters != null && pathParameters.containsKey("configDataId")) {
	    			Long configDataId = Long.parseLong(pathParameters.get("configDataId").toArray()[0].toString());
	        		// Here customerID is used as computed above, without re-parsing, so an
	        		// X-Customer of "all" checks ownership against customer -1.
	        		boolean isConfigDataUnderCustomer = (resourceMethod.isAnnotationPresent(ValidTemplate.class)) ? isConfigDataUnderCustomer(configDataId,customerID) : Boolean.TRUE;
	        		if(!isConfigDataUnderCustomer){
	        			configActionLogger.log(Level.INFO,"Config data id from path param is not relation with customer id");
	        			containerRequestContext.abortWith(ACCESS_DENIED);
        			}
	        	}
	    		// customerID may already have been re-parsed by a path branch above; otherwise it
	    		// still holds the value set from the request property.
	    		MultivaluedMap<String,String> queryParameters =  containerRequestContext.getUriInfo().getQueryParameters();
	        	if(queryParameters != null && queryParameters.containsKey("collectionId")) {
	    			Long collectionId = Long.parseLong(queryParameters.get("collectionId").toArray()[0].toString());
	        		boolean isCollectionUnderCustomer = (resourceMethod.isAnnotationPresent(ValidCollection.class)) ? isCollectionUnderCustomer(collectionId,customerID) : Boolean.TRUE;
	        		if(!isCollectionUnderCustomer){
	        			configActionLogger.log(Level.INFO,"Collection id from query param is not relation with customer id");
	        			containerRequestContext.abortWith(ACCESS_DENIED);
	        		}
	        	}else if(queryParameters != null && queryParameters.containsKey("scriptId")) {
	    			Long scriptId = Long.parseLong(queryParameters.get("scriptId").toArray()[0].toString());
	        		boolean isScriptUnderCustomer = true;
	        		if(!ScriptRepoUtil.isCreatedForAllCustomer(scriptId) && (resourceMethod.isAnnotationPresent(ValidScript.class))) {
	        			customerID =  Long.parseLong(customerIDStr);
	        			isScriptUnderCustomer = isScriptUnderCustomer(scriptId,customerID);
	        		}
	        		if(!isScriptUnderCustomer){
	        			configActionLogger.log(Level.INFO,"Script id from path param is not relation with customer id");
	        			containerRequestContext.abortWith(ACCESS_DENIED);
	        		}
	        	}else if(queryParameters != null && queryParameters.containsKey("templateId")) {
	    			Long templateId = Long.parseLong(queryParameters.get("templateId").toArray()[0].toString());
	        		boolean isTemplateUnderCustomer = true;
	        		if(!ConfigTemplateUtil.isPreDefinedTemplate(templateId) && (resourceMethod.isAnnotationPresent(ValidTemplate.class))) {
	        			customerID =  Long.parseLong(customerIDStr);
	        			isTemplateUnderCustomer = isTemplateUnderCustomer(templateId,customerID);        		
	        		}
	        		if(!isTemplateUnderCustomer){
	        			configActionLogger.log(Level.INFO,"Template id from query param is not relation with customer id");
	        			containerRequestContext.abortWith(ACCESS_DENIED);
	        		}
	        	}
	    		
	    	}     
    	} catch (DCAPIException e) {
			configActionLogger.log(Level.WARNING,"DCAPIException in ConfigurationAuthorizationFilter...",e);
			containerRequestContext.abortWith(DCAPIResponse.dcErrorResponse(e));
		} catch (Exception e) {
			configActionLogger.log(Level.WARNING,"Exception in ConfigurationAuthorizationFilter...",e);
			containerRequestContext.abortWith(ACCESS_DENIED);
		}
    }
    /**
     * True only when a CollnToCustomerRel row links exactly this collection and customer; no row
     * means false.
     */
    private boolean isCollectionUnderCustomer(Long collectionId,Long customerId) throws Exception{
    	Criteria criteria = new Criteria(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
    	criteria = criteria.and(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
    	DataObject dataObject = SyMUtil.getCachedPersistence().get("CollnToCustomerRel", criteria);
    	return !dataObject.isEmpty();
	}
    /**
     * Same pairing test as for collections, against ScriptRepoToCustomerRel.
     */
    private boolean isScriptUnderCustomer(Long scriptId,Long customerId) throws Exception{
    	Criteria criteria = new Criteria(Column.getColumn("ScriptRepoToCustomerRel", "SCRIPT_ID"), scriptId, QueryConstants.EQUAL);
    	criteria = criteria.and(new Criteria(Column.getColumn("ScriptRepoToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
    	DataObject dataObject = SyMUtil.getCachedPersistence().get("ScriptRepoToCustomerRel", criteria);
    	return !dataObject.isEmpty();
	}
    /**
     * Resolves the template to its collection through CollectionTemplate, then reuses the
     * collection ownership test; a template with no row yields false.
     */
    private boolean isTemplateUnderCustomer(Long templateId,Long customerId) throws Exception{
    	Criteria criteria = new Criteria(Column.getColumn("CollectionTemplate", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL);
    	DataObject dataObject = SyMUtil.getCachedPersistence().get("CollectionTemplate", criteria);
    	if(dataObject != null && dataObject.isEmpty()){
    		return !dataObject.isEmpty();
    	}
    	// Takes COLLECTION_ID from the first matching row only.
    	Long collectionId = Long.parseLong(dataObject.getFirstValue("CollectionTemplate","COLLECTION_ID").toString());
    	return isCollectionUnderCustomer(collectionId,customerId);
    }
    /**
     * Resolves the config data to its collection through CfgDataToCollection, then reuses the
     * collection ownership test; no row yields false.
     */
    private boolean isConfigDataUnderCustomer(Long configDataId,Long customerId) throws Exception{
    	Criteria criteria = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), configDataId, QueryConstants.EQUAL);
    	DataObject dataObject = SyMUtil.getCachedPersistence().get("CfgDataToCollection", criteria);
    	if(dataObject != null && dataObject.isEmpty()){
    		return !dataObject.isEmpty();
    	}
    	Long collectionId = Long.parseLong(dataObject.getFirstValue("CfgDataToCollection","COLLECTION_ID").toString());
    	return isCollectionUnderCustomer(collectionId,customerId);
    }
    // A collection in state 2 counts as deleted
    private boolean isDeletedCollection(Long collectionId) throws Exception{
    	// A missing id, such as the -1 default, finds no row and returns false, so the
    	// ValidCollection check does not deny it.
    	Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
    	criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(2), QueryConstants.EQUAL));
    	DataObject dataObject = SyMUtil.getCachedPersistence().get("Collection", criteria);
    	return !dataObject.isEmpty();
    }
}
