/*
 * Finds which identity certificates a collection's payloads use, and narrows a set of certificate
 * ids to one CERTIFICATE_TYPE. The collection lookup runs one query per certificate-mapped payload
 * table that ProfileCertificateUtil lists. Each query joins the collection to its config data
 * items and on to that table, and the certificate column values are merged into one set. The
 * filter methods then keep only the ids whose ScepConfigurations row has the wanted type.
 */
package com.adventnet.sym.server.mdm.certificates.scep;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.mdm.config.ProfileCertificateUtil;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.certificate.CertificateMapping;
import com.me.mdm.server.profiles.ProfilePayloadMapping;

import java.util.HashSet;
import java.util.Set;

/**
 * The identity certificates (ScepConfigurations: CERTIFICATE_TYPE 5 SCEP, 7 ACME) that the
 * payloads of a collection name.
 */
public class IdentityCertificateDBHandler {

    /**
     * The CERTIFICATE_TYPE code that filterScepIds passes on.
     */
    public static final int SCEP = 5;

    /** The certificates named by the items of the collection's configurations. */
    public static Set<Long> getIdentityCertsBelongingToCollection(Long collectionId) throws Exception {
        // A set, so a certificate named by several payloads appears once.
        Set<Long> certificateIds = new HashSet<>();
        for (ProfilePayloadMapping mapping : new ProfileCertificateUtil().certificatesMapptedTableList) {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            // The inner join keeps only the config data items of the collection's configurations.
            query.addJoin(new Join("CfgDataToCollection", "ConfigDataItem", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            ((CertificateMapping) mapping).addCfgDataItemJoin(query, Join.INNER_JOIN);
            // Selects every column of the payload table so its rows come back in the data object.
            query.addSelectColumn(Column.getColumn(mapping.getTableName(), "*"));
            query.setCriteria(new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            // The mapping names the column that holds the certificate id in its table.
            certificateIds.addAll(MDMDBUtil.getColumnValuesAsSet(MDMUtil.getPersistence().get(query).getRows(mapping.getTableName()), ((CertificateMapping) mapping).getCertificateColumn()));
        }
        return certificateIds;
    }

    /** The certificates among these of the type. */
    public static Set<Long> filterParticularCertificateIds(Set<Long> certificateIds, int certificateType) throws Exception {
        // Returns before an IN query with no values would run.
        if (certificateIds.isEmpty()) {
            return new HashSet<>();
        }
        Criteria criteria = new Criteria(Column.getColumn("ScepConfigurations", "SCEP_CONFIG_ID"), certificateIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("ScepConfigurations", "CERTIFICATE_TYPE"), certificateType, QueryConstants.EQUAL));
        // Ids with no ScepConfigurations row or of another type drop out. For example, {10, 11}
        // where only 11 has type 5 gives {11} from filterScepIds.
        return new HashSet<>(MDMDBUtil.getColumnValuesAsSet(MDMUtil.getPersistence().get("ScepConfigurations", criteria).getRows("ScepConfigurations"), "SCEP_CONFIG_ID"));
    }

    /** The SCEP certificates among these. */
    public static Set<Long> filterScepIds(Set<Long> certificateIds) throws Exception {
        return filterParticularCertificateIds(certificateIds, SCEP);
    }
}
