/*
 * Narrows the rows of several block-execution views to the current customer and to the request
 * parameters, choosing the filters by the view's unique ID. setCriteria adds customer, policy and
 * status conditions and a join for the three views it knows, then calls the parent version.
 * fetchAndCacheSelectQuery starts from the parent's query and, for AppDetailsView with a custom
 * group ID, joins custom-group tables and filters on that group. Technicians who neither manage
 * all computers nor work in MSP mode are limited to groups mapped to their login.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import javax.servlet.http.HttpServletRequest;

public class BlockExecViewController extends DCViewRetrieverAction {
	public void setCriteria(SelectQuery sq, ViewContext vc) {
		Long customerID=CustomerInfoUtil.getInstance().getCustomerId();
		String strpolicyID=vc.getRequest().getParameter("policyID");

		// Every view handled here gets a distinct query, whichever view branch runs below.
		sq.setDistinct(true);
		if(vc.getUniqueId().equalsIgnoreCase("BlockPolicyView")){ //No I18N
			// Replaces any existing criteria with the customer filter alone.
			sq.setCriteria(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)); //No I18N
		}
		if(vc.getUniqueId().equalsIgnoreCase("AppDetailsView")){ //No I18N
			// Restricts rows to the customer; when a policyID is given, it also requires that
			// policy and the application's own customer link.
			Criteria rcrit= new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); //No I18N
			if((strpolicyID!=null )&&(!strpolicyID.equals(""))){ //No I18N
				// A non-numeric policyID throws a NumberFormatException here.
				Long policyID=Long.parseLong(strpolicyID);
				Criteria pcrit= new Criteria(Column.getColumn("PolicyToApplicationRel", "POLICY_ID"), policyID, QueryConstants.EQUAL); //No I18N
				Criteria acrit= new Criteria(Column.getColumn("ApplicationToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); //No I18N
				rcrit=rcrit.and(pcrit).and(acrit);
				// The parsed ID is stored on the request as a Long so later request handling can
				// read it.
				vc.getRequest().setAttribute("policyID", policyID); //No I18N
			}
			// ANDs with any criteria already on the query instead of replacing them, unlike the
			// other two views.
			sq.setCriteria(sq.getCriteria()!=null ? sq.getCriteria().and(rcrit) : rcrit); //No I18N
		}
		if(vc.getUniqueId().equalsIgnoreCase("AppliedConfigStatus")){ //No I18N
			if((strpolicyID!=null )&&(!strpolicyID.equals(""))){ //No I18N
				Long policyID=Long.parseLong(strpolicyID);
				Criteria crit= new Criteria(Column.getColumn("AppliedConfigHistory", "CONFIG_DATA_ID"), policyID, QueryConstants.EQUAL); //No I18N
				crit=crit.and(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)); //No I18N

				String strStatus=vc.getRequest().getParameter("status");
				// An absent status or "default" adds no status filter. A status below 1, such as 0
				// or -1, must match exactly. Any status of 1 or more becomes STATUS > 0, so "3"
				// selects every positive status.
				if (strStatus!=null && !strStatus.equalsIgnoreCase("default")) {
					int status=Integer.parseInt(strStatus);
					if(status<1)
						crit=crit.and(new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"), status, QueryConstants.EQUAL));
					else 
						crit=crit.and(new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"), 0, QueryConstants.GREATER_THAN));
				}
				// Replaces the query's criteria; without a policyID this view gets no customer or
				// status condition at this point.
				sq.setCriteria(crit);
			}
			// The join to ManagedComputer is added whether or not a policyID was given.
			sq.addJoin(new Join("AppliedConfigHistory", "ManagedComputer", new String[]{"RESOURCE_ID"}, new  String[] {"RESOURCE_ID"}, Join.INNER_JOIN)); //No I18N
		}
		super.setCriteria(sq, vc);
	}
	
	 protected SelectQuery fetchAndCacheSelectQuery(ViewContext vc)
	      throws Exception
	  {
		 	SelectQuery sq = super.fetchAndCacheSelectQuery(vc);
	        String viewName = vc.getUniqueId();
	        HttpServletRequest request = vc.getRequest();
	        Boolean isMSP= CustomerInfoUtil.getInstance().isMSP();
	        Long technicianID = SYMClientUtil.getLoginId(request);
	        // True when the logged-in technician manages all computers; combined with the MSP flag
	        // below to decide the group restriction.
	        Boolean isAdmin= DMUserHandler.isUserManagingAllComputers(technicianID);
	        if(viewName.equalsIgnoreCase("AppDetailsView")){ //No I18N
	    	 String strCid=vc.getRequest().getParameter("customGroupId");//No I18N
			  	   if((strCid!=null )&&(!strCid.equals(""))){ //No I18N
			  		   // Links the collection to its filter and then to the custom group; the
			  		   // group ID must be numeric, or the new Long call below throws.
			  		   sq.addJoin(new Join("CfgDataToCollection", "FilterToCollection", new String[] {"COLLECTION_ID"}, new  String[] {"COLLECTION_ID"}, Join.INNER_JOIN)); //No I18N
					   sq.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[] {"FILTER_ID"}, new  String[] {"FILTER_ID"}, Join.INNER_JOIN)); //No I18N
					   Criteria crit = new Criteria(Column.getColumn("FilterToCustomGroupRel","GROUP_RESOURCE_ID"), new Long(strCid), QueryConstants.EQUAL); //No I18N
					   // Technicians limited to some computers only see their own custom groups
					   if(!isAdmin && !isMSP){
							 sq.addJoin(new Join("FilterToCustomGroupRel", "UserCustomGroupMapping", new String[] {"GROUP_RESOURCE_ID"}, new  String[] {"GROUP_RESOURCE_ID"}, Join.INNER_JOIN)); //No I18N
							 crit= crit.and(new Criteria(Column.getColumn("UserCustomGroupMapping","LOGIN_ID"), technicianID, QueryConstants.EQUAL)); //No I18N
						 }
					   // Replaces the query's criteria with the custom-group condition.
					   sq.setCriteria(crit);
	     	 		}
	   		 }
	        return sq;
	    }
}
