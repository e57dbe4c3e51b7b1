/*
 * Reads and changes announcements through their AnnouncementDetails row, looked up by collection
 * id, and groups the members of custom groups by domain. getInstance creates one shared instance
 * on first use. Status changes go straight to the database as an update query, without loading
 * rows first. Each method catches and logs its exceptions and returns false, nothing or empty
 * maps.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.collections.MultiHashMap;

/**
 * Announcements are configurations whose collection has an AnnouncementDetails row holding the
 * announcement's status (2 stopped, 3 running, 4 deleted).
 */
public class AnnouncementUtil {
    private static Logger logger = Logger.getLogger("ToolsLogger");
    private static AnnouncementUtil announcementUtil = null;

    public static AnnouncementUtil getInstance() {
        if (announcementUtil == null) {
            announcementUtil = new AnnouncementUtil();
        }
        return announcementUtil;
    }

    /**
     * A failed query also returns false, the same as a collection that is not an announcement.
     */
    public boolean isAnnouncement(Long collectionId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("AnnouncementDetails", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
            return !DataAccess.get("AnnouncementDetails", criteria).isEmpty();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking announcement for collection " + collectionId, e);
        }
        return false;
    }

    /**
     * The update query writes without reading. A collection without an AnnouncementDetails row
     * changes nothing and raises no error.
     */
    public void changeAnnouncementStatus(int status, Long collectionId) {
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("AnnouncementDetails");
            updateQuery.setCriteria(new Criteria(Column.getColumn("AnnouncementDetails", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            updateQuery.setUpdateColumn("ANNOUNCEMENT_STATUS", status);
            DataAccess.update(updateQuery);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while changing status of announcement " + collectionId, e);
        }
    }

    /**
     * The members of the given custom groups by domain: "key" maps each domain to the members'
     * resource ids, "value" maps it to their names.
     */
    public HashMap getDomainNameMapping(ArrayList customGroupIds) {
        HashMap mapping = new HashMap();
        // A MultiHashMap collects every value put under a key, e.g. two computers in domain
        // "SALES" give "SALES" two resource ids. Both maps are filled in the same loop, one id and
        // one name per row.
        MultiHashMap domainVsResourceId = new MultiHashMap();
        MultiHashMap domainVsResourceName = new MultiHashMap();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // A null list throws before the query runs. The catch logs it and empty maps are
            // returned.
            query.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupIds.toArray(), QueryConstants.IN));
            query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            DataObject dataObject = DataAccess.get(query);
            // Only computers found through the join are grouped. Group ids with no members add
            // nothing.
            Iterator rows = dataObject.getRows("Resource");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                String domain = (String) row.get("DOMAIN_NETBIOS_NAME");
                domainVsResourceId.put(domain, row.get("RESOURCE_ID"));
                domainVsResourceName.put(domain, row.get("NAME"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while mapping domains of custom groups " + customGroupIds, e);
        }
        // Both keys are always present, holding empty maps when the query failed.
        mapping.put("key", domainVsResourceId);
        mapping.put("value", domainVsResourceName);
        return mapping;
    }
}
