/*
 * Deletes sequential-command rows in MdSeqCmdToDevice for given devices and collections.
 * removeEarlierVersionSeqProfileCommand collects, for each profile, every collection linked to it
 * in ProfileToCollection and drops the current collection from that list. It then passes the
 * remainder with the devices to removeSeqInstallProfileCmd, which issues a single delete matching
 * both lists. Failures are logged and swallowed, so callers get no signal that a delete did not
 * happen.
 */
package com.me.mdm.server.seqcommands;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The sequential commands of collections waiting for devices (MdSeqCmdToDevice: RESOURCE_ID,
 * COLLECTION_ID, COMMAND_ID), run one after the other on the device. Nothing in this program
 * queues one.
 */
public class SeqCmdUtils {

    private static final Logger LOGGER = Logger.getLogger("MDMProfileDistributionLog");
    private static SeqCmdUtils seqCmdUtils;

    public static SeqCmdUtils getInstance() {
        if (seqCmdUtils == null) {
            seqCmdUtils = new SeqCmdUtils();
        }
        return seqCmdUtils;
    }

    /** The sequential commands of the profiles' earlier collections no longer wait for the devices. */
    public void removeEarlierVersionSeqProfileCommand(List resourceList, Map<Long, Long> profileCollectionMap) {
        try {
            for (Map.Entry<Long, Long> profileCollection : profileCollectionMap.entrySet()) {
                // A fresh list per profile keeps one profile's collections out of another
                // profile's delete.
                List collections = new ArrayList();
                Iterator rows = DataAccess.get("ProfileToCollection", new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileCollection.getKey(), QueryConstants.EQUAL)).getRows("ProfileToCollection");
                while (rows.hasNext()) {
                    collections.add(((Row) rows.next()).get("COLLECTION_ID"));
                }
                // The map value is a Long, so this is remove(Object) and drops the current
                // collection by equality, not by index. For example, collections 5, 8 and 9 with
                // current 9 leave 5 and 8 to delete.
                collections.remove(profileCollection.getValue());
                removeSeqInstallProfileCmd(resourceList, collections);
            }
        } catch (Exception ex) {
            // The try wraps the whole loop, so an exception for one profile stops the profiles
            // after it from being processed.
            LOGGER.log(Level.SEVERE, "Exception while removing earlier sequential commands of " + profileCollectionMap, ex);
        }
    }

    /** The collections' sequential commands no longer wait for the devices. */
    public void removeSeqInstallProfileCmd(List resourceList, List collectionList) {
        // When either list is empty, as MDMUtil.isCollectionEmpty judges it, nothing is deleted.
        if (MDMUtil.isCollectionEmpty(resourceList) || MDMUtil.isCollectionEmpty(collectionList)) {
            return;
        }
        try {
            // The two IN criteria are ANDed, so a row goes only when both its collection and its
            // device are listed; 2 devices and 3 collections match at most 6 rows.
            MDMUtil.getPersistence().delete(new Criteria(Column.getColumn("MdSeqCmdToDevice", "COLLECTION_ID"), collectionList.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("MdSeqCmdToDevice", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN)));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while removing sequential commands of " + collectionList, ex);
        }
    }
}
