/*
 * Builds and filters the query for the declined-items tables in this view: declined applications,
 * declined families, declined patches, plus the select and selected application lists and a
 * default patch list. getSelectQuery takes the base query and, for the declined applications table
 * only, left joins a derived table of decline details. setCriteria then adds customer-scoped join
 * conditions, branch criteria chosen by the view's unique id, and request-parameter filters. It
 * then turns on distinct and logs the SQL. Errors while building are logged and swallowed, and the
 * base setCriteria always runs afterwards.
 */
package com.me.uems.patch_mgmt.decline_patch.webclient;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.adventnet.sym.webclient.patch.ApplicablePatchesTRAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DeclinePatchTRAction extends DCViewRetrieverAction {

    private static String className = DeclinePatchTRAction.class.getName();
    /**
     * Shared logger used for general failures in setCriteria, while the class logger below records
     * the generated SQL and the finish message.
     */
    private static final Logger PM_LOGGER = Logger.getLogger("PatchManagementLogger");
    private static Logger out = Logger.getLogger(className);
    
    @Override
    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception
    {
	// The base query is built first so every other view id gets it back unchanged, and the
	// declined-apps join is appended to it.
	SelectQuery query = super.getSelectQuery(customViewId, viewCtx);
        // getUniqueId is dereferenced directly, so a view context without a unique id throws
        // NullPointerException here.
        if(viewCtx.getUniqueId().equals("declineAppsViewTable"))
        {
            // Inner query over declined application rows; both joins are left joins so a decline
            // whose user or description row is missing still appears, with nulls in those columns.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCDeclinedApplications"));
            Join subQueryJoin = new Join("DCDeclinedApplications", "AaaUser", new String[] { "USER_ID" },
                    new String[] { "USER_ID" }, Join.LEFT_JOIN);
            Join desmsgTableJoin = new Join("DCDeclinedApplications", "DCDeclinedDescriptions", new String[] { "DESCRIPTION_ID" },
                    new String[] { "DESCRIPTION_ID" }, Join.LEFT_JOIN);
            selectQuery.addJoin(subQueryJoin);
            selectQuery.addJoin(desmsgTableJoin);
            selectQuery.addSelectColumn(Column.getColumn("DCDeclinedApplications", "PRODUCT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DCDeclinedApplications", "CUSTOMER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DCDeclinedApplications", "UPDATED_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("DCDeclinedApplications", "USER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DCDeclinedApplications", "GROUP_RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DCDeclinedDescriptions", "DESCRIPTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DCDeclinedDescriptions", "DESCRIPTION_MSG"));
            // Given its own alias so the derived table does not expose two columns both named
            // USER_ID, one from each joined table.
            Column userColumn = new Column("AaaUser", "USER_ID");
            userColumn.setColumnAlias("AAAUser.userID");
            selectQuery.addSelectColumn(userColumn);
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME")); 
            // The derived table takes the alias DCDeclinedApplications, so setCriteria, which
            // finds joins by that referenced alias, locates this join and replaces its condition
            // with a customer-scoped one.
            DerivedTable derivedTable = new DerivedTable("DCDeclinedApplications", selectQuery);
            // Left join from Product means products with no decline still come back with null
            // decline columns; the PRODUCT_ID not-null criterion set for this view in setCriteria
            // removes them.
            Join derivedTableJoin = new Join(Table.getTable("Product"), derivedTable, new String[]{"PRODUCTID"}, new String[]{"PRODUCT_ID"}, Join.LEFT_JOIN);
            query.addJoin(derivedTableJoin);
            // The second argument places each column at a fixed position, 7 through 15, and each
            // alias is written in Table.COLUMN form.
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "PRODUCT_ID", "DCDeclinedApplications.PRODUCT_ID"),7);
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "CUSTOMER_ID", "DCDeclinedApplications.CUSTOMER_ID"),8);
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "UPDATED_TIME", "DCDeclinedApplications.UPDATED_TIME"),9);
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "USER_ID", "DCDeclinedApplications.USER_ID"),10);
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "GROUP_RESOURCE_ID", "DCDeclinedApplications.GROUP_RESOURCE_ID"),11);
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "USER_ID", "AaaUser.USER_ID"),12);
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "FIRST_NAME", "AaaUser.FIRST_NAME"),13);
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "DESCRIPTION_ID", "DCDeclinedDescriptions.DESCRIPTION_ID"),14);
            query.addSelectColumn(Column.getColumn(derivedTable.getTableName(), "DESCRIPTION_MSG", "DCDeclinedDescriptions.DESCRIPTION_MSG"),15);
        }
        return query;
    }
    
    /**
     * Combines the join rewrites, one branch chosen by view id, and the optional request filters
     * into one criteria, then sets it on the query; each branch assumes the tables it names are
     * already joined in the incoming query.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            HttpServletRequest request = viewCtx.getRequest();
            String uniqueID =viewCtx.getUniqueId();
            Criteria criteria = null;
            // Customer id scopes the join conditions and resource filter, and the login id with
            // the all-computers check decides whether results are limited to the user's mapped
            // groups.
            Long custId = CustomerInfoUtil.getInstance().getCustomerId();
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
            // With no customer id the joins keep whatever conditions they already had, so no
            // customer scoping is applied.
            if(custId != null) {
    		// For each of the three recognised referenced aliases, the join condition becomes key
    		// match AND that table's CUSTOMER_ID equals custId, so another customer's rows do not
    		// match the join.
    		Iterator it = selectQuery.getJoins().iterator();
    		while(it.hasNext()) {
    			Join join = (Join)it.next();
    			// A join with a null referenced alias would throw here; the outer catch logs it,
    			// and the criteria set below are skipped.
    			String table = join.getReferencedTableAlias();
    			if(table.equalsIgnoreCase("DCDeclinedFamily")) {
    				Criteria patchCrit = new Criteria(Column.getColumn("Family","FAMILYID"),Column.getColumn("DCDeclinedFamily", "FAMILY_ID"),QueryConstants.EQUAL);
    				Criteria custCrit = new Criteria(Column.getColumn("DCDeclinedFamily", "CUSTOMER_ID"),custId,QueryConstants.EQUAL);
    				join.setCriteria(patchCrit.and(custCrit));
    			}
                            if(table.equalsIgnoreCase("DCDeclinedApplications")){
                                Criteria patchCrit = new Criteria(Column.getColumn("Product","PRODUCTID"),Column.getColumn("DCDeclinedApplications", "PRODUCT_ID"),QueryConstants.EQUAL);
    				Criteria custCrit = new Criteria(Column.getColumn("DCDeclinedApplications", "CUSTOMER_ID"),custId,QueryConstants.EQUAL);
    				join.setCriteria(patchCrit.and(custCrit));
                            }
    			if(table.equalsIgnoreCase("CustomerPatchStatus")){
    				Criteria patchCrit = new Criteria(Column.getColumn("Patch","PATCHID"),Column.getColumn("CustomerPatchStatus", "PATCH_ID"),QueryConstants.EQUAL);
    				Criteria custCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"),custId,QueryConstants.EQUAL);
    				join.setCriteria(patchCrit.and(custCrit));
    			}
    		}
    	    }
            
            // An absent value or "-1" means no group restriction; any other value is compared to
            // GROUP_RESOURCE_ID of the branch's declined table.
            String groupResourceId = request.getParameter("groupResourceId");
            
            String initByScheduleReport = String.valueOf(request.getParameter("reportInitByScheduledReport"));
            String isScheduledReport = String.valueOf(request.getParameter("isScheduledReport"));
            
            // Each declined branch starts by requiring its declined table's key to differ from
            // null, so only declined items are listed.
            if("declineFamilyViewTable".equals(uniqueID)){
                criteria = new Criteria(Column.getColumn("DCDeclinedFamily", "FAMILY_ID"), null, QueryConstants.NOT_EQUAL);
                if(groupResourceId != null && !groupResourceId.equalsIgnoreCase("-1")) {
                    criteria = criteria.and(new Criteria(Column.getColumn("DCDeclinedFamily", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL));
                }
                // Users who do not manage all computers get an inner join to their group mappings,
                // so only declines on groups mapped to this login survive.
                if(!isAllManagedUser){
                    Join userJoin = new Join("DCDeclinedFamily","UserCustomGroupMapping",new String[]{"GROUP_RESOURCE_ID"},new String[]{"GROUP_RESOURCE_ID"},Join.INNER_JOIN);
                    selectQuery.addJoin(userJoin);
                    Criteria userCrit = new Criteria(Column.getColumn("UserCustomGroupMapping","LOGIN_ID"),loginID,QueryConstants.EQUAL);
                    if(criteria != null){
                        criteria = criteria.and(userCrit);
                    }
                    else{
                        criteria = userCrit;
                    }
                }
                // Inner joins drop products that have no DCSupportedApplications row before the
                // product criteria helper is applied.
                Join dcSupJoin = new Join("ProductDetails","DCSupportedApplications",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.INNER_JOIN);
                Join dcSupJoin1 = new Join("ProductDetails","Product",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.INNER_JOIN);
                selectQuery.addJoin(dcSupJoin);
                selectQuery.addJoin(dcSupJoin1);
                criteria = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForProduct(criteria);
            }else if("declineAppsViewTable".equals(uniqueID)){
                criteria = new Criteria(Column.getColumn("DCDeclinedApplications", "PRODUCT_ID"), null, QueryConstants.NOT_EQUAL);
                if(groupResourceId != null && !groupResourceId.equalsIgnoreCase("-1")) {
                    criteria = criteria.and(new Criteria(Column.getColumn("DCDeclinedApplications", "GROUP_RESOURCE_ID"),groupResourceId, QueryConstants.EQUAL));
                }
                if(!isAllManagedUser){
                    Join userJoin = new Join("DCDeclinedApplications","UserCustomGroupMapping",new String[]{"GROUP_RESOURCE_ID"},new String[]{"GROUP_RESOURCE_ID"},Join.INNER_JOIN);
                    selectQuery.addJoin(userJoin);
                    Criteria userCrit = new Criteria(Column.getColumn("UserCustomGroupMapping","LOGIN_ID"),loginID,QueryConstants.EQUAL);
                    if(criteria != null){
                        criteria = criteria.and(userCrit);
                    }
                    else{
                        criteria = userCrit;
                    }
                }
                // Only applicationType "1" adds the resource joins; the inner joins keep only
                // products linked to a resource, and that resource must belong to the current
                // customer.
                String applicationType =  request.getParameter("applicationType");
                if(applicationType!=null && applicationType.equalsIgnoreCase("1")) {
                     Join resMsJoin = new Join("Product","ResourceToMSSoftware",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.INNER_JOIN);
                     Join resJoin = new Join("ResourceToMSSoftware","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
                     selectQuery.addJoin(resMsJoin);
                     selectQuery.addJoin(resJoin);
                     criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), custId, QueryConstants.EQUAL));
                }
            }
            else if("declinePatchesViewTable".equals(uniqueID)){
                // Declined patches are further limited by location TYPE 0, LANGUAGEID 0 or 1,
                // AFFECTEDSTATUS 1 and a patch type status among the supported types.
                criteria = new Criteria(Column.getColumn("DeclinedPatches", "PATCH_ID"), null, QueryConstants.NOT_EQUAL);
                criteria = criteria.and(Column.getColumn("PMPatchLocation", "TYPE"), Integer.valueOf(0), QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("PMPatchLocation", "LANGUAGEID"), new Integer[]{Integer.valueOf(0),Integer.valueOf(1)},QueryConstants.IN);
                criteria = criteria.and(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), Integer.valueOf(1), QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN);
                if(groupResourceId != null && !groupResourceId.equalsIgnoreCase("-1")) {
                    criteria = criteria.and(new Criteria(Column.getColumn("DeclinedPatches", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL));
                }
                if(!isAllManagedUser){
                    Join userJoin = new Join("DeclinedPatches","UserCustomGroupMapping",new String[]{"GROUP_RESOURCE_ID"},new String[]{"GROUP_RESOURCE_ID"},Join.INNER_JOIN);
                    selectQuery.addJoin(userJoin);
                    Criteria userCrit = new Criteria(Column.getColumn("UserCustomGroupMapping","LOGIN_ID"),loginID,QueryConstants.EQUAL);
                    if(criteria != null){
                        criteria = criteria.and(userCrit);
                    }
                    else{
                        criteria = userCrit;
                    }
                }
            }
            else if("selectAppsView".equals(uniqueID) || "selectedAppsView".equals(uniqueID)){
                    Join dcSupJoin = new Join("ProductDetails","DCSupportedApplications",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.INNER_JOIN);
                    selectQuery.addJoin(dcSupJoin);
                    criteria = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForProduct(criteria);
            }
            else {
                // Each and() wraps everything built so far, giving (PATCH_ID compared to null OR
                // STATUS_ID 211) AND AFFECTEDSTATUS 1 AND TYPE 0 AND LANGUAGEID in {0, 1}.
                criteria = new Criteria(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), null, QueryConstants.EQUAL);
                criteria = criteria.or(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), Integer.valueOf(211), QueryConstants.EQUAL));
                criteria = criteria.and(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), Integer.valueOf(1), QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("PMPatchLocation", "TYPE"), Integer.valueOf(0), QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("PMPatchLocation", "LANGUAGEID"), new Integer[]{Integer.valueOf(0),Integer.valueOf(1)},QueryConstants.IN);
            }
            
            // The "platform" parameter is read only when "platFormId" is absent; an empty value or
            // "-1" adds no platform filter.
            String platFormId = request.getParameter("platFormId");
            if(platFormId == null)
    	    	platFormId = request.getParameter("platform");
    	    if(platFormId != null && !platFormId.equals("") && !platFormId.equals("-1")){
                Column platformColumn = Column.getColumn("Platform", "PLATFORM_ID");
                Criteria platformCrit = new Criteria(platformColumn, platFormId, QueryConstants.EQUAL);
                criteria = criteria.and(platformCrit);
            }
            // Excludes a single platform id; unlike the filter above, "-1" is not treated as a
            // skip value.
            String platFormIdNotIn =  request.getParameter("platFormIdNotIn");
    	    if(platFormIdNotIn != null && !platFormIdNotIn.equals("")){
                Column platformColumn = Column.getColumn("Platform", "PLATFORM_ID");
                Criteria platformCrit = new Criteria(platformColumn, platFormIdNotIn, QueryConstants.NOT_EQUAL);
                criteria = criteria.and(platformCrit);
            }
    	    
    	    String platformList = request.getParameter("platformList");
    	    if(platformList != null && !platformList.equals("")){
                	// Split on commas without trimming, so "1,3" yields IN {"1","3"}, and a space
                	// after a comma stays part of the value.
                	String[] platforms = platformList.split(",");
                	criteria = criteria.and(new Criteria(Column.getColumn("Platform","PLATFORM_ID"),platforms,QueryConstants.IN));
            }

            // Filters on PatchApplicableDetails, so it relies on that table being present in the
            // query for the current view.
            String productId = request.getParameter("productId");
            if(productId != null && !productId.equals("") && !productId.equals("-1")){
                Criteria productIDCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "PRODUCTID"), productId, QueryConstants.EQUAL);
                criteria = criteria.and(productIDCrit);
            }

            String familyId = request.getParameter("family");
            if(familyId != null &&  !familyId.equals("-1") && !familyId.isEmpty()){
            	Criteria familyCriteria = new Criteria(Column.getColumn("Family", "FAMILYID"), familyId, QueryConstants.EQUAL);
            	criteria = criteria.and(familyCriteria);
            }
            // Only selectedAppsView limits products to the comma-separated selectedValues; an
            // absent or empty value still adds the IN filter, with an empty array.
            if(viewCtx.getUniqueId().equals("selectedAppsView")){ 
                String selectedProducts = request.getParameter("selectedValues");
                String[] products;
                if (selectedProducts != null && !selectedProducts.isEmpty()){
                    products = selectedProducts.split(",");
                }
                else{
                    products = new String[0];
                }
                if(criteria == null){
                    criteria = new Criteria(Column.getColumn("Product", "PRODUCTID"), products,QueryConstants.IN);
                }
                else{
                    criteria = criteria.and(new Criteria(Column.getColumn("Product", "PRODUCTID"), products,QueryConstants.IN));
                }
            }
            
            selectQuery.setCriteria(criteria);
            // Distinct collapses repeated rows that the added one-to-many joins, such as group
            // mappings or resources, can produce.
            selectQuery.setDistinct(true);

            // The SQL is rendered only for the log line; a failure to render it lands in the
            // QueryConstructionException handler.
            String  sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.INFO, "Query  testing  ----- " + sQuery);
        } catch (QueryConstructionException ex) {
            // Both handlers log and continue, so the query keeps whatever criteria were set before
            // the failure.
            Logger.getLogger(ApplicablePatchesTRAction.class.getName()).log(Level.SEVERE, null, ex);
        }catch (Exception ee) {
            PM_LOGGER.log(Level.SEVERE, "Exception occurred while setting criteria",ee);
        }
        // Sits outside the try, so the base criteria step runs even when building the criteria
        // above failed.
        super.setCriteria(selectQuery, viewCtx);
        out.log(Level.FINE,"Finished ApplicablePatchesTRAction.setCriteria()");
    }
}
