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

    /** Sets each collection's status and remarks on each device. */
    public void updateStatusForCollntoRes(List resourceList, List collectionList, int status, String remarks) throws DataAccessException {
        for (Object collectionId : collectionList) {
            updateStatusForCollntoRes(resourceList, (Long) collectionId, status, remarks);
        }
    }

    /**
     * As updateStatusForCollntoRes, each collection only on the devices collnToRes gives it (all
     * devices when collnToRes is null).
     */
    public void updateStatusForCollntoRes(List resourceList, List collectionList, int status, String remarks, java.util.HashMap collnToRes) throws DataAccessException {
        for (Object collectionId : collectionList) {
            List devices = new java.util.ArrayList(resourceList);
            if (collnToRes != null) {
                devices.retainAll(collnToRes.get(collectionId) == null ? new java.util.ArrayList() : (List) collnToRes.get(collectionId));
            }
            updateStatusForCollntoRes(devices, (Long) collectionId, status, remarks);
        }
    }

    /** Sets the collection's status on each device, keeping the remarks a device already has. */
    public void updateStatusForCollntoRes(List resourceList, Long collectionId, int status) throws DataAccessException {
        for (Object resourceId : resourceList) {
            Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            DataObject statusDO = MDMUtil.getPersistence().get("CollnToResources", criteria);
            updateStatusForCollntoRes(java.util.Collections.singletonList(resourceId), collectionId, status,
                    statusDO.isEmpty() ? null : (String) statusDO.getFirstValue("CollnToResources", "REMARKS"));
        }
    }

    /**
     * Sets each collection's status and remarks on each device. The flag (the one caller passes
     * FALSE) says no more than that; it changes nothing here.
     */
    public void updateStatusForCollntoResDO(List resourceList, List collectionList, int status, String remarks, Boolean flag) throws DataAccessException {
        updateStatusForCollntoRes(resourceList, collectionList, status, remarks);
    }
}
