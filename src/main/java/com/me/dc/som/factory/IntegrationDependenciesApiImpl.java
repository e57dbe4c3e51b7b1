/*
 * Answers integration queries: OS compatibility, asset status updates and integrated product
 * lookups. Most of these are passed to IntegrationDBUtil, SDPAssetStatusManageUtil or
 * SDPIntegrationDBUtil. Two methods instead extend caller-owned objects: one adds a JSON PAYLOAD
 * entry to a column-property map, and the other adds joins and columns to a SelectQuery. The class
 * has no fields, and only the payload method catches exceptions.
 */
package com.me.dc.som.factory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.mesolutions.util.SDPAssetStatusManageUtil;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.me.dc.integration.standalone.core.SDPIntegrationDBUtil;
import com.me.dc.server.factory.IntegrationDependenciesApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class IntegrationDependenciesApiImpl implements IntegrationDependenciesApi {

    @Override
    public Criteria getIncompatibleOsCriteria(Criteria osNameCriteria) {
        return IntegrationDBUtil.getInstance().getIncompatibleOsCriteria(osNameCriteria);
    }

    @Override
    public void updateAssetStateInfo(final String assetStateId, final String assetState, final String ownership, final Map<String, String> assetInfofromDB) {
        SDPAssetStatusManageUtil.getInstance().updateAssetStateInfo(assetStateId, assetState, ownership, assetInfofromDB);
    }

    @Override
    public HashSet<String> updateIntegrateApplicationComputers(final ArrayList<Hashtable> assetToTable) {
        return SDPAssetStatusManageUtil.getInstance().updateIntegrateApplicationComputers(assetToTable);
    }

    @Override
    public ArrayList getRemovableListFromIntgrationsService(final List removableIDs) {
        return SDPAssetStatusManageUtil.getInstance().getRemovableListFromIntgrationsService(removableIDs);
    }

    @Override
    public void updateIntegAssetComputer(final List<Object> list, final String status) {
        SDPAssetStatusManageUtil.getInstance().updateIntegAssetComputer(list, status);
    }

    @Override
    public boolean isOsCompatible(String osType) {
        // Overloaded by string and by int OS type; both use the same IntegrationDBUtil instance.
        return IntegrationDBUtil.getInstance().isOsCompatible(osType);
    }

    @Override
    public boolean isOsCompatible(int osType) {
        return IntegrationDBUtil.getInstance().isOsCompatible(osType);
    }

    @Override
    public String getIntegratedProductNameOfRO(Long officeId) throws Exception {
        return IntegrationDBUtil.getIntegratedProductNameOfRO(officeId);
    }

    @Override
    public void addIntegrationPayload(HashMap columnProperties, Long customerId, Logger logger) {
        // Any exception, including one from the product lookup, is logged at SEVERE through the
        // caller's logger and swallowed. Because the map put is the last step, a failure leaves
        // columnProperties without a PAYLOAD entry.
        try {
            JSONObject payloadJSON = new JSONObject();
            String integratedProductName = IntegrationDBUtil.getIntegratedProductNameOfCustomer(customerId);
            // A null or empty product name counts as not integrated, and then only
            // isOtherProductCustomer=false is written, with no path or productName keys.
            Boolean isOtherProductCustomer = integratedProductName != null && ! integratedProductName.isEmpty();
            payloadJSON.put("isOtherProductCustomer", isOtherProductCustomer);
            if(isOtherProductCustomer) {
                // Names match ignoring case. The first known name is replaced by a fixed display
                // name and gets an image path. The second keeps its own name and gets a different
                // path. Any other non-empty name gets productName but no path key.
                if(integratedProductName.equalsIgnoreCase("SDP")) {
                    integratedProductName = "ManageEngine ServiceDesk Plus MSP";
                    payloadJSON.put("path", "/images/sdps_small.gif");
                }
                else if(integratedProductName.equalsIgnoreCase("ConnectWise PSA")) {
                    payloadJSON.put("path", "/images/admin/cw_manage_blue.svg");
                }
                payloadJSON.put("productName", integratedProductName);
            }
            // The JSONObject itself is stored under PAYLOAD, not its string form, and any existing
            // PAYLOAD value in the map is overwritten.
            columnProperties.put("PAYLOAD",payloadJSON);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in adding integration details to payload", e);
        }
    }

    @Override
    public void addIntegrationSelectQuery(SelectQuery sq) {
        // The query must already involve BranchOfficeDetails, since the first join starts from it.
        // Both joins are LEFT joins, so branch offices with no integration mapping stay in the
        // result, with the two Integrations columns null.
        sq.addJoin(new Join("BranchOfficeDetails", "IntegratedProductRemoteOfficeMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));
        sq.addJoin(new Join("IntegratedProductRemoteOfficeMapping", "Integrations", new String[]{"INTEGRATED_PRODUCT_ID"}, new String[]{"INTEGRATION_ID"}, Join.LEFT_JOIN));
        // The aliases repeat the table-qualified names, so results are read under
        // Integrations.INTEGRATION_NAME and Integrations.INTEGRATION_ID.
        sq.addSelectColumn(new Column("Integrations", "INTEGRATION_NAME", "Integrations.INTEGRATION_NAME"));
        sq.addSelectColumn(new Column("Integrations", "INTEGRATION_ID", "Integrations.INTEGRATION_ID"));
    }

    @Override
    public String getAssetSupportedActions(Integer assetManagedStatus) {
        // The boxed status goes to SDPIntegrationDBUtil unchecked, so a null value is handled, or
        // not, there.
        return SDPIntegrationDBUtil.getInstance().getAssetSupportedActions(assetManagedStatus);
    }

    @Override
    public String getIntegratedProductNameOfCustomer(Long customerId) throws Exception {
        return IntegrationDBUtil.getIntegratedProductNameOfCustomer(customerId);
    }

    @Override
    public Long getIntegrationIdOfIntegrationName(String integrationName) throws Exception {
        // Static lookup from name to ID; exceptions propagate to the caller.
        return IntegrationDBUtil.getIntegrationIdOfIntegrationName(integrationName);
    }

    @Override
    public void addROProductDataMapping(Long officeId, Long integratedROId, Long integratedProductId, String integratedROName, Boolean isActive) throws Exception {
        // The boxed isActive flag and both IDs are stored through a static call, and exceptions
        // propagate.
        IntegrationDBUtil.addROProductDataMapping(officeId, integratedROId, integratedProductId, integratedROName, isActive);
    }

}
