package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.List;

/**
 * The status of a collection on each device (CollnToResources: STATUS, REMARKS, APPLIED_TIME).
 */
public class MDMCollectionStatusUpdate {

    private static MDMCollectionStatusUpdate mdmCollectionStatusUpdate;

    public static MDMCollectionStatusUpdate getInstance() {
        if (mdmCollectionStatusUpdate == null) {
            mdmCollectionStatusUpdate = new MDMCollectionStatusUpdate();
        }
        return mdmCollectionStatusUpdate;
    }

    /** Sets the collection's status and remarks on each device. */
    public void updateStatusForCollntoRes(List resourceList, Long collectionId, int status, String remarks) throws DataAccessException {
        for (Object resourceId : resourceList) {
            Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            DataObject statusDO = MDMUtil.getPersistence().get("CollnToResources", criteria);
            Row row = statusDO.isEmpty() ? new Row("CollnToResources") : statusDO.getRow("CollnToResources");
            row.set("COLLECTION_ID", collectionId);
            row.set("RESOURCE_ID", resourceId);
            row.set("STATUS", status);
            row.set("REMARKS", remarks);
            row.set("APPLIED_TIME", System.currentTimeMillis());
            if (statusDO.isEmpty()) {
                statusDO.addRow(row);
                MDMUtil.getPersistence().add(statusDO);
            } else {
                statusDO.updateRow(row);
                MDMUtil.getPersistence().update(statusDO);
            }
        }
    }
}
