/*
 * Gathers the CIS compliance helpers the DB sync uses, behind a lazily created singleton. The sync
 * now message follows the stored CIS_LAST_UPDATE_STATUS; populateSupersededProfilesList and
 * populateBuiltInNewProfilesList both take the last release time and look at changes strictly
 * after it. A missing agent data zip resets the CIS module versions, and suspendComplianceConfigs
 * marks every quarantine group's collection. Every method catches and logs its own exceptions, and
 * list methods then return what they had gathered.
 */
package com.me.dc.compliance.core.utils;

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
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.message.MessageProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * CIS compliance helpers for the DB sync: the sync now message, the profiles whose policies
 * were superseded or newly released since the last sync, the agents' compliance data zip; and the
 * suspension of the compliance configurations.
 */
public class ComplianceUtil {

    private static Logger logger = Logger.getLogger("ComplianceLogger");
    private static ComplianceUtil complianceUtil = null;

    public static synchronized ComplianceUtil getInstance() {
        if (complianceUtil == null) {
            complianceUtil = new ComplianceUtil();
        }
        return complianceUtil;
    }

    /**
     * Shows the message that the CIS database is not up to date while the last sync failed, hides
     * it otherwise.
     */
    public void checkToShowSyncNowMsg() {
        try {
            // Only the exact value dc.common.FAILURE counts as failed; a null or any other value
            // hides the message.
            boolean isFailed = "dc.common.FAILURE".equals(PatchUtil.getInstance().getPatchReportParameter("CIS_LAST_UPDATE_STATUS"));
            if (isFailed) {
                MessageProvider.getInstance().unhideMessage("CIS_DB_NOT_UPTODATE");
            } else {
                MessageProvider.getInstance().hideMessage("CIS_DB_NOT_UPTODATE");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking the CIS sync now message", e);
        }
    }

    /**
     * Records in ProfileSupersede every profile holding a policy superseded after the given time,
     * and returns the custom policy groups that contain those profiles.
     */
    public List populateSupersededProfilesList(Long lastReleaseTime) {
        List policyGrpIdList = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("XCCDFPolicyToProfiles"));
            // Joins each profile's policy to PolicySupersede through SUPERCEDE_POLICYID, so
            // profile rows whose policy was superseded are selected.
            selectQuery.addJoin(new Join("XCCDFPolicyToProfiles", "PolicySupersede", new String[] { "POLICYID" }, new String[] { "SUPERCEDE_POLICYID" }, Join.INNER_JOIN));
            // GREATER_THAN excludes a supersede recorded at exactly lastReleaseTime.
            selectQuery.setCriteria(new Criteria(Column.getColumn("PolicySupersede", "UPDATED_TIME"), lastReleaseTime, QueryConstants.GREATER_THAN));
            selectQuery.addSelectColumn(Column.getColumn("XCCDFPolicyToProfiles", "*"));
            DataObject profilesDO = DataAccess.get(selectQuery);
            List profileIdList = new ArrayList();
            Iterator rows = profilesDO.getRows("XCCDFPolicyToProfiles");
            while (rows.hasNext()) {
                Long profileId = (Long) ((Row) rows.next()).get("PROFILE_ID");
                // A profile reached through several superseded policies is kept once.
                if (!profileIdList.contains(profileId)) {
                    profileIdList.add(profileId);
                }
            }
            for (Object profileId : profileIdList) {
                Criteria profileCriteria = new Criteria(Column.getColumn("ProfileSupersede", "PROFILE_ID"), profileId, QueryConstants.EQUAL);
                DataObject supersedeDO = DataAccess.get("ProfileSupersede", profileCriteria);
                // A row is added only when the profile has none, so running again after the same
                // release adds no duplicates.
                if (supersedeDO.isEmpty()) {
                    Row row = new Row("ProfileSupersede");
                    row.set("PROFILE_ID", profileId);
                    supersedeDO.addRow(row);
                    // Each profile is written in its own update, so a failure partway keeps the
                    // rows added before it.
                    DataAccess.update(supersedeDO);
                }
            }
            // With no superseded profiles the group lookup is skipped and an empty list returned.
            if (!profileIdList.isEmpty()) {
                Criteria grpCriteria = new Criteria(Column.getColumn("CustomPolicyGrpToProfiles", "PROFILE_ID"), profileIdList.toArray(), QueryConstants.IN);
                Iterator grpRows = DataAccess.get("CustomPolicyGrpToProfiles", grpCriteria).getRows("CustomPolicyGrpToProfiles");
                while (grpRows.hasNext()) {
                    Long policyGrpId = (Long) ((Row) grpRows.next()).get("POLICY_GRP_ID");
                    // A group holding several superseded profiles is listed once.
                    if (!policyGrpIdList.contains(policyGrpId)) {
                        policyGrpIdList.add(policyGrpId);
                    }
                }
            }
            logger.log(Level.INFO, "Superseded profiles : " + profileIdList + " in policy groups : " + policyGrpIdList);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while populating the superseded profiles", e);
        }
        // After an exception the list holds only groups gathered before it, which is empty when
        // the failure came before the group lookup.
        return policyGrpIdList;
    }

    /**
     * When the agents' compliance data zip (Windows or Linux, client-data/compliance-resources) is
     * missing, the CIS modules' versions are reset, so the next compliance sync downloads it again.
     */
    public void updateComplianceDataZip() {
        try {
            // Ends in a separator so the zip names can be appended directly.
            String dir = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "compliance-resources" + File.separator;
            // Either zip missing is enough; versions are reset only when at least one of the two
            // is absent.
            if (!ApiFactory.getFileAccessAPI().isFileExists(dir + "compliance-data-gunzip.zip") || !ApiFactory.getFileAccessAPI().isFileExists(dir + "linux-compliance-data-gunzip.zip")) {
                DBSyncHandler.getInstance().updateDBVersionForCISModules();
                logger.log(Level.INFO, "Compliance data zip missing: CIS module versions reset");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating the compliance data zip", e);
        }
    }

    /**
     * Suspends (collection status 5) the configuration of every quarantine compliance group.
     */
    public void suspendComplianceConfigs() {
        try {
            // A null criteria fetches every QuarantineCustomGrp row.
            Iterator rows = DataAccess.get("QuarantineCustomGrp", (Criteria) null).getRows("QuarantineCustomGrp");
            while (rows.hasNext()) {
                // A failure on one collection stops the rest; those updated before stay suspended.
                CollectionUtil.updateCollectionStatus((Long) ((Row) rows.next()).get("COLLECTION_ID"), 5);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while suspending the compliance configurations", e);
        }
    }

    /**
     * The built-in profiles released after the given time.
     */
    public List populateBuiltInNewProfilesList(Long lastReleaseTime) {
        List profileIdList = new ArrayList();
        try {
            // Only profiles whose TIMESTAMP is strictly after lastReleaseTime; a profile with
            // several such rows is listed once per row.
            Criteria criteria = new Criteria(Column.getColumn("CISPolicyDetails", "TIMESTAMP"), lastReleaseTime, QueryConstants.GREATER_THAN);
            Iterator rows = DataAccess.get("CISPolicyDetails", criteria).getRows("CISPolicyDetails");
            while (rows.hasNext()) {
                profileIdList.add(((Row) rows.next()).get("PROFILE_ID"));
            }
            logger.log(Level.INFO, "Built-in profiles released since " + lastReleaseTime + " : " + profileIdList);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while populating the new built-in profiles", e);
        }
        // After an exception the profiles read before it are returned.
        return profileIdList;
    }
}
