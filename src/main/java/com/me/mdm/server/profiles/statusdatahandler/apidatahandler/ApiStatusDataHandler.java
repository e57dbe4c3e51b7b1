/*
 * Computes per-customer profile counts for the status API, with a subclass for each group of
 * profile type codes. getInstance maps a type code to a new handler. getProfileStatus builds one
 * aggregate query over Profile joined to ProfileToCustomerRel, filters it by the subclass's type
 * list and the customer, and adds a trash-count column and a total-count column. It then hands off
 * to setProfileStatus, which runs the query and copies the single result row into a model. The
 * steps share state through instance fields, so getSelectQuery must run before setCriteria, and
 * both must run before setProfileStatus.
 */
package com.me.mdm.server.profiles.statusdatahandler.apidatahandler;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.profiles.api.model.ProfileStatusModel;
import com.me.mdm.server.tracker.MDMTrackerUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ApiStatusDataHandler {

	/**
	 * Holds the handler most recently returned. Each call overwrites it with a fresh instance.
	 */
	private static ApiStatusDataHandler  apiStatusDataHandler = null;
    protected static Logger logger = Logger.getLogger("MDMConfigLogger");
    /**
     * Written by getSelectQuery. It stays null until that method runs, and setProfileStatus
     * rejects the null case.
     */
    protected SelectQuery selectQuery = null;
    protected int trashCount = 0;
    protected int count = 0;
    protected static final String PROFILE_TRASH_COUNT = "PROFILE_TRASH_COUNT";
    protected static final String PROFILE_COUNT = "PROFILE_COUNT";


    /**
     * Codes 1 and 10 share one handler, and codes 3 and 7 share another. Any other code, such as
     * 6, throws COM0008 with the code. A null argument fails when the switch unboxes it.
     */
    public static synchronized ApiStatusDataHandler getInstance(Integer profileType) {

        switch (profileType) {
            case 1:
            case 10:
            	apiStatusDataHandler =  new ApiProfileStatusDataHandler();
            	break;
            case 2:
            	apiStatusDataHandler =  new ApiAppDataHandler();
            	break;
            case 3:
            case 7:
            	apiStatusDataHandler =  new ApiOSUpdateProfileDataHandler();
            	break;
            case 4:
            	apiStatusDataHandler =  new ApiAppBlacklistProfileDataHandler();
            	break;
            case 5:
            	apiStatusDataHandler =  new ApiCompliancePolicyDataHandler();
            	break;
            case 8:
            	apiStatusDataHandler =  new ApiTelecomExpenseDataHandler();
            	break;
            case 9:
            	apiStatusDataHandler =  new ApiAnnouncementDataHandler();
            	break;
            default:
                throw new APIHTTPException("COM0008", profileType);
        }
        return apiStatusDataHandler;
    }


    public ProfileStatusModel getProfileStatus(ProfileStatusModel profileStatusModel) {
        try {
            // Replaces selectQuery with a new query, which setCriteria and the column additions
            // below then modify.
            getSelectQuery(profileStatusModel);            
            setCriteria(profileStatusModel);
            MDMTrackerUtil trackerUtil = new MDMTrackerUtil();
            // The case expression gives 1 for trashed rows. The column added under
            // PROFILE_TRASH_COUNT is the alias that setProfileStatus reads back.
            Criteria trashCriteria = new Criteria(Column.getColumn("Profile","IS_MOVED_TO_TRASH"),true,QueryConstants.EQUAL);
            CaseExpression profileCount = new CaseExpression(PROFILE_TRASH_COUNT);
            profileCount.addWhen(trashCriteria, 1);
            selectQuery.addSelectColumn(trackerUtil.getCountCaseExpressionColumn(profileCount, 4,PROFILE_TRASH_COUNT));
            // Counts every matching PROFILE_ID, trashed or not. For example, three matching
            // profiles with one in trash give PROFILE_COUNT 3.
            Column total = new Column("Profile", "PROFILE_ID");
            Column funcColumn = total.count();
            funcColumn.setColumnAlias(PROFILE_COUNT);
            selectQuery.addSelectColumn(funcColumn);
       } catch (Exception e) {
    	    logger.log(Level.SEVERE, "Exception while getting profileType values of profile",e);
            throw new APIHTTPException("COM0004");
        }
        // Dispatches to the subclass override, which can add its own fields to the result.
        return setProfileStatus(profileStatusModel);
    }


    protected SelectQuery getSelectQuery(ProfileStatusModel profileStatusModel) {
    	selectQuery = new SelectQueryImpl(new Table("Profile"));
    	selectQuery.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[] { "PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
    	return selectQuery;
    }

    protected SelectQuery setCriteria(ProfileStatusModel profileStatusModel) {
    	// Converts the subclass's type list to an array for the IN match and joins it by AND to
    	// the customer match. This replaces any criteria already set on the query.
    	Criteria profileTypeCriteria = new Criteria(Column.getColumn("Profile","PROFILE_TYPE"),getProfileType().toArray(),QueryConstants.IN);
        Criteria customerCriteria =  new Criteria(Column.getColumn("ProfileToCustomerRel","CUSTOMER_ID"),profileStatusModel.getCustomerId(),QueryConstants.EQUAL);
        selectQuery.setCriteria(profileTypeCriteria.and(customerCriteria));
        return selectQuery;
    }

    protected abstract List<Integer> getProfileType();

    protected ProfileStatusModel setProfileStatus(ProfileStatusModel profileStatusModel){

        ProfileStatusModel result = new ProfileStatusModel();
        try {
        	// Guards against this method running before getSelectQuery. The exception thrown here
        	// is caught below and rethrown with the same code.
        	if(selectQuery == null) {
        		throw new APIHTTPException("COM0004");
        	} else {
                DMDataSetWrapper ds = DMDataSetWrapper.executeQuery(selectQuery);
                // The query has no grouping, so only one row is read. If no row comes back, the
                // count fields keep the values they already held, which are 0 on a new instance.
                if(ds.next()) {
                    trashCount = (Integer) ds.getValue(PROFILE_TRASH_COUNT);
                    count = (Integer) ds.getValue(PROFILE_COUNT);
                }
                result.setProfileCount(count);
                result.setTrashProfileCount(trashCount);
        	}
        } catch (Exception e) {
        	logger.log(Level.SEVERE, "Exception while getting profileType values of profile Table",e);
            throw new APIHTTPException("COM0004");
        }
        return result;
    }


}
