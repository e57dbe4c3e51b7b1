package com.adventnet.sym.server.status;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Statuses of configuration targets: their definitions (ConfigStatusDefn) and the targets of a
 * collection by status.
 */
public class StatusUtil {
    private static Logger logger = Logger.getLogger(StatusUtil.class.getName());

    /** STATUS_ID and STATUS_NAME of the status; empty when it is not defined. */
    public static Properties getStatusProps(int status) {
        Properties statusProps = new Properties();
        try {
            DataObject dataObject = DataAccess.get("ConfigStatusDefn", new Criteria(Column.getColumn("ConfigStatusDefn", "STATUS_ID"), status, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                statusProps.put("STATUS_ID", status);
                statusProps.put("STATUS_NAME", dataObject.getFirstValue("ConfigStatusDefn", "STATUS_NAME"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting status " + status, ex);
        }
        return statusProps;
    }

    /**
     * Target resources of the collection; with a status, those whose STATUS compares to it by the
     * comparator (0 equal, 1 not equal).
     */
    public static List getTargetResourceIdsForColln(Long collectionId, Integer status, int comparator) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
        if (status != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "STATUS"), status, comparator));
        }
        List resourceIds = new ArrayList();
        for (Iterator it = DataAccess.get("CollnToResources", criteria).getRows("CollnToResources"); it.hasNext();) {
            resourceIds.add(((Row) it.next()).get("RESOURCE_ID"));
        }
        return resourceIds;
    }
}
