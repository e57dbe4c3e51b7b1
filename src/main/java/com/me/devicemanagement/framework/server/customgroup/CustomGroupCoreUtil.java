/*
 * Builds the database criteria that decide which custom groups a technician may see, and reads and
 * writes the sharing settings those criteria depend on. The sharing flags SUPER_SET_SHARING,
 * SUB_SET_SHARING and EQUAL_SET_SHARING come from the customer's CGShareSettings row, or from
 * global SystemParams rows when there is none. updateStaticCGShareSettings writes them back and
 * clears IS_SHARED when super-set sharing goes from true to false. getTechnicianCGShareCriteria
 * joins those flags with the login's roles, technician-scope user lists and two SyM parameters
 * into one OR criteria on group ownership. appendCGShareCriteria adds any missing joins and ANDs
 * that criteria into a caller's query. Most methods log exceptions and return null, empty or
 * default values instead of throwing.
 */
package com.me.devicemanagement.framework.server.customgroup;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.common.api.v1.model.DCViewFilterCriteria;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.EventConstant;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.summaryscope.utils.TechnicianScopeCoreUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Holds only static state, so the object returned by getInstance exists just to reach the instance
 * methods, none of which read fields.
 */
public class CustomGroupCoreUtil {

    /**
     * Created on the first getInstance call and handed back on every later call.
     */
    private static CustomGroupCoreUtil cgUtil = null;

    public static CustomGroupCoreUtil getInstance() {
        if (cgUtil == null) {
            cgUtil = new CustomGroupCoreUtil();
        }
        return cgUtil;
    }

    /**
     * Shared by every method here; exceptions are mostly logged through it rather than rethrown to
     * callers.
     */
    private static Logger cgLogger = Logger.getLogger("CustomGroupLogger");

