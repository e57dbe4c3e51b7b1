/*
 * Builds the SQL for a systems-by-vulnerability report view: it takes the view's template query
 * from the parent retriever and replaces each ${NAME} placeholder in turn. getSQLString asks
 * PatchFilterUtil for the next placeholder, and getVariableValue produces its text from request
 * parameters (vulnerabilityId, cveId, criteriaJSON), the login's role, the customer ID, and
 * criteria fragments the parent supplies. Any name it does not handle falls back to the parent.
 * Each getVariableValue call also copies selectedTab and applicablePatchType from the parameters
 * into request attributes. getModelAsJSON separately rewrites the filter criteria attached to the
 * table model of the SystemVulnMgmtViewTable view.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.client.components.table.web.DMSqlViewRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.vulnerability.core.utils.VulUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemByVulnFilterViewController extends DMSqlViewRetrieverAction {
	private static String className = SystemByVulnFilterViewController.class.getName();
	private static Logger logger = Logger.getLogger(className);

	/**
	 * Loops until getNextPlaceHolder returns null. String.replace swaps every occurrence of the
	 * token, so a placeholder used several times in the template is filled in one pass.
	 */
	@Override
	public String getSQLString(ViewContext viewCtx) throws Exception {
		String sQuery = super.getSQLString(viewCtx);
		String placeHolder = "";
		while (placeHolder != null) {
			placeHolder = PatchFilterUtil.getInstance().getNextPlaceHolder(sQuery);
			if (placeHolder != null) {
				sQuery = sQuery.replace("${" + placeHolder + "}", this.getVariableValue(viewCtx, placeHolder));
			}
		}
		// Logs the fully substituted query at INFO level.
		logger.log(Level.INFO,"SystemVulnMgmtViewTable View Query  ---- "+sQuery);
		return sQuery;
	}

	@Override
	public String getVariableValue(ViewContext viewCtx, String variableName) {
		String uniqueID = viewCtx.getUniqueId();
		HttpServletRequest request = viewCtx.getRequest();
		String.valueOf(request.getParameter("isScheduledReport"));
		String.valueOf(request.getParameter("scheduleID"));
		ReportCriteriaUtil.getInstance();
		String vulnerabilityId = request.getParameter("vulnerabilityId");
		String cveid = request.getParameter("cveId");
		// Copied only when the parameter is present, even if its value is empty.
		if(request.getParameterMap().containsKey("applicablePatchType")){
			request.setAttribute("applicablePatchType",request.getParameter("applicablePatchType"));
		}
		logger.log(Level.INFO, "Vuln Managemnet System : ViewName : "+uniqueID +" | variableName : "+variableName);
		Long loginID = SYMClientUtil.getLoginId(request);
		String selectedTab = request.getParameter("selectedTab");
		if(selectedTab!=null && !selectedTab.equals("")){
			request.setAttribute("selectedTab", selectedTab);
		}
		// Each branch below returns SQL text for one placeholder name, chosen by exact,
		// case-sensitive comparison.
		if(variableName.equals("CUST_ID")){
			Long custId = CustomerInfoUtil.getInstance().getCustomerId();
			return custId.toString();
		}
		else if(variableName.equals("USER_CRIT")){
			String userCrit = "";
			// Users with the All_Managed_Computer role see every computer. Others are limited to
			// their login ID through the alias urm, which only the ID_JOIN join introduces, so the
			// template needs both placeholders together.
			boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
			if(!isAdmin)
			{
				userCrit=" and urm.LOGIN_ID="+loginID;
			}
			return userCrit;
		}
		else if((variableName.equals("SUBJOIN1") || variableName.equals("SUBJOIN2")))
		{
			String subCrit = super.getVariableValue(viewCtx, variableName);
			if(subCrit == null)
			{
				// An absent join becomes empty text, so the literal word null never reaches the
				// query.
				subCrit = "";
			}
			return subCrit;
		}else if(variableName.equals("SCRITERIA1") || variableName.equals("SCRITERIA2"))
		{
			String subCrit = super.getVariableValue(viewCtx, variableName);
			if(subCrit == null || subCrit == "")
			{
				// An absent criterion becomes the always-true "(1=1)", which keeps the rest of the
				// condition intact.
				subCrit = "(1=1)";
			}
			return subCrit;
		}
		else if(variableName.equals("ID_JOIN")){
			String userJoin = "";
			boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
			if(!isAdmin)
			{
				userJoin = " inner join UserResourceMapping urm on ManagedComputer.RESOURCE_ID = urm.RESOURCE_ID";
			}
			return userJoin;
		}else if(variableName.equals("SCRITERIA")){
			String crit = super.getVariableValue(viewCtx, variableName);
			if(vulnerabilityId != null && vulnerabilityId != ""){

				String vulnIdValueStr = "";

				try{
					// Parsing to Long and printing it back lets only digits reach the SQL; " 42 "
					// becomes "42". A parse failure leaves the text empty, and no vulnerability
					// condition is added.
					Long vulnIdValueLong = Long.parseLong(vulnerabilityId.trim());
					vulnIdValueStr = vulnIdValueLong.toString();
				}catch(Exception e)
				{
					logger.log(Level.SEVERE,"Exception while parsing severity",e);
				}
				vulnIdValueStr = DMIAMEncoder.encodeSQL(vulnIdValueStr);
				// ANDed onto existing criteria; otherwise it becomes the whole criteria.
				if(!vulnIdValueStr.equals("") && crit != null && !crit.equals("")){
					crit += " and ManagedComputer.RESOURCE_ID in (SELECT MANAGEDCOMPUTER.RESOURCE_ID FROM MANAGEDCOMPUTER "
							+ "LEFT JOIN RESOURCETOVULNERABILITY ON MANAGEDCOMPUTER.RESOURCE_ID=RESOURCETOVULNERABILITY.RESOURCE_ID "
							+ "WHERE MANAGEDCOMPUTER.MANAGED_STATUS = 61 AND RESOURCETOVULNERABILITY.VULNERABILITYID = "+vulnIdValueStr+")" ;
				} else if(!vulnIdValueStr.equals("")) {
					crit = "ManagedComputer.RESOURCE_ID in (SELECT MANAGEDCOMPUTER.RESOURCE_ID FROM MANAGEDCOMPUTER "
							+ "LEFT JOIN RESOURCETOVULNERABILITY ON MANAGEDCOMPUTER.RESOURCE_ID=RESOURCETOVULNERABILITY.RESOURCE_ID "
							+ "WHERE MANAGEDCOMPUTER.MANAGED_STATUS = 61 AND RESOURCETOVULNERABILITY.VULNERABILITYID = "+vulnIdValueStr+")" ;
				}
			}
			if(cveid != null && !cveid.equals(""))
			{
				// The CVE value is escaped because it sits inside a quoted literal below. This
				// condition discards both the parent criteria and any vulnerability condition.
				cveid = DMIAMEncoder.encodeSQLForNonPatternContext(cveid);
				crit = "ManagedComputer.RESOURCE_ID in (SELECT MANAGEDCOMPUTER.RESOURCE_ID FROM MANAGEDCOMPUTER "
						+ "LEFT JOIN RESOURCETOVULNERABILITY ON MANAGEDCOMPUTER.RESOURCE_ID=RESOURCETOVULNERABILITY.RESOURCE_ID "
						+ "INNER JOIN VULTOCVEREL ON VULTOCVEREL.VULNERABILITYID = RESOURCETOVULNERABILITY.VULNERABILITYID "
						+ "INNER JOIN CVEDETAILS ON VULTOCVEREL.CVERELID=CVEDETAILS.CVERELID "
						+ "WHERE MANAGEDCOMPUTER.MANAGED_STATUS = 61 AND CVEDETAILS.CVEID = '" + cveid + "')";
			}
			if(crit == null || crit == "")
			{
				crit = "(1=1)"; 
			}
			return crit;
		}
		else if(variableName.equals("SUBQUERY1") || variableName.equals("SUBQUERY2"))
		{
			String subQuery = "";
			try {
				String criteriaJSONString = request.getParameter("criteriaJSON");
				String isDCViewFilterReset = request.getParameter("isDCViewFilterReset");
				// The request value wins. When it is absent and no reset flag was sent, the value
				// saved in the view state is used; a reset flag leaves it null, which selects the
				// static subquery.
				criteriaJSONString = criteriaJSONString == null && isDCViewFilterReset == null ? (String) viewCtx.getStateParameter("criteriaJSON") : criteriaJSONString;
				boolean isVulnFilterAvailable = false;
				if(criteriaJSONString != null) {
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					// The dynamic subquery is chosen only when the criteria hold a filter on
					// vmp.common.VULNERABILITY; SUBQUERY1 and SUBQUERY2 select variant 1 or 2.
					isVulnFilterAvailable = DCViewFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray, "vmp.common.VULNERABILITY", "");
				}
				int subQueryNum = 0;
				if(variableName.equals("SUBQUERY1"))
				{
					subQueryNum = 1;
				} else if(variableName.equals("SUBQUERY2"))
				{
					subQueryNum = 2;
				}
				if(!isVulnFilterAvailable){
					subQuery = VulUtil.getInstance().getStaticVulSystemSubqueryForSystemView(subQueryNum);
				}
				else
				{
					subQuery = VulUtil.getInstance().getDynamicVulSystemSubqueryForSystemView(subQueryNum);
				}
				return subQuery;
			} catch (JSONException e) {
				// After a JSON parse error the method leaves this branch and returns the parent's
				// value for the name.
				e.printStackTrace();
			}
		}else if(variableName.equals("THREAT_SUBQUERY"))
		{
			// Joins are added only for the tables the SCRITERIA3 text names. Text containing only
			// "CVEDetails.CVEID" gets the two CVE joins, text with VulToPatchRel.FIXID as well
			// also gets the patch join, and any other non-empty text gets no join.
			String crit = super.getVariableValue(viewCtx, "SCRITERIA3");
			String criticalSubQuery = null;

			if(crit!= null && !crit.equalsIgnoreCase("") && crit.contains("VulToPatchRel.FIXID") && crit.contains("CVEDetails.CVEID"))
			{
				criticalSubQuery = "Vulnerability.VULNERABILITYID IN (SELECT ScopeVulAffSysCount.VULNERABILITYID FROM ScopeVulAffSysCount INNER JOIN VULTOCVEREL ON ScopeVulAffSysCount.VULNERABILITYID=VULTOCVEREL.VULNERABILITYID INNER JOIN"
						+" CVEDETAILS ON VULTOCVEREL.CVERELID=CVEDETAILS.CVERELID LEFT JOIN VulToPatchRel ON ScopeVulAffSysCount.VULNERABILITYID=VulToPatchRel.VULNERABILITYID ";
			} else if(crit!= null && !crit.equalsIgnoreCase("") && crit.contains("CVEDetails.CVEID")){
				criticalSubQuery = "Vulnerability.VULNERABILITYID IN (SELECT ScopeVulAffSysCount.VULNERABILITYID FROM ScopeVulAffSysCount INNER JOIN VULTOCVEREL ON ScopeVulAffSysCount.VULNERABILITYID=VULTOCVEREL.VULNERABILITYID INNER JOIN"
						+" CVEDETAILS ON VULTOCVEREL.CVERELID=CVEDETAILS.CVERELID ";
			}else if(crit!= null && !crit.equalsIgnoreCase("") && crit.contains("VulToPatchRel.FIXID")){
				criticalSubQuery = "Vulnerability.VULNERABILITYID IN (SELECT ScopeVulAffSysCount.VULNERABILITYID FROM ScopeVulAffSysCount LEFT JOIN VulToPatchRel ON ScopeVulAffSysCount.VULNERABILITYID=VulToPatchRel.VULNERABILITYID ";
			}else if(crit!= null && !crit.equalsIgnoreCase("")){
				criticalSubQuery = "Vulnerability.VULNERABILITYID IN (SELECT ScopeVulAffSysCount.VULNERABILITYID FROM ScopeVulAffSysCount ";
			}
			if(crit!= null && !crit.equalsIgnoreCase(""))
			{
				// The criteria become the subquery's WHERE clause, and the closing parenthesis
				// ends the IN list opened above.
				criticalSubQuery = criticalSubQuery + " WHERE "+crit;
				criticalSubQuery = criticalSubQuery+")";
			}
			if(criticalSubQuery == null)
			{
				// With no SCRITERIA3 text, no subquery is built and the neutral "(1=1)" is used.
				criticalSubQuery = "(1=1)";
			}
			return criticalSubQuery;
		}else if(variableName.equals("CUSTOM_GROUP_SUBQUERY"))
		{
			String crit = super.getVariableValue(viewCtx, "SCRITERIA4");
			boolean isCritAvailable = false;
			String custSubQuery = null;

			try
			{
				// If loading the base subquery fails, custSubQuery stays null.
				custSubQuery = SQLProvider.getInstance().getSQLString(11010, null);
			}catch (Exception e) {
				e.printStackTrace();
			}

			if(crit!= null && !crit.equalsIgnoreCase(""))
			{
				// Appends with WHERE or AND depending on whether the base SQL already contains "
				// WHERE ".
				if(!custSubQuery.contains(" WHERE "))
				{
					custSubQuery = custSubQuery + " WHERE " + crit;
				}else{
					custSubQuery = custSubQuery + " AND " + crit;
				}
				isCritAvailable = true;
			}
			custSubQuery = custSubQuery+")";

			if(isCritAvailable == false)
			{
				// Without criteria, the whole subquery is replaced by "(1=1)", so the closing
				// parenthesis added above is discarded.
				custSubQuery = "(1=1)";
			}
			return custSubQuery; 
		}
		else if(variableName.equals("CUSTOM_FIELDS_SELECT"))
		{
			String selectColumns = DCApiFactoryProvider.getDCCustomColumnHandler().getManagedComputerCustomColumns();
			if(selectColumns==null||selectColumns.isEmpty()||selectColumns=="") {
				return "";
			}
			// The leading comma lets the custom columns follow the template's existing select
			// list; empty input adds nothing.
			return ",".concat(selectColumns);
		}
		
		return super.getVariableValue(viewCtx, variableName);
	}

	@Override
	public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception
	{

		// A saved filter named by dcViewFilterID takes precedence over a criteriaJSON parameter.
		// Empty criteria leave the parent's model unchanged.
		final JSONObject tableContextData = super.getModelAsJSON(viewContext);
		JSONObject tableModel = tableContextData.getJSONObject("TableModel");
		String dcViewFilterID = viewContext.getRequest().getParameter("dcViewFilterID");
		String viewName = tableContextData.getString("name");
		String criteriaJSONstr = viewContext.getRequest().getParameter("criteriaJSON");
		JSONObject criteriaJSON = new JSONObject();
		if (criteriaJSONstr != null) {
			criteriaJSON = new JSONObject(criteriaJSONstr);
		}
		if (dcViewFilterID != null) {
			criteriaJSON = DCViewFilterUtil.getInstance().getCriteriaJSONForFilter(Long.valueOf(dcViewFilterID))
					.dcViewFilterMapper();
		}
		if (criteriaJSON.length() == 0) {
			return tableContextData;
		}
		if (viewName.equals("SystemVulnMgmtViewTable")) {
			String reportId = "763";
			// For SystemVulnMgmtViewTable, the criteria's column IDs are remapped against report
			// 763, and a non-empty result is stored as a JSON string under criteriaJSON in the
			// table model.
			JSONArray newCriteriaArray = PatchFilterUtil.getInstance()
					.changeColumndIDForDetailedView(Long.valueOf(reportId), criteriaJSON.getJSONArray("criteria"));
			if (newCriteriaArray != null && newCriteriaArray.length() != 0) {
				JSONObject newCriteriaJSON = new JSONObject();
				newCriteriaJSON.put("criteria", newCriteriaArray);
				tableModel.put("criteriaJSON", newCriteriaJSON.toString());
				tableContextData.put("tableModel", tableModel);
			}
		}
		return tableContextData;
	}

}
