/*
 * Reads the STATUS recorded for a collection in CollectionStatus, returning -1 when the collection
 * has no row or the read fails.
 */
package com.me.devicemanagement.framework.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collections the framework knows of: their status (CollectionStatus).
 */
public class CollectionUtil {
    private static Logger logger = Logger.getLogger(CollectionUtil.class.getName());

    /** STATUS of the collection, -1 when it has none. */
    public static int getCollectionStatus(Long collectionId) {
        try {
            DataObject dataObject = DataAccess.get("CollectionStatus", new Criteria(Column.getColumn("CollectionStatus", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                // When several rows match, the first is used; a null STATUS throws on unboxing,
                // which the catch below turns into -1.
                return (Integer) dataObject.getFirstValue("CollectionStatus", "STATUS");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting status of collection " + collectionId, ex);
        }
        // The same -1 stands for both a missing row and an error, so callers cannot tell them
        // apart.
        return -1;
    }
}
