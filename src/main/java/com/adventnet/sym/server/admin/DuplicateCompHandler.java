/*
 * Finds and deletes duplicate computer resources for each customer, then resets the inactive flag
 * on computer resources and deletes those that have stayed inactive past a cutoff.
 * removeDuplicateComputer drives the run. For each customer it calls the delete methods, and each
 * one builds SQL with one of the get...QuerySQL builders and collects the first-column
 * RESOURCE_IDs. It then logs the matching Resource rows, passes the list through updateDsEntries
 * and hands the result to ResourceDataPopulator.deleteComputer. The three closing steps act on all
 * customers at once and run only after every customer's duplicate pass, with deletion last.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.start.util.DateTime;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used as one lazily created shared instance through getInstance; apart from the logger and the
 * fixed inactivity limit it keeps no state between runs.
 */
public class DuplicateCompHandler {

    /**
	 *  specifies the max days computer could be  in-active  state
	 */
	int maxInactiveDays = 60 ;
    /**
     * Every step logs to this named logger, including the per-row listings from logDetails and the
     * before and after id lists from updateDsEntries.
     */
    Logger dupComRemoveLogger = Logger.getLogger("DupCompRemoveLogger");
     /**
      * Created on the first getInstance call and returned unchanged on later calls.
      */
     private static DuplicateCompHandler dupComp = null;

 public static DuplicateCompHandler getInstance() {
        if (dupComp == null) {
            dupComp = new DuplicateCompHandler();
        }
        return dupComp;
    }

    /**
     * Runs one full cleanup pass. The per-customer delete methods catch and log their own
     * exceptions, so one customer's failure does not stop the loop. An exception from the three
     * closing steps propagates to the caller.
     */
    public void removeDuplicateComputer() throws Exception {


        // Customer ids come from CustomerInfoUtil with argument 0, and the loop handles each id on
        // its own.
        Long[] customerIds = CustomerInfoUtil.getInstance().getCxIdsWithMspFilter(0);

        for (Long customerId : customerIds) {
            //check for agent uid enabled only if agent uid is enabled handle delete dup in managed comp based on the uid
            if (SoMADUtil.getInstance().uniqueIdEnabledForOS(customerId)) {
                // agent uid is enabled only for certain OS platforms, so select duplicate computers with a platform-wise filter
                deleteDupInManagedComp(customerId, true);
                // The second call builds the same query with the flag false, which drops
                // UNIQUE_VALUE from the grouping and applies the other platform operator to the
                // same OS list.
                deleteDupInManagedComp(customerId, false);
            } else {
                // Without OS-based unique IDs this variant asks getUniqueIDStatus itself whether
                // UNIQUE_VALUE joins the grouping.
                deleteDupInManagedComp(customerId);
            }
            // These two passes select only resources without a ManagedComputer row, unlike the
            // managed-computer passes above.
            deleteDupOnlyInResource(customerId);
            deleteDupInResAndManagedComp(customerId);
        }
        // Flag updates run once for all customers, after the loop. markcomputeractive and
        // markcomputerInactive select disjoint sets because one requires IS_INACTIVE TRUE and the
        // other FALSE.
        markcomputeractive();
        markcomputerInactive();
        // Deletion runs last, so IS_INACTIVE values just written by markcomputerInactive already
        // count toward the age cutoff in the same pass.
        deleteInactiveComp();

    }

    /**
     * Used when OS-based unique IDs are off. It opens its own RelationalAPI connection, reads the
     * ids from getSOMManagedCompDulpicationViewQuerySQL, logs them, filters them through
     * updateDsEntries and deletes them. Any exception is logged and swallowed, so
     * removeDuplicateComputer moves on to the next pass.
     */
    private void deleteDupInManagedComp(Long customerId) {

        RelationalAPI relApi = null ;
        Connection conn = null ;
        DataSet ds = null ;
        try {
            String swQuery = getSOMManagedCompDulpicationViewQuerySQL(customerId);
        
            relApi = RelationalAPI.getInstance();
            conn = relApi.getConnection();
            // The SQL string runs directly on this connection; the finally block releases the
            // connection and data set whether or not deletion succeeded.
            ds = relApi.executeQuery(swQuery, conn);
            List<Long>  resIdList = new ArrayList<Long>();
            while (ds.next()) {
                // Column 1 is Resource.RESOURCE_ID, the only column the builder selects.
                Long resId = ds.getLong(1);
                resIdList.add(resId);
            }           
            Criteria resId = new Criteria(new Column("Resource", "RESOURCE_ID"), resIdList.toArray(), QueryConstants.IN);
            // The Resource rows are fetched only so that logDetails can print the id, name and
            // domain of each candidate.
            DataObject DO = SyMUtil.getPersistence().get("Resource", resId);
                
             logDetails(DO ,"Duplicate computer in Managed Computer");
             // The list is logged before this call, so the deletion set can differ from what was
             // logged: updateDsEntries takes out ids that have a DisServerDetails row and may add
             // other computers with the same name.
             resIdList  =  updateDsEntries(resIdList);
            ResourceDataPopulator.deleteComputer(resIdList.toArray());
            
        }  catch (Exception e) {
            dupComRemoveLogger.log(Level.SEVERE, " Exception in deleteDupInManagedComp ", e);
        } finally {
			// A SQLException raised while closing is logged here, not rethrown.
			try {
                if( conn != null ) {
                    conn.close();
                }
                if( ds != null ) {
                    ds.close() ;
                }
            } catch (SQLException e) {
				dupComRemoveLogger.log(Level.SEVERE, "Exception occured while closing result set", e);
			}	
        }

    }

