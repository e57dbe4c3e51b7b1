/*
 * Writes, for a customer's chosen custom policy groups, one JSON file per group holding its
 * profile IDs, through a lazily created singleton. The groups are read from
 * CustomPolicyGrpDetails, each group's profiles from CustomPolicyGrpToProfiles, and each file goes
 * under compliance in the customer's client data directory. Any exception ends the run and is
 * logged, so files already written stay.
 */
package com.me.dc.compliance.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compliance data for the agents: the JSON of a customer's custom policy groups.
 */
public class ComplianceDataService {

    private static Logger logger = Logger.getLogger("ComplianceLogger");
    /**
     * Created on the first getInstance call; the synchronized getter keeps it to one instance.
     */
    private static ComplianceDataService complianceDataService = null;

    public static synchronized ComplianceDataService getInstance() {
        if (complianceDataService == null) {
            complianceDataService = new ComplianceDataService();
        }
        return complianceDataService;
    }

    /**
     * Writes, for each of the customer's policy groups in the list, its profiles as
     * compliance/policygroup-&lt;id&gt;.json in the customer's client data folder.
     */
    public void generatePolicyGrpJsonCreate(Long customerId, List policyGrpIdList) {
        try {
            if (policyGrpIdList == null || policyGrpIdList.isEmpty()) {
                // A null or empty list writes nothing.
                return;
            }
            // The customer criterion means IDs belonging to another customer's groups are skipped.
            Criteria criteria = new Criteria(Column.getColumn("CustomPolicyGrpDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("CustomPolicyGrpDetails", "POLICY_GRP_ID"), policyGrpIdList.toArray(), QueryConstants.IN));
            Iterator grpRows = DataAccess.get("CustomPolicyGrpDetails", criteria).getRows("CustomPolicyGrpDetails");
            File folder = new File(DCMetaDataUtil.getInstance().getClientDataDir(customerId), "compliance");
            // mkdirs returns false when the folder already exists, and that result is not checked.
            folder.mkdirs();
            while (grpRows.hasNext()) {
                Long policyGrpId = (Long) ((Row) grpRows.next()).get("POLICY_GRP_ID");
                JSONArray profiles = new JSONArray();
                Criteria profileCriteria = new Criteria(Column.getColumn("CustomPolicyGrpToProfiles", "POLICY_GRP_ID"), policyGrpId, QueryConstants.EQUAL);
                Iterator profileRows = DataAccess.get("CustomPolicyGrpToProfiles", profileCriteria).getRows("CustomPolicyGrpToProfiles");
                while (profileRows.hasNext()) {
                    // A group without profiles still gets a file, with an empty PROFILES array.
                    profiles.put(((Row) profileRows.next()).get("PROFILE_ID"));
                }
                // Example: group 12 with profiles 3 and 4 gives
                // {"POLICY_GRP_ID":12,"PROFILES":[3,4]}, keys in any order, in
                // policygroup-12.json.
                JSONObject policyGrpJson = new JSONObject();
                policyGrpJson.put("POLICY_GRP_ID", policyGrpId);
                policyGrpJson.put("PROFILES", profiles);
                File file = new File(folder, "policygroup-" + policyGrpId + ".json");
                // Files.write with no options replaces any earlier content of the group's file.
                Files.write(file.toPath(), policyGrpJson.toString().getBytes(StandardCharsets.UTF_8));
                logger.log(Level.INFO, "Policy group json created : " + file);
            }
        } catch (Exception e) {
            // A failure stops the remaining groups; groups handled before it keep their new files.
            logger.log(Level.WARNING, "Exception while creating the policy group json for customer " + customerId, e);
        }
    }
}
