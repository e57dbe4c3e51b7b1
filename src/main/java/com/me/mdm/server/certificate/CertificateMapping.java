package com.me.mdm.server.certificate;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.mdm.server.profiles.ProfilePayloadMapping;

import java.util.List;

/**
 * A payload table whose configuration items name a certificate or SCEP configuration in one
 * column.
 */
public class CertificateMapping extends ProfilePayloadMapping {

    private final String certificateColumn;

    public CertificateMapping(String tableName, String certificateColumn) {
        super(tableName);
        this.certificateColumn = certificateColumn;
    }

    public String getCertificateColumn() {
        return certificateColumn;
    }

    /** Joins the payload table to ConfigDataItem (Join.INNER_JOIN, Join.LEFT_JOIN ...). */
    public void addCfgDataItemJoin(SelectQuery selectQuery, int joinType) {
        selectQuery.addJoin(new Join("ConfigDataItem", tableName, new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, joinType));
    }

    /** The items naming any of the certificates. */
    public Criteria getCriteria(List certificateIds) {
        return new Criteria(Column.getColumn(tableName, certificateColumn), certificateIds.toArray(), QueryConstants.IN);
    }
}
