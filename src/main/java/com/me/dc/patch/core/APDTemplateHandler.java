/*
 * Looks up deployment templates, their owning users and the templates linked to a task, through
 * persistence queries on the template relation tables. Public methods call private static query
 * helpers that return DataObjects, then read the first matching row or walk every row. Instance
 * methods catch failures, log them at WARNING and return a fallback: -1 for ids, the initial empty
 * name (HTML-encoded) for names, and null for lists. Two role flags, Common_Write and
 * RESTRICT_USER_TASKS, decide whether results are narrowed to templates owned by the caller or the
 * DC-SYSTEM-USER account. The only shared state is the lazily built singleton and the logger.
 */
package com.me.dc.patch.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class APDTemplateHandler 
{
	/**
	 * Built on the first getInstance call and returned by every later call.
	 */
	private static APDTemplateHandler tempHandler = null; 
	private static Logger logger = Logger.getLogger("APDSettingsLogger");
	
	public static APDTemplateHandler getInstance()
	{			
			if(tempHandler == null)
			{
				tempHandler = new APDTemplateHandler();
			}
			return tempHandler;		
	}
	
	/**
	 * Finds the user's default template for a customer by customer and user id. It returns the
	 * TEMPLATE_ID only if isTemplateAlive accepts it, and otherwise returns -1.
	 */
	public Long getDefaultTemplateId(Long customerId, Long userId,Boolean commonWrite, Boolean restrictUserTasks){
		logger.log(Level.INFO, "Entering getDefaultTemplateId....");
		Long defalutTempId = new Long(-1);
		try{
			Persistence persistence = SyMUtil
			.getPersistence();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UserToDefaultDeployTemplateRel"));
			Criteria crit = new Criteria(Column.getColumn(
					"UserToDefaultDeployTemplateRel", "CUSTOMER_ID"),
					customerId, QueryConstants.EQUAL);
			Criteria crit1 = new Criteria(Column.getColumn(
					"UserToDefaultDeployTemplateRel", "DC_USER_ID"),
					userId, QueryConstants.EQUAL);
			crit = crit.and(crit1);
			// Runs inside the try, so a null flag throws on unboxing, is logged, and leaves the id
			// at -1. Otherwise, a user without common write but with restricted tasks only gets a
			// default owned by themselves or the system user.
			if(!commonWrite && restrictUserTasks){
				Join join = new Join("UserToDefaultDeployTemplateRel","UserToDeployTemplateRel",new String[] {"TEMPLATE_ID"},new String[] {"TEMPLATE_ID"},Join.INNER_JOIN);
				selectQuery.addJoin(join);
				Long[] userIds = new Long[2];
				Long sysUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
				userIds[0]=userId;
				userIds[1]=sysUserID;
				// 8: IN comparison over the user and the system user
				Criteria crit2 = new Criteria(Column.getColumn(
						"UserToDeployTemplateRel", "DC_USER_ID"),
						userIds,QueryConstants.IN
						);
				crit = crit.and(crit2);
			}
			selectQuery.setCriteria(crit);
			selectQuery.addSelectColumn(new Column("UserToDefaultDeployTemplateRel", "*"));
			DataObject templateDetailsDO = persistence.get(selectQuery);
			if(!templateDetailsDO.isEmpty()){				
				// If several default rows match, only the first row returned is used.
				Row templateRow = templateDetailsDO.getRow("UserToDefaultDeployTemplateRel");
				defalutTempId = (Long) templateRow.get("TEMPLATE_ID");
			} 
		}catch(Exception e){
			logger.log(Level.WARNING, e.getMessage());
		}
		// With no default row the id stays -1, which is normally reported alive and returned here.
		// Either path therefore yields -1. For example, template 5 with a row marked not alive
		// falls through to the -1 below.
		if(isTemplateAlive(defalutTempId)) {
			return defalutTempId;
		}
		logger.log(Level.INFO, "Exit getDefaultTemplateId....");
		return -1l;
	}
	
	/**
	 * Reports a template as alive unless a relation row for it has IS_TEMPLATE_ALIVE set to FALSE.
	 * A missing row or a failed query therefore counts as alive.
	 */
	private boolean isTemplateAlive(Long tempId) { 
		logger.log(Level.INFO, "Entering isTemplateAlive....");
		boolean isTemplateAlive = true;
		try {
			Criteria crit = new Criteria(Column.getColumn(
					"UserToDeployTemplateRel", "TEMPLATE_ID"), tempId,
					QueryConstants.EQUAL);
			Criteria aliveCrit  = new Criteria(Column.getColumn(
					"UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"), Boolean.FALSE,
					QueryConstants.EQUAL);
			crit = crit.and(aliveCrit);
			DataObject userToTemplateDO = SyMUtil.getPersistence().get(
					"UserToDeployTemplateRel", crit);
			if(!userToTemplateDO.isEmpty()){
				isTemplateAlive = false;
			}
		}catch(Exception e){
			logger.log(Level.WARNING, e.getMessage());
		}
		logger.log(Level.INFO, "Exit isTemplateAlive....");
		return isTemplateAlive;
	}

	/**
	 * Gives the DC_USER_ID from the first relation row of the template, or -1 when there is none
	 * or the lookup fails.
	 */
	public Long getTemplateUser(Long tempId){
		logger.log(Level.INFO, "Entering getTemplateUser....");
		Long userId = (long)-1;
		try {
			DataObject tempDO = getDeploymentTemplateUSERDO(tempId);
			if(!tempDO.isEmpty()){
				Row tempRow = tempDO.getRow("UserToDeployTemplateRel");
				userId = (Long) tempRow.get("DC_USER_ID");	
			}
		} catch (Exception e) { 
			logger.log(Level.WARNING, e.getMessage());
		}	
		logger.log(Level.INFO, "Exit getTemplateUser....");
		return userId;
	}
	
	/**
	 * Returns every relation row for the template id and leaves exceptions to the caller.
	 */
	private static DataObject getDeploymentTemplateUSERDO(Long tempId)
			throws Exception {
		logger.log(Level.INFO, "Entering getTemplateUser....");
		Criteria crit = new Criteria(Column.getColumn(
				"UserToDeployTemplateRel", "TEMPLATE_ID"), tempId,
				QueryConstants.EQUAL);

		DataObject deeploymentTemplateDO = SyMUtil.getPersistence().get(
				"UserToDeployTemplateRel", crit);
		return deeploymentTemplateDO;
	}
	
	/**
	 * Unlike the instance methods, this passes query exceptions on to its caller instead of
	 * logging them.
	 */
	public static DataObject getTaskToTemplateDO(Long taskId)
			throws Exception {
		logger.log(Level.INFO, "Entering getTaskToTemplateDO....");
		Criteria crit = new Criteria(Column.getColumn(
				"APDTaskToDeployTemplate", "TASK_ID"), taskId,
				QueryConstants.EQUAL);
		DataObject templateDO = SyMUtil.getPersistence().get(
				"APDTaskToDeployTemplate", crit);
		logger.log(Level.INFO, "Exit getTaskToTemplateDO....");
		return templateDO;
	}

	/**
	 * Reads TEMPLATE_NAME from the template row. When no row exists or the lookup fails, the
	 * initial empty name is what gets encoded.
	 */
	public String getTemplateName(Long tempId){
		logger.log(Level.INFO, "Entering getTaskToTemplateDO....");
		String tempName = "";
		try {
			DataObject tempDO = getDeploymentTemplateDO(tempId);
			if(!tempDO.isEmpty()){
				Row tempRow = tempDO.getRow("DeploymentTemplates");
				tempName = (String) tempRow.get("TEMPLATE_NAME");
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage());
		}
		logger.log(Level.INFO, "Exit getTaskToTemplateDO....");
		// The name is HTML-encoded before it is returned, so callers receive markup-ready text.
		return DMIAMEncoder.encodeHTML(tempName);
	}
	
	private static DataObject getDeploymentTemplateDO(Long tempId)
	throws Exception {
		logger.log(Level.INFO, "Entering getDeploymentTemplateDO....");
		Criteria crit = new Criteria(Column.getColumn(
				"DeploymentTemplates", "TEMPLATE_ID"), tempId,
				QueryConstants.EQUAL);
		DataObject deeploymentTemplateDO = SyMUtil.getPersistence().get(
				"DeploymentTemplates", crit);
		logger.log(Level.INFO, "Exit getDeploymentTemplateDO....");
		return deeploymentTemplateDO;
	}

	/**
	 * Turns each template row into a Hashtable with keys TEMPLATE_ID, TEMP_NAME and USER_ID,
	 * keeping the helper's name order. It returns null when the helper finds nothing or any step
	 * throws.
	 */
	public List getTemplatesList(Long customerId)
	{
		logger.log(Level.INFO, "Entering getTemplatesList....");
		ArrayList templateList = null;
		try {
			DataObject templateDO = getDepTemplateDOForCust(customerId);
			if(!templateDO.isEmpty()){
				templateList = new ArrayList();
				Iterator it = templateDO.getRows("DeploymentTemplates");
				while(it.hasNext()){
					Row row = (Row) it.next();
					Hashtable tempHash = new Hashtable();
					tempHash.put("TEMPLATE_ID", row.get("TEMPLATE_ID"));
					tempHash.put("TEMP_NAME", row.get("TEMPLATE_NAME"));
					// The joined DataObject holds relation rows for all templates, so the owner
					// row is picked out by this template's id.
					Criteria tempalteCrit = (new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"),row.get("TEMPLATE_ID"),QueryConstants.EQUAL));
					Row userRow = templateDO.getRow("UserToDeployTemplateRel",tempalteCrit);
					tempHash.put("USER_ID", userRow.get("DC_USER_ID"));
					templateList.add(tempHash);
				}
			}
		} 
		catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage());
		}
		logger.log(Level.INFO, "Exit getTemplatesList....");
		return templateList;
	}
	
	/**
	 * Builds the template query from the logged-in user's roles and the optional customer id. It
	 * returns null if building or running the query fails, because the catch swallows the
	 * exception.
	 */
	private static DataObject getDepTemplateDOForCust(Long custId)
			throws Exception {
		logger.log(Level.INFO, "Entering getDepTemplateDOForCust....");
		DataObject deeploymentTemplateDO = null;
		Criteria crit = null;
		try {
		Persistence persistence = SyMUtil
				.getPersistence();
		SelectQuery selectQuery = new SelectQueryImpl(Table
				.getTable("DeploymentTemplates"));
		Join join1 = new Join("DeploymentTemplates", "UserToDeployTemplateRel",
				new String[] { "TEMPLATE_ID" }, new String[] { "TEMPLATE_ID" },
				Join.INNER_JOIN);
		selectQuery.addJoin(join1);
		// The system user id may be null. In that case only the caller's own templates pass the
		// restricted filter.
		Long sysUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
		Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "Common_Write");
		boolean isStrictMode = DCCoreUserHandler.isUserInRole(loginID, "RESTRICT_USER_TASKS");

		// Only non-admins in strict mode are limited by owner: rows owned by the current user or
		// the system user.
		if (!isAdmin && isStrictMode) {
			crit = (new Criteria(Column.getColumn("UserToDeployTemplateRel",
			"DC_USER_ID"), ApiFactoryProvider.getAuthUtilAccessAPI()
					.getUserID(), QueryConstants.EQUAL));

		   if(sysUserID != null) {
			crit = crit.or(new Criteria(Column.getColumn("UserToDeployTemplateRel",
			"DC_USER_ID"), sysUserID, QueryConstants.EQUAL));
		   }
		}
		// With a null customer id, neither the customer filter nor the alive filter is applied, so
		// templates not alive can also be returned.
		if (custId != null) {
			
			if ( crit != null) {
				// The customer and alive conditions are chained onto the ownership condition built
				// above.
				crit = crit.and(new Criteria(Column.getColumn(
						"UserToDeployTemplateRel", "CUSTOMER_ID"), custId,
						QueryConstants.EQUAL)) ;
				crit = crit.and(new Criteria(Column.getColumn(
						"UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"), Boolean.TRUE,
						QueryConstants.EQUAL));
			} else {
				// Without an ownership condition, the customer and alive conditions alone form the
				// filter.
				crit = new Criteria(Column.getColumn(
						"UserToDeployTemplateRel", "CUSTOMER_ID"), custId,
						QueryConstants.EQUAL);
				crit = crit.and(new Criteria(Column.getColumn(
						"UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"), Boolean.TRUE,
						QueryConstants.EQUAL));
			}
		}
		// When there is neither a role restriction nor a customer id, no criteria are set and
		// every joined row is fetched.
		if(crit != null)
		{
		selectQuery.setCriteria(crit);
		} 
		selectQuery.addSelectColumn(new Column("DeploymentTemplates", "*"));
		// Selecting both tables keeps the relation rows in the result, which getTemplatesList
		// reads for USER_ID.
		selectQuery.addSelectColumn(new Column("UserToDeployTemplateRel", "*"));
		Column nameCol = Column.getColumn("DeploymentTemplates",
				"TEMPLATE_NAME");
		// Sorts rows ascending by template name, which fixes the order of the list built from
		// them.
		SortColumn sortCol = new SortColumn(nameCol, true);
		selectQuery.addSortColumn(sortCol);
		
		deeploymentTemplateDO = persistence.get(selectQuery);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, e.getMessage());
		}
		
		logger.log(Level.INFO, "Exit getDepTemplateDOForCust....");
		return deeploymentTemplateDO;
	}
	
}