    /**
     * Deletes duplicate managed computers of the customer, limited to the OS platforms
     * that have unique ID enabled (or to the ones that don't).
     */

    private void deleteDupInManagedComp(Long customerId, boolean forOSBasedUniqueIDEnabled) {

        try {        
            // The flag chooses both the platform test and whether UNIQUE_VALUE is grouped on; see
            // the two-argument query builder.
            String query = getSOMManagedCompDulpicationViewQuerySQL(customerId, forOSBasedUniqueIDEnabled);
            // DMDataSetWrapper runs the query itself, so unlike the one-argument variant no
            // Connection is opened or closed here.
            DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
            List<Long> resIdList = new ArrayList<Long>();
            while (dataSet.next()) {
                // getValue returns Object; column 1 is RESOURCE_ID and is cast directly to Long.
                Long resId
                        = (Long) dataSet.getValue(1);
                resIdList.add(resId);
            }
            Criteria resId = new Criteria(new Column("Resource", "RESOURCE_ID"), resIdList.toArray(), QueryConstants.IN);
            DataObject DO = SyMUtil.getPersistence().get("Resource", resId);

            logDetails(DO, "Duplicate computer in Managed Computer");
            resIdList = updateDsEntries(resIdList);
            ResourceDataPopulator.deleteComputer(resIdList.toArray());

        } catch (Exception e) {
            // Both flag values log under the same message, so the log does not show which call
            // failed.
            dupComRemoveLogger.log(Level.SEVERE, " Exception in deleteDupInManagedComp ", e);
        }
    }


    /**
     * Handles unmanaged computer resources that duplicate each other, using
     * getSOMResDuplicationViewQuerySQL. It follows the same connect, collect, log, filter and
     * delete steps as deleteDupInManagedComp.
     */
    private void deleteDupOnlyInResource(Long customerId) {
        RelationalAPI relApi = null ;
        Connection conn = null ;
        DataSet ds = null ;
        try {
            String swQuery = getSOMResDuplicationViewQuerySQL(customerId);

            relApi = RelationalAPI.getInstance();
            conn = relApi.getConnection();
            ds = relApi.executeQuery(swQuery, conn);
            List<Long>  resIdList = new ArrayList<Long>();
            while (ds.next()) {
                Long resId = ds.getLong(1);
                resIdList.add(resId);
            }
            Criteria resId = new Criteria(new Column("Resource", "RESOURCE_ID"), resIdList.toArray(), QueryConstants.IN);
            DataObject DO = SyMUtil.getPersistence().get("Resource", resId);

             // The header names this pass, so its rows can be told apart from the managed-computer
             // pass in the shared logger.
             logDetails(DO ,"Duplicate computer in Resource Computer");
            resIdList  =  updateDsEntries(resIdList);
            ResourceDataPopulator.deleteComputer(resIdList.toArray());
            
        }  catch (Exception e) {
            dupComRemoveLogger.log(Level.SEVERE, " Exception in deleteDupInManagedComp ", e);
        } finally {
			try {
                if( conn != null ) {
                    conn.close();
                }
                if( ds != null ) {
                    ds.close() ;
                }
            } catch (SQLException e) {
				dupComRemoveLogger.log(Level.SEVERE, "Exception occured while closing result set", e);
			}	
        }

    }