    /**
     * Appends to the caller's list and returns that same list. Same-scope equal-set user IDs are
     * added when EQUAL_SET_SHARING is true, and sub-set user IDs when SUB_SET_SHARING is true. A
     * null list returns null before any settings are read. No de-duplication happens: an ID that
     * is already present, or that comes back from both lookups, appears more than once.
     */
    public static List<Long> addCGSharingTechUserIds(List<Long> userIds, Long loginId, Long customerId) {
        if (userIds == null) {
            return null;
        }
        Map<String, Boolean> shareSettings = getStaticCGShareSettings(customerId);
        // A missing key counts as false, and the null check keeps the Boolean from being unboxed
        // when it is null.
        boolean techCGShareEnabled = (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING")) || (shareSettings.get("SUB_SET_SHARING") != null && shareSettings.get("SUB_SET_SHARING"));
        if (techCGShareEnabled) {
            if (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING")) {
                userIds.addAll(TechnicianScopeCoreUtil.getSameScopeEqualSetUserIds(loginId, customerId));
            }
            if ((shareSettings.get("SUB_SET_SHARING") != null && shareSettings.get("SUB_SET_SHARING"))) {
                userIds.addAll(TechnicianScopeCoreUtil.getSameScopeSubSetUserIds(loginId, customerId));
            }
        }
        return userIds;
    }

/**
 * Works the same way as addCGSharingTechUserIds but collects login IDs from the ...LoginIds
 * lookups. It also mutates and returns the caller's list, and returns null for a null list.
 */
public static List<Long> addCGSharingTechLoginIds(List<Long> loginIds, Long loginId, Long customerId) {
        if (loginIds == null) {
            return null;
        }
        Map<String, Boolean> shareSettings = getStaticCGShareSettings(customerId);
        boolean techCGShareEnabled = (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING")) || (shareSettings.get("SUB_SET_SHARING") != null && shareSettings.get("SUB_SET_SHARING"));
        if (techCGShareEnabled) {
            if (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING")) {
                loginIds.addAll(TechnicianScopeCoreUtil.getSameScopeEqualSetLoginIds(loginId, customerId));
            }
            if ((shareSettings.get("SUB_SET_SHARING") != null && shareSettings.get("SUB_SET_SHARING"))) {
                loginIds.addAll(TechnicianScopeCoreUtil.getSameScopeSubSetLoginIds(loginId, customerId));
            }
        }
        return loginIds;
    }
    
    
    /**
     * Returns a map keyed by the three setting names. The customer's CGShareSettings row is used
     * when one exists; otherwise the global SystemParams rows are used. A null customerId goes
     * straight to the global rows. When neither source has data, or a query throws, the map is
     * empty, and callers treat a missing key as false.
     */
    public static Map<String, Boolean> getStaticCGShareSettings(Long customerId) {
        Map<String, Boolean> settings = new HashMap<>();

        try {
            if (customerId != null) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CGShareSettings"));
                selectQuery.addSelectColumn(new Column("CGShareSettings", "*"));
                selectQuery.setCriteria(new Criteria(new Column("CGShareSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                DataObject cxSettingsDO = SyMUtil.getPersistence().get(selectQuery);
                // Once a customer row is found the map is non-empty even if its columns hold null,
                // so the global fallback is skipped and those null values reach callers.
                if (cxSettingsDO != null && !cxSettingsDO.isEmpty()) {
                    Row row = cxSettingsDO.getFirstRow("CGShareSettings");
                    settings.put("SUPER_SET_SHARING", (Boolean) row.get("SUPER_SET_SHARING"));
                    settings.put("SUB_SET_SHARING", (Boolean) row.get("SUB_SET_SHARING"));
                    settings.put("EQUAL_SET_SHARING", (Boolean) row.get("EQUAL_SET_SHARING"));
                }
                if (!settings.isEmpty()) {
                    return settings;
                }
            }
            // Fall back to the global settings stored in SystemParams
            if (settings.isEmpty() || customerId == null) {
                // Reached when customerId is null or the customer has no CGShareSettings row; only
                // the SystemParams rows named after the three settings are fetched.
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SystemParams"));
                selectQuery.addSelectColumn(new Column("SystemParams", "*"));
                selectQuery.setCriteria(new Criteria(new Column("SystemParams", "PARAM_NAME"), new String[]{"SUPER_SET_SHARING", "SUB_SET_SHARING", "EQUAL_SET_SHARING"}, QueryConstants.IN, false));
                DataObject settingsDO = SyMUtil.getPersistence().get(selectQuery);
                if (settingsDO != null && !settingsDO.isEmpty()) {
                    Iterator<Row> rowsItr = settingsDO.getRows("SystemParams");
                    while (rowsItr.hasNext()) {
                        Row row = rowsItr.next();
                        // PARAM_VALUE is stored as text. Boolean.valueOf gives true only for
                        // "true" in any letter case, so "TRUE" reads as true, while "yes", "1" or
                        // a null value (which becomes "null") all read as false.
                        settings.put((String) row.get("PARAM_NAME"), Boolean.valueOf(String.valueOf(row.get("PARAM_VALUE"))));
                    }
                }
            }
        } catch (Exception ex) {
            cgLogger.log(Level.SEVERE, "Exception in getting CG Share Settings", ex);
        }
        return settings;
    }
    
    /**
     * Stores the three flags either for one customer (a CGShareSettings row, inserted or updated)
     * or globally (three SystemParams rows) when customerId is null. It then creates the
     * NEW_CG_SHARE_FLOW_CX SoMParams row when needed. Finally it clears IS_SHARED on groups if
     * super-set sharing was on and is now being turned off. It returns false if any step throws;
     * writes made before the failure stay.
     */
    public static boolean updateStaticCGShareSettings(Long customerId, Boolean subSetStatus, Boolean superSetStatus, Boolean equalSetStatus) {
        // Holds the super-set value seen before this update. For a newly inserted row it stays
        // false, so a first save never triggers the IS_SHARED reset below.
        boolean oldHighTechShareStatus = false;
        try {
            if (customerId != null) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CGShareSettings"));
                selectQuery.addSelectColumn(new Column("CGShareSettings", "*"));
                selectQuery.setCriteria(new Criteria(new Column("CGShareSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                DataObject settingsDO = SyMUtil.getPersistence().get(selectQuery);
                // No row exists for this customer yet, so one is built with all three flags and
                // CUSTOMER_ID and added to the same DataObject that the single update call
                // persists.
                if (settingsDO.isEmpty()) {
                    Row settingsRow = new Row("CGShareSettings");
                    settingsRow.set("SUB_SET_SHARING", subSetStatus);
                    settingsRow.set("SUPER_SET_SHARING", superSetStatus);
                    settingsRow.set("EQUAL_SET_SHARING", equalSetStatus);
                    settingsRow.set("CUSTOMER_ID", customerId);
                    settingsDO.addRow(settingsRow);
                } else {
                    Row settingsRow = settingsDO.getFirstRow("CGShareSettings");
                    // The previous super-set value is recorded here and on the global branch, so
                    // the IS_SHARED reset further down sees it. A null SUPER_SET_SHARING column
                    // here throws on unboxing, and the catch turns that into a false return.
                    oldHighTechShareStatus  = (boolean) settingsRow.get("SUPER_SET_SHARING");
                    settingsRow.set("SUB_SET_SHARING", subSetStatus);
                    settingsRow.set("SUPER_SET_SHARING", superSetStatus);
                    settingsRow.set("EQUAL_SET_SHARING", equalSetStatus);
                    settingsDO.updateRow(settingsRow);
                }
                // One persistence call writes either the added row or the changed row.
                SyMUtil.getPersistence().update(settingsDO);
            } else {
                
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SystemParams"));
                selectQuery.addSelectColumn(new Column("SystemParams", "*"));
                selectQuery.setCriteria(new Criteria(new Column("SystemParams", "PARAM_NAME"), new String[]{"EQUAL_SET_SHARING","SUB_SET_SHARING","SUPER_SET_SHARING"}, QueryConstants.IN, false));
                DataObject settingsDO = SyMUtil.getPersistence().get(selectQuery);
                // Each of the three named rows is looked up inside the fetched DataObject and
                // updated if present, or added if absent. Values are written as
                // String.valueOf(Boolean), so a null argument is stored as "null", which
                // getStaticCGShareSettings later reads as false.
                if (settingsDO != null) {
                    Row row = settingsDO.getRow("SystemParams", new Criteria(new Column("SystemParams", "PARAM_NAME"), "EQUAL_SET_SHARING", QueryConstants.EQUAL, false));
                    if (row == null) {
                        row = new Row("SystemParams");
                        row.set("PARAM_NAME", "EQUAL_SET_SHARING");
                        row.set("PARAM_VALUE", String.valueOf(equalSetStatus));
                        settingsDO.addRow(row);
                    } else {
                        row.set("PARAM_VALUE", String.valueOf(equalSetStatus));
                        settingsDO.updateRow(row);
                    }
                    
                    row = settingsDO.getRow("SystemParams", new Criteria(new Column("SystemParams", "PARAM_NAME"), "SUB_SET_SHARING", QueryConstants.EQUAL, false));
                    if (row == null) {
                        row = new Row("SystemParams");
                        row.set("PARAM_NAME", "SUB_SET_SHARING");
                        row.set("PARAM_VALUE", String.valueOf(subSetStatus));
                        settingsDO.addRow(row);
                    } else {
                        row.set("PARAM_VALUE", String.valueOf(subSetStatus));
                        settingsDO.updateRow(row);
                    }
                    
                    row = settingsDO.getRow("SystemParams", new Criteria(new Column("SystemParams", "PARAM_NAME"), "SUPER_SET_SHARING", QueryConstants.EQUAL, false));
                    if (row == null) {
                        row = new Row("SystemParams");
                        row.set("PARAM_NAME", "SUPER_SET_SHARING");
                        row.set("PARAM_VALUE", String.valueOf(superSetStatus));
                        settingsDO.addRow(row);
                    } else {
                        // The old global super-set value is parsed the same way as on the read
                        // side, so only a stored "true" counts as previously enabled.
                        oldHighTechShareStatus = Boolean.valueOf(String.valueOf(row.get("PARAM_VALUE")));
                        row.set("PARAM_VALUE", String.valueOf(superSetStatus));
                        settingsDO.updateRow(row);
                    }
                    SyMUtil.getPersistence().update(settingsDO);
                }
            }
            // NEW_CG_SHARE_FLOW_CX is written as "true" only when no OLD_CG_SHARE_FLOW_CX value is
            // found. getCGShareParamValue also returns null on error, which takes this path too.
            // An existing NEW_CG_SHARE_FLOW_CX row is left unchanged, so repeated saves add it
            // only once.
            if(CustomGroupCoreUtil.getCGShareParamValue("OLD_CG_SHARE_FLOW_CX") == null) {
                    Column col = Column.getColumn("SoMParams", "PARAM_NAME");
                    Criteria criteria = new Criteria(col, "NEW_CG_SHARE_FLOW_CX", QueryConstants.EQUAL, false);
                    DataObject somParamDO = DataAccess.get("SoMParams", criteria);
                    if(somParamDO.isEmpty()) {
                        Row somParamRow = new Row("SoMParams");
                        somParamRow.set("PARAM_NAME", "NEW_CG_SHARE_FLOW_CX");
                        somParamRow.set("PARAM_VALUE", "true");
                        somParamDO.addRow(somParamRow);
                        DataAccess.add(somParamDO);
                    }
                }
            // The reset runs only when super-set sharing goes from true to false; false to false
            // and any change to true skip it. superSetStatus is unboxed here, so a null value
            // throws once the old value is true, and the method returns false after the settings
            // were already saved.
            if(oldHighTechShareStatus && !superSetStatus){
                // CustomGroupExtn is joined through CustomGroup to Resource so that a customer
                // filter on Resource.CUSTOMER_ID can apply. With a null customerId no criteria is
                // set, and IS_SHARED becomes false on every joined row.
                UpdateQuery shareDisableQuery = new UpdateQueryImpl("CustomGroupExtn");
                shareDisableQuery.addJoin(new Join("CustomGroupExtn", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                shareDisableQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                shareDisableQuery.setUpdateColumn("IS_SHARED", false);
                if(customerId != null) {
                    // A fresh update query normally has no criteria yet; the null check makes the
                    // customer filter the whole criteria in that case instead of ANDing onto null.
                    Criteria criteria = shareDisableQuery.getCriteria();
                    Criteria customerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId , QueryConstants.EQUAL);
                    criteria = criteria == null ? customerCriteria : criteria.and(customerCriteria);
                    shareDisableQuery.setCriteria(criteria);
                } 
                DataAccess.update(shareDisableQuery);
            }
        } catch (Exception ex) {
            cgLogger.log(Level.SEVERE, "Exception in getting CG Share Settings", ex);
            return false;
        }
        return true;
    }
    
    
    
    /**
     * Returns PARAM_VALUE from the first SoMParams row whose PARAM_NAME matches paramKey. It
     * returns null both when no row exists and when the lookup throws, so callers cannot tell
     * those cases apart.
     */
    public static String getCGShareParamValue(String paramKey) {
        try {
            Column col = Column.getColumn("SoMParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, QueryConstants.EQUAL, false);
            DataObject cgShareDO = DataAccess.get("SoMParams", criteria);
            if(cgShareDO.isEmpty()) {
                return null;
            }
            Row sfrow = cgShareDO.getFirstRow("SoMParams");
            String paramValue = (String) sfrow.get("PARAM_VALUE");
            return paramValue;
        } catch (Exception ex) {
            cgLogger.log(Level.WARNING, "Caught exception while retrieving getCGShareParamValue: ", ex);
            return null;
        }
    }
    
    /**
     * Rewrites a name-based filter on custom groups into an "in" or "not in" filter over group
     * names. First it finds the groups the current user may see whose names match the comparator.
     * Then it expands them through CustomGroupUtil.getAllMappedCGIds and loads the names of those
     * IDs under the same scope. The same object is returned. It is changed only when matches are
     * found; an unknown comparator, no matches, or an exception inside the try leave it as it was.
     */
    public static DCViewFilterCriteria changeDCViewFilterCriteria(DCViewFilterCriteria dcViewFilterCriteria) {
            String comparator = dcViewFilterCriteria.getComparator();
            List valueList = dcViewFilterCriteria.getSearchValue();

            // Joining on "$@$" and splitting again breaks any value that itself contains the
            // token. For example, ["ab","c$@$d"] becomes "ab$@$c$@$d" and then ["ab","c","d"].
            // These lines run before the try, so a non-string element makes the exception reach
            // the caller.
            String searchValue = (String) valueList.stream().collect(Collectors.joining("$@$"));
            String[] valueArray = searchValue.split(Pattern.quote("$@$"));
            try {
                // The base query uses the current customer and no group-ID list, so only groups
                // this login may see are considered.
                SelectQuery selectQuery = CustomGroupCoreUtil.getCGQueryWithScope(null, CustomerInfoUtil.getInstance().getCustomerId());
                Criteria criteria = null;
                // "like" and "not like" build the same positive match; the negation is applied at
                // the end through "not in". Several values are ANDed, so a name must contain all
                // of them: with "web" and "prod", "prod-web-01" matches but "web-02" does not.
                if (comparator.equalsIgnoreCase("like") || comparator.equalsIgnoreCase("not like")) {
                    for(String value : valueArray) {
                        Criteria cri = new Criteria(Column.getColumn("Resource", "NAME"), "*" + value + "*", QueryConstants.LIKE, false);
                        criteria = criteria != null ? criteria.and(cri) : cri;
                    }
                } else if (comparator.equalsIgnoreCase("starts with")) {
                    for(String value : valueArray) {
                        Criteria cri = new Criteria(Column.getColumn("Resource", "NAME"), value + "*", QueryConstants.STARTS_WITH, false);
                        criteria = criteria != null ? criteria.and(cri) : cri;
                    }
                } else if (comparator.equalsIgnoreCase("ends with")) {
                    for(String value : valueArray) {
                        Criteria cri = new Criteria(Column.getColumn("Resource", "NAME"), "*" + value, QueryConstants.ENDS_WITH, false);
                        criteria = criteria != null ? criteria.and(cri) : cri;
                    }
                } else if (comparator.equalsIgnoreCase("equal") || comparator.equalsIgnoreCase("not equal")) {
                    // "equal" and "not equal" use one IN over all values, so any single value
                    // matches, unlike the AND used by the pattern branches.
                    Criteria cri = new Criteria(Column.getColumn("Resource", "NAME"), valueArray, QueryConstants.IN);
                    criteria = criteria != null ? criteria.and(cri) : cri;
                }
                
                // Any other comparator, such as "in", builds no criteria and returns the filter
                // unchanged.
                if (criteria == null) {
                    return dcViewFilterCriteria;
                }
                
                // mainCri is the scope-only criteria taken before the name filter is added.
                // Reusing it at the second query replaces the name filter with the ID filter
                // instead of stacking the two.
                Criteria mainCri = selectQuery.getCriteria();
                selectQuery.setCriteria(mainCri.and(criteria));
                DataObject dataObject = DataAccess.get(selectQuery);
                List groupIDList = DBUtil.getColumnValuesAsList(dataObject.getRows("Resource"), "RESOURCE_ID");
                if (groupIDList.isEmpty()) {
                    return dcViewFilterCriteria;
                }

                // Matched groups are widened to every group ID CustomGroupUtil maps them to. Those
                // IDs are then filtered by scope again, so only visible groups contribute names.
                Long[] allSubGroupId = CustomGroupUtil.getAllMappedCGIds(groupIDList.toArray());
                Criteria resourceIDCri = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), allSubGroupId, QueryConstants.IN);
                selectQuery.setCriteria(mainCri.and(resourceIDCri));
                DataObject dataObject1 = DataAccess.get(selectQuery);
                List groupNameList = DBUtil.getColumnValuesAsList(dataObject1.getRows("Resource"), "NAME");

                dcViewFilterCriteria.setSearchValue(groupNameList);
                dcViewFilterCriteria.setComparator("in");
                // Negated comparators become "not in", so the view excludes matched groups
                // together with their mapped groups. For example, "not like web" becomes "not in
                // [names of matching and mapped groups]".
                if (comparator.equalsIgnoreCase("not equal") || comparator.equalsIgnoreCase("not like")) {
                    dcViewFilterCriteria.setComparator("not in");
                }

            } catch (Exception e) {
                cgLogger.log(Level.SEVERE, "Exeception in changeDCViewFilterCriteria method", e);
            }
            return dcViewFilterCriteria;
        }
    
    /**
     * Builds a Resource query inner-joined to CustomGroup and left-joined to CustomGroupExtn. It
     * keeps resource type 101, editable groups, GROUP_CATEGORY 5, 1 or 2, the given IDs when a
     * list is passed, and the given customer. It then adds the technician sharing rules through
     * appendCGShareCriteria, whose DataAccessException it passes on.
     */
    public static SelectQuery getCGQueryWithScope(List<Long> customgroupIDs, Long customerID) throws DataAccessException {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            Join customGroupJoin = new Join(Table.getTable("Resource"), Table.getTable("CustomGroup"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            // Because CustomGroupExtn is already in the query's table list, appendCGShareCriteria
            // does not add its own inner join for it later.
            Join customGroupExtnJoin = new Join(Table.getTable("CustomGroup"), Table.getTable("CustomGroupExtn"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(customGroupJoin);
            selectQuery.addJoin(customGroupExtnJoin);

            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_CATEGORY"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "MEMBERSHIP_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "CG_CREATION_MODE"));
            

            Criteria cgResourceCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.EQUAL, false);
            Criteria editableCriteria = new Criteria(Column.getColumn("CustomGroup", "IS_EDITABLE"), true, QueryConstants.EQUAL);
            Criteria categoryCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), new int[]{5, 1, 2}, QueryConstants.IN);
            
            selectQuery.setCriteria(cgResourceCriteria.and(editableCriteria).and(categoryCriteria));
    
            // A null list means no ID restriction; otherwise the ID filter is ANDed onto the fixed
            // criteria above.
            if (customgroupIDs != null) {
                Criteria cgIdCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), customgroupIDs.toArray(), QueryConstants.IN);
                selectQuery.setCriteria(selectQuery.getCriteria().and(cgIdCriteria));
            }

            Criteria customerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            // Passing includeScopeCG true adds the UserCustomGroupMapping join and the
            // scope-mapped groups for non-admin logins. A null groupType counts as both types in
            // the admin-share part, and the category list is the same 5, 1, 2 used above.
            CustomGroupCoreUtil.getInstance().appendCGShareCriteria(selectQuery, customerID, null, Arrays.asList(5, 1, 2), true);
            selectQuery.setCriteria(selectQuery.getCriteria().and(customerCriteria));
            
            return selectQuery;
        }

    /**
     * Returns null when neither SyM parameter is "true", or on error. Otherwise the criteria
     * matches groups created by users holding the Common_Write or CA_Write role for the customer,
     * by the system user, or with a null creator. When only one flag is on, it is narrowed to
     * GROUP_TYPE 1 for the computer flag or GROUP_TYPE 2 for the user flag.
     */
    public static Criteria getTechnicianScopeCriteria(Long customerId) {
        try {
            boolean isCompCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isCompCGShareSettingsEnabled"));
            boolean isUserCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isUserCGShareSettingsEnabled"));
            if(!isCompCGShareSettingsEnabled && !isUserCGShareSettingsEnabled) {
                return null;
            }
            List<String> roleNameList = Arrays.asList(new String[]{"Common_Write", "CA_Write"});
            List<Long> adminUsersUserIdList = getUserIDsForAAARoleName(roleNameList, customerId);
            // getUserIDsForAAARoleName returns a new ArrayList, so adding the system user and null
            // here is allowed and does not affect any shared list.
            adminUsersUserIdList.add(DMUserHandler.getUserID(EventConstant.DC_SYSTEM_USER));
            adminUsersUserIdList.add(null);
            Criteria adminUsersUserIdCriteria = new Criteria(Column.getColumn("CustomGroupExtn", "CREATED_BY"), adminUsersUserIdList.toArray(), QueryConstants.IN);
            Criteria compTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL);
            Criteria userTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 2, QueryConstants.EQUAL);
            if(isCompCGShareSettingsEnabled && isUserCGShareSettingsEnabled) {
                return adminUsersUserIdCriteria;
            } else if(isCompCGShareSettingsEnabled) {
                return adminUsersUserIdCriteria.and(compTypeCri);
            } else {
                return adminUsersUserIdCriteria.and(userTypeCri);
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in setTechnicianScopeCriteria ", e);
        }
        return null;
    }

    /**
     * Follows AaaRole, AaaAuthorizedRole, AaaAccount and AaaLogin to collect the USER_ID of logins
     * holding any of the given role names. For MSP installs the login must also be mapped to
     * customerID in LoginUserCustomerMapping; otherwise customerID is ignored. The HashSet counts
     * a user with several matching roles once. The result is a new mutable list in no fixed order,
     * and it is empty on error.
     */
    public static ArrayList getUserIDsForAAARoleName(List<String> aaaRoleNames, Long customerID) {
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        HashSet<Long> userIds = new HashSet<>();
        try {
            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("AaaRole"));
            Join aaaAuthorizedRoleJoin = new Join("AaaRole", "AaaAuthorizedRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, Join.INNER_JOIN);
            Join aaaAccountJoin = new Join("AaaAuthorizedRole", "AaaAccount", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, Join.INNER_JOIN);
            sq.addJoin(aaaAuthorizedRoleJoin);
            sq.addJoin(aaaAccountJoin);
            sq.addJoin(new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
            sq.addSelectColumn(new Column("AaaLogin", "*"));
            Criteria aaaRoleNameCrit = new Criteria(Column.getColumn("AaaRole", "NAME"), aaaRoleNames.toArray(), QueryConstants.IN, false);
            if (isMSP) {
                sq.addJoin(new Join("AaaLogin", "LoginUserCustomerMapping", new String[]{"USER_ID"}, new String[]{"DC_USER_ID"}, Join.INNER_JOIN));
                aaaRoleNameCrit = aaaRoleNameCrit.and(new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false));
            }
            sq.setCriteria(aaaRoleNameCrit);
            // The SQL text is built for this FINEST message even when that level is not logged.
            cgLogger.log(Level.FINEST, "getUserIDsForAAARoleName with customer id query : {0}", RelationalAPI.getInstance().getSelectSQL(sq));
            DataObject adminDO = SyMUtil.getPersistence().get(sq);
            if (!adminDO.isEmpty()) {
                Iterator aaaAccountRows = adminDO.getRows("AaaLogin");
                while (aaaAccountRows.hasNext()) {
                    Row aaaAccountRow = (Row) aaaAccountRows.next();
                    Long userId = (Long) aaaAccountRow.get("USER_ID");
                    userIds.add(userId);
                }
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getUserIDsForAAARoleName ", e);
        }
        return new ArrayList<>(userIds);
    }

    /**
     * Finds the ManagedDomain whose Resource NAME equals domainName for the customer and reads
     * only the first row. An AD domain yields its GUID. Any other domain yields its RESOURCE_ID as
     * text, so resource 42 gives "42". No match, or an exception such as unboxing a null
     * IS_AD_DOMAIN, returns the empty string.
     */
    public static String getGUIDFromDomainName(String domainName, Long customerID) {
        String domainGUID = "";
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedDomain"));
            sq.addSelectColumn(new Column("ManagedDomain", "GUID"));
            sq.addSelectColumn(new Column("ManagedDomain", "AD_DOMAIN_NAME"));
            sq.addSelectColumn(new Column("ManagedDomain", "IS_AD_DOMAIN"));
            sq.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            sq.addSelectColumn(new Column("Resource", "NAME"));
            Join resourceJoin = new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            sq.addJoin(resourceJoin);
            Criteria customerIDCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            Criteria domainNameCrit = new Criteria(Column.getColumn("Resource", "NAME"), domainName, QueryConstants.EQUAL);
            sq.setCriteria(customerIDCrit.and(domainNameCrit));
            DMDataSetWrapper dataSetWrapper = DMDataSetWrapper.executeQuery(sq);
            if (dataSetWrapper.next()) {
                Boolean isADDomain = (Boolean) dataSetWrapper.getValue("IS_AD_DOMAIN");
                if (isADDomain) {
                    domainGUID = (String) dataSetWrapper.getValue("GUID");
                } else {
                    domainGUID = String.valueOf(dataSetWrapper.getValue("RESOURCE_ID"));
                }
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getGUIDFromDomainName ", e);
        }
        return domainGUID;
    }

    /**
     * Maps every domain of the customer by the same key getGUIDFromDomainName returns. The value
     * is AD_DOMAIN_NAME for AD domains and the Resource NAME otherwise. A null customerID throws
     * before the try. A repeated key keeps the last row read. If an exception occurs midway, the
     * rows read so far are returned.
     */
    public static Map<String, String> getGUIDDomainNameMap(Long customerID) {
        Objects.requireNonNull(customerID, "Customer ID cannot be null");
        Map<String, String> guidDomainNameMap = new HashMap<>();
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedDomain"));
            sq.addSelectColumn(new Column("ManagedDomain", "GUID"));
            sq.addSelectColumn(new Column("ManagedDomain", "AD_DOMAIN_NAME"));
            sq.addSelectColumn(new Column("ManagedDomain", "IS_AD_DOMAIN"));
            sq.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            sq.addSelectColumn(new Column("Resource", "NAME"));
            Join resourceJoin = new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            sq.addJoin(resourceJoin);
            sq.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            DMDataSetWrapper dataSetWrapper = DMDataSetWrapper.executeQuery(sq);
            while (dataSetWrapper.next()) {
                Boolean isADDomain = (Boolean) dataSetWrapper.getValue("IS_AD_DOMAIN");
                if (isADDomain) {
                    String guid = (String) dataSetWrapper.getValue("GUID");
                    String domainName = (String) dataSetWrapper.getValue("AD_DOMAIN_NAME");
                    guidDomainNameMap.put(guid, domainName);
                } else {
                    Long resourceId = (Long) dataSetWrapper.getValue("RESOURCE_ID");
                    String domainName = (String) dataSetWrapper.getValue("NAME");
                    guidDomainNameMap.put(resourceId.toString(), domainName);
                }
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getGUIDDomainNameMap ", e);
        }
        return guidDomainNameMap;
    }

    /**
     * Swaps each key with its value. When two keys share a value, the one iterated last wins, so
     * the result can be smaller than the input; for example {a=x, b=x} gives a single entry for x.
     */
    public static Map<String, String> invertMap(Map<String, String> map) {
        Map<String, String> inv = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            inv.put(entry.getValue(), entry.getKey());
        }
        return inv;
    }

    /**
     * Returns null for logins in the admin role or holding CA_Write, meaning no restriction.
     * Otherwise the criteria ORs together groups owned by the current user, groups created by
     * admins (per the SyM flags), groups owned by same-scope equal- or sub-set technicians, and
     * shared groups of super-set technicians and admin-role users. Groups mapped to the login are
     * added when includeScopeCG is set. It also returns null if anything throws.
     */
    public Criteria getTechnicianCGShareCriteria(Long customerId,  List<Integer> groupType, final List<Integer> groupCategory, boolean includeScopeCG, boolean skipTechCGShare){
        Criteria criteria = null;
        try {
            Long loginId = DMUserHandler.getLoginId();
            Map<String, Boolean> shareSettings = getStaticCGShareSettings(customerId);
            boolean techCGShareEnabled = (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING")) || (shareSettings.get("SUB_SET_SHARING") != null && shareSettings.get("SUB_SET_SHARING"));
            boolean higherTechShareEnabled = shareSettings.get("SUPER_SET_SHARING") != null && shareSettings.get("SUPER_SET_SHARING") ;
            List<Long> otherScopeTechList = new ArrayList<>();
            List<Long> higherTechUserIds = new ArrayList<>();
            List<Long> lowerScopeTechIds = new ArrayList<>();
            boolean isCurrentUserAdmin = DMUserHandler.isUserInAdminRole(loginId) || DMUserHandler.isUserInRole(loginId, "CA_Write");
            if (!isCurrentUserAdmin) {
                Criteria adminCGShareCriteria=null;
                Criteria otherTechCGCriteria = null;
                Criteria highScopeCriteria = null;
                // Groups the current user owns are always visible; every other part is ORed onto
                // this base.
                Criteria currentUserCriteria = new Criteria(Column.getColumn("CustomGroupExtn", "OWNED_BY"), DMUserHandler.getUserID(loginId), QueryConstants.EQUAL);
                
                boolean isCompCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isCompCGShareSettingsEnabled"));
                boolean isUserCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isUserCGShareSettingsEnabled"));
                if(isCompCGShareSettingsEnabled || isUserCGShareSettingsEnabled) {
                    List<String> roleNameList = Arrays.asList(new String[]{"Common_Write", "CA_Write"});
                    List<Long> adminUsersUserIdList = getUserIDsForAAARoleName(roleNameList, customerId);
                    adminUsersUserIdList.add(DMUserHandler.getUserID(EventConstant.DC_SYSTEM_USER));
                    adminUsersUserIdList.add(null);
                    adminCGShareCriteria = new Criteria(Column.getColumn("CustomGroupExtn", "CREATED_BY"), adminUsersUserIdList.toArray(), QueryConstants.IN);
                    Criteria compTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL);
                    Criteria userTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 2, QueryConstants.EQUAL);
                    Criteria groupCategoryCriteria = null;
                    if(groupCategory!= null && !groupCategory.isEmpty()) {
                        groupCategoryCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), groupCategory.toArray(), QueryConstants.IN);
                    }

                    // A null groupType, or one containing both 1 and 2, keeps admin groups of any
                    // type. A groupType with only 1 needs the computer flag, and one with only 2
                    // needs the user flag; without the flag the admin part is dropped. Example:
                    // [1] with only the user flag on gives null. A list holding neither 1 nor 2
                    // keeps the unnarrowed criteria.
                    if(groupType == null || (groupType.contains(1) && groupType.contains(2))) {
                        adminCGShareCriteria = new Criteria(Column.getColumn("CustomGroupExtn", "CREATED_BY"), adminUsersUserIdList.toArray(), QueryConstants.IN);
                    } else if(groupType != null && groupType.contains(1)) {
                        if(!isCompCGShareSettingsEnabled) {
                            adminCGShareCriteria = null;
                        } else {
                            adminCGShareCriteria = adminCGShareCriteria.and(compTypeCri);
                        }
                    } else if(groupType != null && groupType.contains(2)) {
                        if(!isUserCGShareSettingsEnabled) {
                            adminCGShareCriteria = null;
                        } else {
                            adminCGShareCriteria = adminCGShareCriteria.and(userTypeCri);
                        }
                    }
                    if(groupCategoryCriteria != null && adminCGShareCriteria != null) {
                        adminCGShareCriteria = adminCGShareCriteria.and(groupCategoryCriteria);
                    }
                }
                // Technician-owned groups are only considered when the request can include
                // GROUP_TYPE 1 and GROUP_CATEGORY 1; a null list counts as "any" for each.
                if((groupType == null || groupType.contains(1)) && (groupCategory == null || groupCategory.contains(1)) ) {
                    if (techCGShareEnabled) {
                        if (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING")) {
                            otherScopeTechList.addAll(TechnicianScopeCoreUtil.getSameScopeEqualSetUserIds(loginId, customerId));
                        }
                        if ((shareSettings.get("SUB_SET_SHARING") != null && shareSettings.get("SUB_SET_SHARING"))) {
                            lowerScopeTechIds = TechnicianScopeCoreUtil.getSameScopeSubSetUserIds(loginId, customerId);
                            otherScopeTechList.addAll(lowerScopeTechIds);
                        }
                        // Adding the current user's own ID keeps the IN list non-empty even when
                        // both lookups return nothing.
                        otherScopeTechList.add(DMUserHandler.getUserID(loginId));
                        // Shares between peer technicians only cover groups of category 1, type 1
                        // and membership type 1.
                        otherTechCGCriteria = new Criteria(Column.getColumn("CustomGroupExtn", "OWNED_BY"), otherScopeTechList.toArray(), QueryConstants.IN);
                        otherTechCGCriteria = otherTechCGCriteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 1, QueryConstants.EQUAL));
                        otherTechCGCriteria = otherTechCGCriteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL));
                        otherTechCGCriteria = otherTechCGCriteria.and(new Criteria(Column.getColumn("CustomGroup", "MEMBERSHIP_TYPE"), 1, QueryConstants.EQUAL));
                    }
                    if (higherTechShareEnabled) {
                        List<String> roleNameList = Arrays.asList(new String[]{"Common_Write", "CA_Write"});
                        // Unless skipTechCGShare is set, the role list gains All_Managed_Computer
                        // and super-set technicians are added; with it set, only Common_Write and
                        // CA_Write holders count as higher users.
                        if(!skipTechCGShare) {
                            roleNameList = Arrays.asList(new String[]{"Common_Write","CA_Write","All_Managed_Computer"});
                            higherTechUserIds.addAll(TechnicianScopeCoreUtil.getSameScopeSuperSetUserIds(loginId, customerId));
                        }
                        higherTechUserIds.addAll(getUserIDsForAAARoleName(roleNameList, customerId));
                        // Only users who own at least one shared group remain. The list holds one
                        // entry per shared group, so IDs can repeat, which the IN criteria
                        // tolerates.
                        higherTechUserIds = getSharedCGUsersAlone(higherTechUserIds);
                        if(!higherTechUserIds.isEmpty()) {
                            highScopeCriteria = new Criteria(Column.getColumn("CustomGroupExtn", "OWNED_BY"), higherTechUserIds.toArray(), QueryConstants.IN);
                            highScopeCriteria = highScopeCriteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 1, QueryConstants.EQUAL));
                            highScopeCriteria = highScopeCriteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL));
                            highScopeCriteria = highScopeCriteria.and(new Criteria(Column.getColumn("CustomGroup", "MEMBERSHIP_TYPE"), 1, QueryConstants.EQUAL));
                            highScopeCriteria = highScopeCriteria.and(new Criteria(Column.getColumn("CustomGroupExtn", "IS_SHARED"), true, QueryConstants.EQUAL));
                        }
                    }
                }
                // The if/else ladder below covers all seven combinations of the three optional
                // parts, so each non-null part is ORed exactly once.
                criteria = currentUserCriteria;
                if(otherTechCGCriteria != null && adminCGShareCriteria != null && highScopeCriteria != null) {
                    criteria = criteria.or(adminCGShareCriteria).or(otherTechCGCriteria).or(highScopeCriteria);
                } else if(otherTechCGCriteria != null && adminCGShareCriteria != null) {
                    criteria = criteria.or(adminCGShareCriteria).or(otherTechCGCriteria);
                } else if(otherTechCGCriteria != null && highScopeCriteria != null) {
                    criteria = criteria.or(otherTechCGCriteria).or(highScopeCriteria);
                } else if(adminCGShareCriteria != null && highScopeCriteria != null) {
                    criteria = criteria.or(adminCGShareCriteria).or(highScopeCriteria);
                } else if(adminCGShareCriteria != null) {
                    criteria = criteria.or(adminCGShareCriteria);
                } else if(otherTechCGCriteria != null) {
                    criteria = criteria.or(otherTechCGCriteria);
                } else if(highScopeCriteria != null) {
                    criteria = criteria.or(highScopeCriteria);
                }
                // Adds type 1 groups mapped to this login in UserCustomGroupMapping. The not-null
                // check on LOGIN_ID also removes rows where the left join found no mapping.
                if (includeScopeCG) {
                    Long currentUserLoginId = DMUserHandler.getLoginId();
                    Criteria userCGMapCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), currentUserLoginId, QueryConstants.EQUAL);
                    Criteria computerTypeCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL);
                    Criteria nonScopeStUnqCGRemovalCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), null, QueryConstants.NOT_EQUAL);
                    criteria = criteria.or(userCGMapCriteria.and(computerTypeCriteria).and(nonScopeStUnqCGRemovalCriteria));
                }
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getTechnicianCGShareCriteria ", e);
        }
        return criteria;
    }

    /**
     * Same as the six-argument form with skipTechCGShare false, so super-set technicians and
     * All_Managed_Computer holders are included.
     */
    public void appendCGShareCriteria(SelectQuery selectQuery, Long customerId,List<Integer> groupType, List<Integer> groupCategory, boolean includeScopeCG) throws DataAccessException {
        appendCGShareCriteria(selectQuery,customerId,groupType,groupCategory,includeScopeCG,false);
    }
    /**
     * Leaves the query unchanged for admin and CA_Write logins. Otherwise the query must contain
     * CustomGroup or Resource, or a DataAccessException is thrown. Missing joins are added in
     * order: Resource to CustomGroup, CustomGroup to CustomGroupExtn (an inner join, which drops
     * groups without an extension row), and UserCustomGroupMapping as a left join when
     * includeScopeCG is set. Finally the share criteria is ANDed into the query.
     */
    public void  appendCGShareCriteria(SelectQuery selectQuery, Long customerId,List<Integer> groupType, List<Integer> groupCategory, boolean includeScopeCG, boolean skipTechCGShare) throws DataAccessException { 
        Long loginId = DMUserHandler.getLoginId();
        if (DMUserHandler.isUserInAdminRole(loginId) || DMUserHandler.isUserInRole(loginId, "CA_Write")) {
            return;
        }
        List<Table> tableList = selectQuery.getTableList();
        if (!tableList.contains(Table.getTable("CustomGroup")) && !tableList.contains(Table.getTable("Resource"))) {
            throw new DataAccessException("CustomGroup/Resource table is missing in select query to add custom group share criteria");
        } else if (!tableList.contains(Table.getTable("CustomGroup")) && tableList.contains(Table.getTable("Resource"))) {
            selectQuery.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // The local table list is updated after each added join so the following checks see
            // the table and do not add it twice.
            tableList.add(Table.getTable("CustomGroup"));
        }

        if (!tableList.contains(Table.getTable("CustomGroupExtn")) && tableList.contains(Table.getTable("CustomGroup"))) {
            selectQuery.addJoin(new Join("CustomGroup", "CustomGroupExtn", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            tableList.add(Table.getTable("CustomGroupExtn"));
        } else if (!tableList.contains(Table.getTable("CustomGroupExtn"))) {
            throw new DataAccessException("Unable to add Custom Group Sharing criteria due to Custom Group table missing in select query");
        }
        if(includeScopeCG && !tableList.contains(Table.getTable("UserCustomGroupMapping")) && tableList.contains(Table.getTable("CustomGroup"))) {
            selectQuery.addJoin(new Join("CustomGroup", "UserCustomGroupMapping", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.LEFT_JOIN));
            tableList.add(Table.getTable("UserCustomGroupMapping"));
        }
        
        Criteria criteria = getTechnicianCGShareCriteria(customerId, groupType, groupCategory, includeScopeCG, skipTechCGShare);                
        Criteria queryCriteria = selectQuery.getCriteria();
        // With no existing criteria on the query, the share criteria becomes the whole filter.
        queryCriteria = queryCriteria == null ? criteria : queryCriteria.and(criteria);
        selectQuery.setCriteria(queryCriteria);
    }

    
    /**
     * Returns OWNED_BY for every shared CustomGroupExtn row owned by one of the given users. Users
     * without shared groups are dropped, and users with several appear once per group. Example:
     * for [7,8], where 7 owns two shared groups and 8 none, the result is [7,7]. It is empty on
     * error, including a null input, which throws inside the try.
     */
    public static List<Long> getSharedCGUsersAlone(List<Long>userIds) {
        List<Long> sharedUsers = new ArrayList<>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroupExtn"));
            selectQuery.addSelectColumn(new Column("CustomGroupExtn", "*"));
            selectQuery.setCriteria(new Criteria(new Column("CustomGroupExtn", "IS_SHARED"), true, QueryConstants.EQUAL).and(new Criteria(new Column("CustomGroupExtn", "OWNED_BY"), userIds.toArray(), QueryConstants.IN)));
            DataObject cgExtnDO = SyMUtil.getPersistence().get(selectQuery);
            Iterator iterator = cgExtnDO.getRows("CustomGroupExtn");
            while (iterator.hasNext()) {
                Row row = (Row)iterator.next();
                sharedUsers.add((Long)row.get("OWNED_BY"));
            }
        } catch (Exception ex) {
            cgLogger.log(Level.WARNING, "Exception in getting Shared CG User List", ex);
        }
        return sharedUsers;
    }

    /**
     * Reads the settings from the database on each call; true when equal-set or sub-set sharing is
     * true, and a missing key counts as false.
     */
    public boolean isTechCGShareEnabled(Long customerID) {
        Map<String, Boolean> shareSettings = getStaticCGShareSettings(customerID);
        boolean techCGShareEnabled = (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING"))||(shareSettings.get("SUB_SET_SHARING") != null && shareSettings.get("SUB_SET_SHARING"));
        return techCGShareEnabled;
    }

    /**
     * Reads the settings on each call; true only when SUB_SET_SHARING is present and true.
     */
    public boolean isLowScopeTechCGShareEnabled(Long customerID) {
        Map<String, Boolean> shareSettings = getStaticCGShareSettings(customerID);
        boolean lowTechCGShareEnabled = (shareSettings.get("SUB_SET_SHARING") != null && shareSettings.get("SUB_SET_SHARING"));
        return lowTechCGShareEnabled;
    }

    /**
     * Reads the settings on each call; true only when EQUAL_SET_SHARING is present and true.
     */
    public boolean isSameScopeTechCGShareEnabled(Long customerID) {
        Map<String, Boolean> shareSettings = getStaticCGShareSettings(customerID);
        boolean sameTechCGShareEnabled = (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING"));
        return sameTechCGShareEnabled;
    }
    
    /**
     * Reads the settings on each call; true only when SUPER_SET_SHARING is present and true.
     */
    public boolean isHigherTechShareEnabled(Long customerID) {
        Map<String, Boolean> shareSettings = getStaticCGShareSettings(customerID);
        boolean higherTechShareEnabled = (shareSettings.get("SUPER_SET_SHARING") != null && shareSettings.get("SUPER_SET_SHARING"));
        return higherTechShareEnabled;
    }
    
    /**
     * Returns IS_SHARED from the group's CustomGroupExtn row. It returns false when no row exists,
     * or when the lookup or the unboxing of a null IS_SHARED throws, which is caught and logged.
     */
    public boolean getCGShareStatus(Long cgResourceID) {
        boolean isSharedCG = false;
        try {
            DataObject cgExtnDO = DataAccess.get("CustomGroupExtn", new Criteria(new Column("CustomGroupExtn", "RESOURCE_ID"), cgResourceID, QueryConstants.EQUAL));
            if(cgExtnDO != null && !cgExtnDO.isEmpty()){
                Row cgExtnRow = cgExtnDO.getFirstRow("CustomGroupExtn");
                isSharedCG = (boolean) cgExtnRow.get("IS_SHARED");
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getCGDescription ", e);
        }
        return isSharedCG;
    }

}
