/*
 * generateBIOSMetaJSON builds one JSON object that maps each of a customer's credential IDs to the
 * resource IDs linked to it, then writes it as a UTF-8 file under the customer's patch folder. The
 * file is written only after all queries succeed, so a failed query leaves any earlier file
 * untouched.
 */
package com.me.uems.patch_mgmt.bios.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.uems.patch_mgmt.decline_patch.core.PatchDeclineHandler;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BIOS meta JSON of a customer: its credentials and the computers each one is mapped to
 * (ResourceCredentialRel), written to the customer's patch client data for the agents.
 */
public class PatchBIOSHandler {

    public void generateBIOSMetaJSON(Long customerID) throws Exception {
        JSONObject biosMeta = new JSONObject();
        Iterator credentials = DataAccess.get("Credential", new Criteria(Column.getColumn("Credential", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)).getRows("Credential");
        while (credentials.hasNext()) {
            Long credentialID = (Long) ((Row) credentials.next()).get("CREDENTIAL_ID");
            JSONArray resources = new JSONArray();
            Iterator rels = DataAccess.get("ResourceCredentialRel", new Criteria(Column.getColumn("ResourceCredentialRel", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL)).getRows("ResourceCredentialRel");
            while (rels.hasNext()) {
                resources.put(((Row) rels.next()).get("RESOURCE_ID"));
            }
            // Keys are the credential ID as a string; e.g. credential 7 linked to resources 101
            // and 102 gives {"7":[101,102]}, and a credential with no links gives an empty array.
            biosMeta.put(String.valueOf(credentialID), resources);
        }
        File file = new File(DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "client-data" + File.separator + customerID
                + File.separator + PatchDeclineHandler.PATCH_FOLDER_NAME + File.separator + "bios-meta.json");
        // Missing folders are created first; Files.write with no options creates the file or
        // replaces its contents.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), biosMeta.toString().getBytes(StandardCharsets.UTF_8));
    }
}
