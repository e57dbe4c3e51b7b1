/*
 * Builds the customer list view for a SQL-backed table. getSQLString returns the parent's query
 * unchanged but first stores lookup data in the request, including per-customer managed and
 * allotted device counts in SAS mode. getVariableValue fills placeholders in that query with
 * customer, user, scope and custom column fragments. The request attributes and the
 * CustomerInfoThreadLocal flag set here are shared with later code handling the same request.
 */
package com.me.dc.msp.utils;

import com.adventnet.client.components.table.web.DMSqlViewRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.dc.msp.core.CustomerUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.customer.CustomerSummarySqlViewController;

import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomerListViewRetrieverAction extends DMSqlViewRetrieverAction {
	@Override
	public String getSQLString(ViewContext viewCtx) throws Exception {
		// The query is fetched before the try block so it is still returned when loading the
		// request data fails with a DataAccessException; only that exception is caught, and others
		// propagate to the caller.
		String scrit = super.getSQLString(viewCtx);
		try {
			DataObject adConnectDO = ADConnectorUtil.getADConnectorDO((Criteria) null);
			if (CustomerInfoUtil.isSAS()) {
				Map<Long, Integer> customerVsManagedDeviceCount = new CustomerUtil().getManagedDeviceCount();
				Map<Long, Integer> customerVsAllotedDeviceCount = new CustomerUtil()
						.getAllottedDeviceCount(Optional.empty());

				viewCtx.getRequest().setAttribute("customerVsManagedDeviceCount", customerVsManagedDeviceCount);
				viewCtx.getRequest().setAttribute("customerVsAllotedDeviceCount", customerVsAllotedDeviceCount);
			}
			viewCtx.getRequest().setAttribute("ADConnectDO", adConnectDO);
			viewCtx.getRequest().setAttribute("BranchOfficeDO", BranchOfficeUtil.getBranchOfficeDO((Criteria) null));
			DCApiFactoryProvider.getDCCustomColumnHandler().setTablePrimaryKeyInfoInRequest(viewCtx);
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, "Exception occurred while constructing CustomerList Query  ---- ", scrit);
			logger.log(Level.SEVERE, e.getMessage());
		}
		return scrit;
	}

	/**
	 * Logs go under the CustomerSummarySqlViewController class name rather than this class, so
	 * logging settings for that name control these messages.
	 */
	private Logger logger = Logger.getLogger(CustomerSummarySqlViewController.class.getName());

	@Override
	public String getVariableValue(ViewContext viewCtx, String variableName) {
		String scrit = super.getVariableValue(viewCtx, variableName);
		
		// The skip-customer-filter flag is set to "true" whether or not this is a client call;
		// without a client call the parent's value falls through to the end and is returned
		// unchanged.
		if (variableName.equals("CUSTOMER_CRITERIA")) {
			CustomerInfoThreadLocal.setSkipCustomerFilter("true");
			String isClientCall = CustomerInfoThreadLocal.getIsClientCall();
			if (isClientCall != null) {
				String criteria = "";
				Long[] customers = CustomerInfoUtil.getInstance().getCustomers();
				// A null or empty list, or the single value -1, leaves the placeholder as an empty
				// string instead of an ID condition.
				if (customers != null && customers.length > 0
						&& (customers.length != 1 || customers[0].longValue() != -1L)) {
					if (customers.length == 1) {
						criteria = "CustomerInfo.CUSTOMER_ID = '" + customers[0] + "'";
					} else {
						String customerIDs = customerIDsInString(customers);
						criteria = "CustomerInfo.CUSTOMER_ID IN (" + customerIDs + ")";
					}
				}
				return criteria;
			}
		} else {
			if (variableName.equals("CUSTOM_FIELDS_SELECT")) {
				String selectColumns = DCApiFactoryProvider.getDCCustomColumnHandler()
						.getCustomColumns("MspCustomerCustomFields");
				if (selectColumns != null && !selectColumns.isEmpty()) {
					// The leading comma lets the custom columns extend an existing select list,
					// while an empty string leaves that list as it is.
					return ",".concat(selectColumns);
				} else {
					return "";
				}
			} else if (variableName.equals("UCRITERIA")) {
				Long loginId = DMUserHandler.getLoginId();
				Long userId = DMUserHandler.getUserIdForLoginId(loginId);
				// Null means no user was found for the current login; otherwise the ID is quoted
				// as a SQL literal, so 42 becomes '42'.
				if (userId != null) {
					return "'" + userId + "'";
				} else {
					return "";
				}
			}
		}
		
		// For Handling Scope condition
		if (variableName.equals("SCRITERIA")) {
			String criteria="";
			// The choice rests on viewCtx.toString(): "customerList" adds scope 1,
			// "SDPCustomerList" adds scope 2, and any other view keeps the parent's value with
			// nothing appended.
			if(viewCtx.toString().equals("customerList"))
				criteria="CustomerInfo.SCOPE = 1";
			else if (viewCtx.toString().equals("SDPCustomerList")) {
				criteria="CustomerInfo.SCOPE = 2";
			}
			if (!criteria.equals("")){
			scrit = scrit + " and " + criteria;
		}
		}
        logger.log(Level.FINE,"Criteria  ---- ", scrit);
		return scrit;

	}

	/**
	 * Joins the IDs with commas and no spaces, so {5, 7, 9} gives "5,7,9"; it reads customers[0]
	 * first, so the array must be non-empty, which holds because the only caller passes two or
	 * more IDs.
	 */
	private String customerIDsInString(Long[] customers) {
		String customerIDs = String.valueOf(customers[0]);
		for (int iCustomerIDIndex = 1; iCustomerIDIndex < customers.length; iCustomerIDIndex++) {
			customerIDs = customerIDs + "," + customers[iCustomerIDIndex];
		}
		return customerIDs;
	}
}
