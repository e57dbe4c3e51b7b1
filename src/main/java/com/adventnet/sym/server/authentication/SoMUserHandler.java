/*
 * Answers questions about a technician's management scope by reading mapping tables keyed by
 * LOGIN_ID, and also looks up a user's email. getMappedValues is the shared reader: it returns one
 * column from every row of a mapping table for a login, and the custom-group, remote-office and
 * scope checks are built on it. isUserManagingComputer first uses the inherited all-computers
 * check, then looks for the computer among the members of the login's custom groups, then among
 * the resources of its remote offices. Database failures inside these methods are logged as
 * warnings and turned into an empty or false result instead of being thrown.
 */
package com.adventnet.sym.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The framework's users and roles, with each technician's scope of management: the custom
 * groups (UserCustomGroupMapping) and remote offices (UserRemoteOfficeMapping) mapped to the
 * login; a technician in the All_Managed_Computer role manages every computer.
 */
public class SoMUserHandler extends DMUserHandler {
    private static Logger logger = Logger.getLogger(SoMUserHandler.class.getName());

    /** The user's contact details: EMAIL_ID ("" when none). */
    public static Properties getContactInfoProp(Long userId) {
        // The default is set before the query, so the caller still gets an EMAIL_ID key when the
        // query throws.
        Properties contact = new Properties();
        contact.setProperty("EMAIL_ID", "");
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AaaUserContactInfo"));
            // An inner join, so a user-contact link with no matching AaaContactInfo row returns
            // nothing and the default stays.
            query.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("AaaContactInfo", "*"));
            query.addSelectColumn(Column.getColumn("AaaUserContactInfo", "*"));
            query.setCriteria(new Criteria(Column.getColumn("AaaUserContactInfo", "USER_ID"), userId, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(query);
            // The null check is needed because Properties, being a Hashtable, rejects null values
            // in setProperty. When the user has several contact rows, only the first email is
            // used.
            if (!dataObject.isEmpty() && dataObject.getFirstValue("AaaContactInfo", "EMAILID") != null) {
                contact.setProperty("EMAIL_ID", (String) dataObject.getFirstValue("AaaContactInfo", "EMAILID"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting contact details of user " + userId, ex);
        }
        return contact;
    }

    /**
     * Package-private helper that collects the named column from every row of the table whose
     * LOGIN_ID equals loginId, keeping duplicates. On an exception it logs and returns whatever
     * was collected, usually an empty list, so callers treat a failed read the same as having no
     * mapping.
     */
    static List getMappedValues(String table, Long loginId, String column) {
        List values = new ArrayList();
        try {
            for (Iterator it = DataAccess.get(table, new Criteria(Column.getColumn(table, "LOGIN_ID"), loginId, QueryConstants.EQUAL)).getRows(table); it.hasNext();) {
                values.add(((Row) it.next()).get(column));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading " + table + " of login " + loginId, ex);
        }
        return values;
    }

    /**
     * True when at least one UserCustomGroupMapping row exists for the login. A read failure gives
     * false.
     */
    public static boolean isUserMappedWithCustomGroup(Long loginId) {
        return !getMappedValues("UserCustomGroupMapping", loginId, "GROUP_RESOURCE_ID").isEmpty();
    }

    /**
     * Same test against UserRemoteOfficeMapping rows.
     */
    public static boolean isUserMappedWithRO(Long loginId) {
        return !getMappedValues("UserRemoteOfficeMapping", loginId, "BRANCH_OFFICE_ID").isEmpty();
    }

    /** The logins of the technicians that the custom group is mapped to. */
    public static ArrayList<Long> getUserListForCG(Long groupId) {
        ArrayList<Long> loginIds = new ArrayList<Long>();
        try {
            // Each LOGIN_ID is cast to Long and duplicates are kept. On failure the logins read so
            // far are returned after a warning.
            for (Iterator it = DataAccess.get("UserCustomGroupMapping", new Criteria(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL)).getRows("UserCustomGroupMapping"); it.hasNext();) {
                loginIds.add((Long) ((Row) it.next()).get("LOGIN_ID"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting technicians of group " + groupId, ex);
        }
        return loginIds;
    }

    /** True when the computer is in the technician's scope. */
    public static boolean isUserManagingComputer(Long loginId, Long resourceId) {
        // The all-computers check comes first, so no mapping queries run for technicians who
        // manage every computer.
        if (isUserManagingAllComputers(loginId)) {
            return true;
        }
        try {
            List groups = getMappedValues("UserCustomGroupMapping", loginId, "GROUP_RESOURCE_ID");
            // The query matches any CustomGroupMemberRel row whose group is one of the login's
            // groups (IN) and whose member is the computer. Worked: groups [g1, g2] and resource r
            // are in scope when a row (g2, r) exists. An empty group list skips the query.
            if (!groups.isEmpty() && !DataAccess.get("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groups.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), resourceId, QueryConstants.EQUAL))).isEmpty()) {
                return true;
            }
            // Reached only when no mapped custom group holds the computer. Remote offices are then
            // checked the same way through BranchMemberResourceRel.
            List offices = getMappedValues("UserRemoteOfficeMapping", loginId, "BRANCH_OFFICE_ID");
            return !offices.isEmpty() && !DataAccess.get("BranchMemberResourceRel", new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), offices.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL))).isEmpty();
        } catch (Exception ex) {
            // A failure in either lookup logs and falls through to false, leaving the computer out
            // of scope.
            logger.log(Level.WARNING, "Exception while checking scope of login " + loginId, ex);
        }
        return false;
    }
}