    /**
     * Deletes unmanaged computer resources whose name matches a group from
     * getSOMResManagedCompDuplicationViewQuerySQL, handled the same way as the other passes.
     */
    private void deleteDupInResAndManagedComp(Long customerId) {
        RelationalAPI relApi = null ;
        Connection conn = null ;
        DataSet ds = null ;
        try {
            String swQuery = getSOMResManagedCompDuplicationViewQuerySQL(customerId);

            relApi = RelationalAPI.getInstance();
            conn = relApi.getConnection();
            ds = relApi.executeQuery(swQuery, conn);
            List<Long>  resIdList = new ArrayList<Long>();
            while (ds.next()) {
                Long resId = ds.getLong(1);
                resIdList.add(resId);
            }
            // A resource can appear once for each matching group in the query result, so this list
            // may carry repeated ids into the IN criteria and the delete call.
            Criteria resId = new Criteria(new Column("Resource", "RESOURCE_ID"), resIdList.toArray(), QueryConstants.IN);
            DataObject DO = SyMUtil.getPersistence().get("Resource", resId);
            logDetails(DO ,"Duplicate computer in Resource and Managedcomputer");
             resIdList  =  updateDsEntries(resIdList);
            ResourceDataPopulator.deleteComputer(resIdList.toArray());
            
        } catch (Exception e) {
            dupComRemoveLogger.log(Level.SEVERE, " Exception in deleteDupInManagedComp ", e);
        } finally {
			try {
                if( conn != null ) {
                    conn.close();
                }
                if( ds != null ) {
                    ds.close() ;
                }
            } catch (SQLException e) {
				dupComRemoveLogger.log(Level.SEVERE, "Exception occured while closing result set", e);
			}	
        }

    }

    /**
     * Reworks a candidate list around resources that have a DisServerDetails row. Each such
     * candidate is taken off the list. Then other computer resources of the same customer with the
     * same NAME and DOMAIN_NETBIOS_NAME are checked, and some of them are added instead. The list
     * passed in is changed in place and also returned. Any exception stops the work and is logged
     * at INFO, and the list comes back as far as it got, with earlier removals and id moves still
     * applied.
     */
    private List<Long> updateDsEntries(List<Long> resIdList){
        try{
            dupComRemoveLogger.log(Level.INFO, "to be deleted Ids {0}",resIdList);
            SelectQuery dsSelectQuery = new SelectQueryImpl(Table.getTable("DisServerDetails"));
            // The inner join means only candidates that have a DisServerDetails row come back,
            // together with their Resource columns.
            Join resJoin = new Join("DisServerDetails", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            dsSelectQuery.addJoin(resJoin);
            dsSelectQuery.addSelectColumn(Column.getColumn("DisServerDetails", "RESOURCE_ID"));
            dsSelectQuery.addSelectColumn(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"));
            dsSelectQuery.addSelectColumn(Column.getColumn("Resource", "*"));
            Criteria dsIdCriteria = new Criteria(Column.getColumn("DisServerDetails", "RESOURCE_ID"), resIdList.toArray(), QueryConstants.IN);
            dsSelectQuery.setCriteria(dsIdCriteria);
           dupComRemoveLogger.log(Level.FINE, "SQL Query for getting  ds id in duplicate {0}", RelationalAPI.getInstance().getSelectSQL(dsSelectQuery));

            DataObject dataObject = SyMUtil.getPersistence().get(dsSelectQuery);
            List<Long> dsIdList  = new ArrayList<Long>();
            // If none of the candidates has a DisServerDetails row, the list is left as it was.
            if (dataObject != null && !dataObject.isEmpty()) {
                 Iterator itr = dataObject.getRows("Resource");
                 while(itr.hasNext()){
                    Row resource = (Row) itr.next();
                    Long remID = (Long)resource.get("RESOURCE_ID");
                    // remID is a Long, so List.remove(Object) is chosen and the id value is
                    // removed rather than an index; only its first occurrence goes.
                    resIdList.remove(remID);
                }
                Iterator dsIterator = dataObject.getRows("Resource");
                while(dsIterator.hasNext()){
                    Row resource = (Row) dsIterator.next();
                    String name = (String)resource.get("NAME");
                    String netbiosName = (String)resource.get("DOMAIN_NETBIOS_NAME");
                    Long customerId = (Long)resource.get("CUSTOMER_ID");
                    Long dsId = (Long)resource.get("RESOURCE_ID");
                    // dsIdList grows as each DisServerDetails resource is handled, so the NOT_IN
                    // below excludes this resource and those before it, but not ones still to
                    // come.
                    dsIdList.add(dsId);
                    SelectQuery resSelect = new SelectQueryImpl(Table.getTable("Resource"));
                    resSelect.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                    resSelect.addSelectColumn(Column.getColumn("Resource", "*"));
                     resSelect.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID" , "MANAGEDCOMPUTER_RESOURCE_ID"));
                    // Matches use this resource's own NAME, DOMAIN_NETBIOS_NAME and CUSTOMER_ID
                    // and are restricted to RESOURCE_TYPE 1, like every other query here.
                    Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), name, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
                     criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), netbiosName, QueryConstants.EQUAL, Boolean.FALSE.booleanValue()));
                    criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"),1, QueryConstants.EQUAL));
                    criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                    criteria =criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),dsIdList.toArray(), QueryConstants.NOT_IN));
                    resSelect.setCriteria(criteria);

                    DataObject resDO = SyMUtil.getPersistence().get(resSelect); 
                    List<Long> dupIds = new ArrayList<Long>();
                   // dsManaged records whether the DisServerDetails resource itself has a
                   // ManagedComputer row. It decides below whether a managed match is just queued
                   // or has its managed record moved onto dsId.
                   DataObject dsManagedDO =  SyMUtil.getPersistence().get("ManagedComputer", new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), dsId, QueryConstants.EQUAL));
                   boolean dsManaged = dsManagedDO != null && !dsManagedDO.isEmpty();
                    Iterator iterator = resDO.getRows("Resource");
                    while(iterator.hasNext()){
                        Row resRow = (Row) iterator.next();                        
                        Long resId = (Long) resRow.get("RESOURCE_ID");
                        DataObject dsDO = SyMUtil.getPersistence().get("DisServerDetails", new Criteria(Column.getColumn("DisServerDetails", "RESOURCE_ID"), resId, QueryConstants.EQUAL)); 
                        //dont handle for ds resrouces
                        dupComRemoveLogger.info("dsManaged "+" for resource id : "+resId+" is "+dsManaged); 
                        // Other DisServerDetails resources are never added, so two such resources
                        // that share a name both survive.
                        if(dsDO!= null && !dsDO.isEmpty()){
                            continue;
                        }

                         // When the DisServerDetails resource is managed, every non-DS match is
                         // queued here, before its own managed state is checked.
                         if(dsManaged){
                             dupIds.add(resId);

                        }
                            DataObject managedDO = SyMUtil.getPersistence().get("ManagedComputer", new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resId, QueryConstants.EQUAL));

                            // An unmanaged match is always queued, and continue skips the id move
                            // because there is no managed record to move.
                            if (managedDO == null || managedDO.isEmpty()) {
                                dupComRemoveLogger.info("Since DS " + dsId + " is in duplicate deletion list adding resource id  " + resId + " to duplicates ");
                                dupIds.add(resId);
                                continue;
                            }
                       // Reached only for a managed match while the DisServerDetails resource is
                       // not yet managed. changeManagedComputerId(resId, dsId) moves the record,
                       // the match is queued, and dsManaged becomes true so that later managed
                       // matches are just queued. Example: DS resource 10 is unmanaged and matches
                       // 20 and 30 are both managed. The record of 20 moves to 10 and 20 is
                       // queued; 30 is then queued at the dsManaged check with no move.
                       if(!dsManaged){
                            dupComRemoveLogger.info("Since DS is not managed & there is managed computer for this duplicated computer , modifying resource id from "+resId+" to "+dsId);
                            dupComRemoveLogger.info(" Computer Name :"+name+" Domain Name : "+netbiosName +" Customer Id "+customerId);
                            //modify resource Id for the managed computer with Ds res Id
                            try {
                                SoMHandler.getInstance().changeManagedComputerId(resId, dsId);
                            } catch (Exception e) {
                                // A failed move is logged at INFO, but the match is still queued
                                // and dsManaged is still set.
                                dupComRemoveLogger.log(Level.INFO, "exception while updating DS Id- {0}  as Managed Computer Id- {1} -{2} ", new Object[]{dsId, resId,e});
                            }
                           dupIds.add(resId);
                           dsManaged = true;

                       }

                    }

                    // Queued matches join the list only after all matches of this DisServerDetails
                    // resource are checked. An id can be added twice, once at the dsManaged check
                    // and once as unmanaged.
                    resIdList.addAll(dupIds);
                }

            }
        }catch (Exception ex){
            dupComRemoveLogger.log(Level.INFO,"exception ",ex);
        }
        dupComRemoveLogger.log(Level.INFO,"new to be deleted IDS {0}",resIdList);
        return resIdList;
    }
    
    /**
     * Selects computer resources with IS_INACTIVE TRUE that have a row in ManagedComputer,
     * ADResource or DisServerDetails. The left joins leave the missing side null, and the rows
     * found are passed to updateResourceIsActiveState with FALSE.
     */
    private void markcomputeractive() throws DataAccessException {
        SelectQuery sQuery = new SelectQueryImpl(Table.getTable("Resource"));
        sQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        sQuery.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        sQuery.addJoin(new Join("Resource", "DisServerDetails", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        Criteria cResType = new Criteria(new Column("Resource", "RESOURCE_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL);
        Criteria cResActive = new Criteria(new Column("Resource", "IS_INACTIVE"), Boolean.TRUE, QueryConstants.EQUAL);
        Criteria cMang = new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.NOT_EQUAL);
        Criteria cAdRes = new Criteria(new Column("ADResource", "RESOURCE_ID"), null, QueryConstants.NOT_EQUAL);
        Criteria cDisServerRes = new Criteria(new Column("DisServerDetails", "RESOURCE_ID"), null, QueryConstants.NOT_EQUAL);
        // The three not-null tests are ORed before the AND with type and flag, so a row in any one
        // table is enough.
        sQuery.setCriteria(cResType.and(cMang.or(cAdRes).or(cDisServerRes)).and(cResActive));
        sQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        DataObject Do = SyMUtil.getPersistence().get(sQuery);
        if (Do != null && !Do.isEmpty()) {
            ResourceDataPopulator.updateResourceIsActiveState(Do, Boolean.FALSE);
        }

    }
    
    /**
     * Mirror of markcomputeractive: selects computer resources with IS_INACTIVE FALSE and no row
     * in any of the three tables, and passes them with TRUE.
     */
    private void markcomputerInactive() throws DataAccessException {
        SelectQuery sQuery = new SelectQueryImpl(Table.getTable("Resource"));
        sQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        sQuery.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        sQuery.addJoin(new Join("Resource", "DisServerDetails", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        Criteria cResType = new Criteria(new Column("Resource", "RESOURCE_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL);
        Criteria cResActive = new Criteria(new Column("Resource", "IS_INACTIVE"), Boolean.FALSE, QueryConstants.EQUAL);
        Criteria cMang = new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.EQUAL);
        Criteria cAdRes = new Criteria(new Column("ADResource", "RESOURCE_ID"), null, QueryConstants.EQUAL);
        Criteria cDisServerRes = new Criteria(new Column("DisServerDetails", "RESOURCE_ID"), null, QueryConstants.EQUAL);
        // All three null tests must hold, so a resource with a row in even one table is left as it
        // is.
        sQuery.setCriteria(cResType.and(cMang).and(cAdRes).and(cDisServerRes).and(cResActive));
        sQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        DataObject Do = SyMUtil.getPersistence().get(sQuery);
        if (Do != null && !Do.isEmpty()) {
            ResourceDataPopulator.updateResourceIsActiveState(Do, Boolean.TRUE);
        }
    }

    /**
     * Deletes computer resources with IS_INACTIVE TRUE whose DB_UPDATED_TIME passes the comparison
     * against a cutoff set maxInactiveDays before the date1 reference time.
     */
    private void deleteInactiveComp() throws Exception {
        Hashtable ht = new Hashtable();
        // The Hashtable from determine_From_To_Times replaces the one just created, and only its
        // date1 entry is read.
        ht = DateTime.determine_From_To_Times("today");
        // The (long) cast makes the whole product long. For 60 days it is 5,184,000,000 ms, which
        // is above Integer.MAX_VALUE of 2,147,483,647.
        Long deleteInv = (Long) ht.get("date1") - ((long) maxInactiveDays * 24 * 60 * 60 * 1000L);

        Criteria cInactive = new Criteria(new Column("Resource", "IS_INACTIVE"), Boolean.TRUE, QueryConstants.EQUAL);
        // Operator code 7 compares DB_UPDATED_TIME with the cutoff; the same code relates
        // LAST_CONTACT_TIME to max_val in the managed-computer builders.
        Criteria cDbUpdate = new Criteria(new Column("Resource", "DB_UPDATED_TIME"), deleteInv, 7);
        Criteria cResType = new Criteria(new Column("Resource", "RESOURCE_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL);

        DataObject DO = SyMUtil.getPersistence().get("Resource", cDbUpdate.and(cInactive).and(cResType));
        // An empty result skips both deletion and logging.
        if (!DO.isEmpty()) {
            Iterator item = DO.getRows("Resource");
            List resList = new ArrayList();
            while (item.hasNext()) {
                Row resRow = (Row) item.next();

                resList.add((Long) resRow.get("RESOURCE_ID"));
            }
            ResourceDataPopulator.deleteComputer(resList.toArray());
            // Logging comes after deletion but reads the DataObject fetched beforehand, so the
            // deleted rows are still listed.
            logDetails(DO ,"Inactive Computer Deletion ");
        }

    }

    /**
     * Writes a header line with the message, then one tab-separated INFO line per Resource row
     * with RESOURCE_ID, NAME and DOMAIN_NETBIOS_NAME. A DataAccessException here reaches the
     * calling delete method's catch, which then skips deletion.
     */
    private void logDetails(DataObject resDo , String message) throws DataAccessException {
        Iterator item = resDo.getRows("Resource");
        dupComRemoveLogger.log(Level.INFO, "--------------------\t{0}\t----------------------",message);
        while (item.hasNext()) {
            Row resRow = (Row) item.next();
           dupComRemoveLogger.log(Level.INFO,resRow.get("RESOURCE_ID")+"\t"+resRow.get("NAME")+"\t"+resRow.get("DOMAIN_NETBIOS_NAME"));
        }

    }
    /**
     * Builds the SQL selecting the managed computers of the customer that share name and domain
     * (and unique value, if enabled) with another managed computer, except the most recently contacted one.
     *
     * @param customerId
     * @return the select SQL
     */
 public String getSOMManagedCompDulpicationViewQuerySQL(Long customerId) throws Exception {
        try {
            SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Resource"));

            subQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            subQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            // UNIQUE_VALUE is added to both the grouping and the join back only when
            // getUniqueIDStatus is true. The two places must change together, or rows would be
            // joined to groups they do not belong to.
            boolean uniqueIdStatus = SoMADUtil.getInstance().getUniqueIDStatus(customerId);

            if(uniqueIdStatus) {
                subQuery.addSelectColumn(Column.getColumn("Resource", "UNIQUE_VALUE"));
            }
            
            // max_val is the latest LAST_CONTACT_TIME in each group. Through the left join, a
            // computer without an AgentContact row adds a null, which SQL MAX ignores.
            Column c4 = Column.getColumn("AgentContact", "LAST_CONTACT_TIME").maximum();
            c4.setColumnAlias("max_val");
            subQuery.addSelectColumn(c4);

            subQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("ManagedComputer"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            subQuery.addJoin(new Join(Table.getTable("ManagedComputer"), Table.getTable("AgentContact"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));

            List list = new ArrayList();
            list.add(Column.getColumn("Resource", "NAME"));
            list.add(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            if(uniqueIdStatus){
                list.add(Column.getColumn("Resource", "UNIQUE_VALUE"));
            }

            // The customer filter applies inside the subquery as well as outside, so groups are
            // built from this customer's managed computers only.
            subQuery.setCriteria(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            // The group condition compares count(*) with 1 using operator code 5; the same
            // construct recurs in each builder.
            GroupByClause groupByClause = new GroupByClause(list, new Criteria(new Column(null, "*").count(), Integer.valueOf(1), 5));
            subQuery.setGroupByClause(groupByClause);

            // The alias b is how the outer criteria reach max_val.
            DerivedTable dtab = new DerivedTable("b", subQuery);

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("ManagedComputer"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("ManagedComputer"), Table.getTable("AgentContact"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));

            if(uniqueIdStatus){
            selectQuery.addJoin(new Join(Table.getTable("Resource"), dtab, new String[]{"NAME","DOMAIN_NETBIOS_NAME","UNIQUE_VALUE"}, new String[]{"NAME","DOMAIN_NETBIOS_NAME","UNIQUE_VALUE"}, Join.INNER_JOIN));
            }else{
            selectQuery.addJoin(new Join(Table.getTable("Resource"), dtab, new String[]{"NAME","DOMAIN_NETBIOS_NAME"}, new String[]{"NAME","DOMAIN_NETBIOS_NAME"}, Join.INNER_JOIN));
            }

            // Example: managed computers named PC1 in domain D with contact times 100 and 200 and
            // a third with no contact row give max_val 200. The third matches criteria2 and is
            // always returned, while 100 and 200 are kept or dropped by comparison 7 against 200.
            Criteria criteria1 = new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"), Column.getColumn("b", "max_val"), 7);
            Criteria criteria2 = new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"), null, QueryConstants.EQUAL);
            Criteria criteria3 = new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria1.or(criteria2).and(criteria3));

            // Only the generated SQL string leaves this method; deleteDupInManagedComp runs it
            // through RelationalAPI.
            String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            return sql;
        } catch (Exception e) {
            dupComRemoveLogger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            // Build failures are logged and rethrown, so the catch in the calling delete method
            // ends that pass.
            throw e;

        }

    }
 
        /**
     * Same as {@link #getSOMManagedCompDulpicationViewQuerySQL(Long)}, restricted to the computers whose
     * OS platform has unique ID enabled (or, when forUniqueIdEnabledOS is false, to the others).
     *
     * @param customerId
     * @param forUniqueIdEnabledOS
     * @return the select SQL
     */
    public String getSOMManagedCompDulpicationViewQuerySQL(Long customerId, boolean forUniqueIdEnabledOS) throws Exception {
        try {

            // Unlike the one-argument builder, UNIQUE_VALUE depends on forUniqueIdEnabledOS here,
            // not on getUniqueIDStatus.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("ManagedComputer"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("ManagedComputer"), Table.getTable("AgentContact"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));

            SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Resource"));

            subQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            subQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            if (forUniqueIdEnabledOS) {
                subQuery.addSelectColumn(Column.getColumn("Resource", "UNIQUE_VALUE"));
            }

            Column c4 = Column.getColumn("AgentContact", "LAST_CONTACT_TIME").maximum();
            c4.setColumnAlias("max_val");
            subQuery.addSelectColumn(c4);

            subQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("ManagedComputer"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            subQuery.addJoin(new Join(Table.getTable("ManagedComputer"), Table.getTable("AgentContact"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));

            List<Column> colList = new ArrayList<Column>();
            colList.add(Column.getColumn("Resource", "NAME"));
            colList.add(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));

            if (forUniqueIdEnabledOS) {
                colList.add(Column.getColumn("Resource", "UNIQUE_VALUE"));
            }
            Criteria customerCriteria = new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            // When the platform list is null or empty no Computer join is added, so both flag
            // values cover all the customer's managed computers and differ only in whether
            // UNIQUE_VALUE is grouped.
            List<Integer> uniqueIdEnabledOSList = SoMADUtil.getInstance().getUniqueIdEnabledOSList(customerId);
            if (uniqueIdEnabledOSList != null && !uniqueIdEnabledOSList.isEmpty()) {
                // The flag picks between operator codes 8 and 9 for OS_PLATFORM against the list,
                // so the true and false calls test the same list differently.
                Criteria osPlatFormCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), uniqueIdEnabledOSList.toArray(), forUniqueIdEnabledOS ? 8 : 9);
                // The platform test is part of the join condition, and the same Join object goes
                // into both queries, so the groups and the outer rows are limited to the same
                // platforms.
                Join compOSJoin = new Join("Resource", "Computer", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL).and(osPlatFormCriteria), Join.INNER_JOIN);
                selectQuery.addJoin(compOSJoin);
                subQuery.addJoin(compOSJoin);
            }

            // The subquery's own criteria test only the customer; the platform limit comes through
            // the join added above.
            subQuery.setCriteria(customerCriteria);

            GroupByClause groupByClause = new GroupByClause(colList, new Criteria(new Column(null, "*").count(), Integer.valueOf(1), 5));
            subQuery.setGroupByClause(groupByClause);

            DerivedTable dtab = new DerivedTable("b", subQuery);

            if (forUniqueIdEnabledOS) {
                selectQuery.addJoin(new Join(Table.getTable("Resource"), dtab, new String[]{"NAME", "DOMAIN_NETBIOS_NAME", "UNIQUE_VALUE"}, new String[]{"NAME", "DOMAIN_NETBIOS_NAME", "UNIQUE_VALUE"}, Join.INNER_JOIN));
            } else {
                selectQuery.addJoin(new Join(Table.getTable("Resource"), dtab, new String[]{"NAME", "DOMAIN_NETBIOS_NAME"}, new String[]{"NAME", "DOMAIN_NETBIOS_NAME"}, Join.INNER_JOIN));
            }

            // The selection matches the one-argument builder: rows with no contact time, or whose
            // time passes comparison 7 against their group's max_val, within the customer.
            Criteria criteria1 = new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"), Column.getColumn("b", "max_val"), 7);
            Criteria criteria2 = new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"), null, QueryConstants.EQUAL);
            Criteria criteria3 = new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria1.or(criteria2).and(criteria3));

            String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            return sql;
        } catch (Exception e) {
            dupComRemoveLogger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;

        }

    }
    
    /**
     * Finds unmanaged computer resources that share name and domain, and also UNIQUE_VALUE when it
     * is enabled for the customer. Groups are built from all type-1 resources of the customer,
     * managed or not.
     */
    public String getSOMResDuplicationViewQuerySQL(Long customerId) throws Exception {
        try {
            SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Resource"));
            subQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            subQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            boolean uniqueIdStatus =SoMADUtil.getInstance().getUniqueIDStatus(customerId);
            
            if(uniqueIdStatus) {
                subQuery.addSelectColumn(Column.getColumn("Resource", "UNIQUE_VALUE"));
            }

            // max_res, the highest RESOURCE_ID in each group, does the job max_val does in the
            // managed builders: it ranks rows by id instead of by contact time.
            Column c4 = Column.getColumn("Resource", "RESOURCE_ID").maximum();
            c4.setColumnAlias("max_res");
            subQuery.addSelectColumn(c4);
            Criteria subQueryCriteria = new Criteria(new Column("Resource", "RESOURCE_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL);
            
           List list = new ArrayList();
            list.add(Column.getColumn("Resource", "NAME"));
            list.add(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            if(uniqueIdStatus){
                list.add(Column.getColumn("Resource", "UNIQUE_VALUE"));
            }
            
            GroupByClause groupByClause = new GroupByClause(list, new Criteria(new Column(null, "*").count(), Integer.valueOf(1), 5));
            subQueryCriteria = subQueryCriteria.and(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            subQuery.setCriteria(subQueryCriteria);
            subQuery.setGroupByClause(groupByClause);

             
            DerivedTable dtab = new DerivedTable("b", subQuery);

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            // Left joins to ManagedComputer and SomYetToApproveComputers let the final criteria
            // keep only resources with no row in either table.
            selectQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("ManagedComputer"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("SomYetToApproveComputers"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            
            Criteria joinCrit1 = new Criteria(Column.getColumn("Resource", "NAME"), Column.getColumn("b", "NAME"), QueryConstants.EQUAL);
            joinCrit1 = joinCrit1.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), Column.getColumn("b", "DOMAIN_NETBIOS_NAME"), QueryConstants.EQUAL));
            // b.max_res is compared with this row's RESOURCE_ID using operator code 5, inside the
            // join condition next to the name and domain matches.
            Criteria  joinCrit3 = new Criteria(Column.getColumn("b", "max_res"),Column.getColumn("Resource", "RESOURCE_ID"), 5);
            // joinCrit4 is always built but enters the join only when unique IDs are on, because b
            // has no UNIQUE_VALUE column otherwise.
            Criteria joinCrit4 = new Criteria(Column.getColumn("Resource", "UNIQUE_VALUE"), Column.getColumn("b", "UNIQUE_VALUE"), QueryConstants.EQUAL, false);
            Criteria  joinCrit;
            if (uniqueIdStatus) {
                joinCrit = joinCrit1.and(joinCrit3).and(joinCrit4);
            } else {
                joinCrit = joinCrit1.and(joinCrit3);
            }
            selectQuery.addJoin(new Join( Table.getTable("Resource"),dtab, joinCrit, Join.INNER_JOIN));
           
                       
            Criteria criteria1 = new Criteria(new Column("Resource", "RESOURCE_TYPE"),Integer.valueOf(1), QueryConstants.EQUAL);
            Criteria criteria2 = new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.EQUAL);
            
            Criteria criteria3 = new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            Criteria  yetToApproveCriteria = new Criteria(new Column("SomYetToApproveComputers", "RESOURCE_ID"), null, QueryConstants.EQUAL);
            // A resource listed in SomYetToApproveComputers is never selected here, even when it
            // duplicates another.
            selectQuery.setCriteria(criteria1.and(criteria2).and(criteria3).and(yetToApproveCriteria));
        
            String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            return sql;
        } catch (Exception e) {
            dupComRemoveLogger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;

        }

    }
    /**
     * Finds unmanaged computer resources whose NAME matches a group. Groups are built from all the
     * customer's resources, keyed by name, domain, RESOURCE_TYPE and UNIQUE_VALUE when enabled,
     * and the group condition also requires RESOURCE_TYPE 1.
     */
    public String getSOMResManagedCompDuplicationViewQuerySQL(Long customerId) throws Exception {
        try {
            SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Resource"));
            subQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            subQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            boolean uniqueIdStatus =SoMADUtil.getInstance().getUniqueIDStatus(customerId);
            
            if(uniqueIdStatus) {
                subQuery.addSelectColumn(Column.getColumn("Resource", "UNIQUE_VALUE"));
            }
            
            List list = new ArrayList();
            list.add(Column.getColumn("Resource", "NAME"));
            list.add(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            // RESOURCE_TYPE is a grouping key without being selected, which lets the group
            // condition test it for each group.
            list.add(Column.getColumn("Resource", "RESOURCE_TYPE"));
            if(uniqueIdStatus){
                list.add(Column.getColumn("Resource", "UNIQUE_VALUE"));
            }
            Criteria subQueryCriteria = new Criteria(new Column(null, "*").count(), Integer.valueOf(1), 5);
            subQueryCriteria = subQueryCriteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL));
            GroupByClause groupByClause =new GroupByClause(list, subQueryCriteria);                    
            subQuery.setCriteria(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            subQuery.setGroupByClause(groupByClause);                      
            DerivedTable dtab = new DerivedTable("b", subQuery);

            SelectQuery sql =  new SelectQueryImpl(Table.getTable("Resource"));
            sql.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            sql.addJoin(new Join(Table.getTable("Resource"), Table.getTable("ManagedComputer"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            // The join to b matches on NAME alone, so a resource is selected when any qualifying
            // group shares its name, whatever its domain or UNIQUE_VALUE, once for each such
            // group. Example: if groups (PC1, D1) and (PC1, D2) both qualify, an unmanaged PC1 in
            // domain D3 is returned twice.
            sql.addJoin( new Join(Table.getTable("Resource"), dtab, new String[]{"NAME"}, new String[]{"NAME"}, Join.INNER_JOIN));         
            Criteria criteria1 = new Criteria(new Column("Resource", "RESOURCE_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL);
            Criteria criteria2 = new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.EQUAL);          
            Criteria criteria3 = new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            sql.setCriteria(criteria1.and(criteria2).and(criteria3));
                                        
            String selectSQL = RelationalAPI.getInstance().getSelectSQL(sql);
            return selectSQL;
        } catch (Exception e) {
            dupComRemoveLogger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;

        }

    }
}
