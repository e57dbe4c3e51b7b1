/*
 * After provisioning, reads every CUSTOMER_ID from CustomerInfo and registers or updates each one
 * as a tenant. If a tenant's client data directory already holds the agent meta file, the method
 * records "me-fw-agent" customer metadata and regenerates that customer's metadata.
 * preProvisioningService does nothing.
 */
package com.me.dc.integration.mefw;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.manageengine.meagent.exception.MEAgentException;
import com.manageengine.service.MEDynamicDBHandler;
import com.manageengine.service.MeAgentServerConstants;
import com.manageengine.util.MeAgentFrameworkInterface;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MeAgentFrameworkImpl implements MeAgentFrameworkInterface {

    @Override
    public void preProvisioningService() {
    }

    @Override
    public void postProvisioningService() {
        // getCustomerList returns an empty list rather than null when the query fails or finds
        // nothing, and then the loop does not run.
        List<Long> customerIdList = getCustomerList();
        DCMetaDataUtil metadataUtil = DCMetaDataUtil.getInstance();
        if (customerIdList != null && customerIdList.size() > 0) {
            for (Object con : customerIdList) {
                // The try is per customer, so a SyMException or MEAgentException for one customer
                // is logged and the loop moves on. Other exceptions escape and stop the remaining
                // customers.
                try {
                    // Each value is turned into text and parsed, so a null entry would throw
                    // NumberFormatException.
                    long customerId = Long.parseLong(con + "");
                    // The tenant id returned here, not the customer id, selects the client data
                    // directory checked for the meta file.
                    Long meTenantId = MEDynamicDBHandler.getInstance().addOrUpdateTenantDetails(customerId);
                    if (ApiFactory.getFileAccessAPI().isFileExists(MeAgentServerConstants.getFullClientDataDirByTargetId(meTenantId) + File.separator + MeAgentServerConstants.meFwAgentMetaFile)) {
                        // The meta entry is added or updated before generateCustomerMetaData runs
                        // for the same customer.
                        metadataUtil.addOrUpdateCustomerMeta("me-fw-agent", customerId);
                        metadataUtil.generateCustomerMetaData(customerId);
                    }
                } catch (SyMException | MEAgentException exp) {
                    Logger.getLogger("SecurityAddonLogger").log(Level.SEVERE, "Error occurred during getCustomerList :: Exception is :: ", exp);
                }
            }
        }
    }

    private List<Long> getCustomerList() {
        List<Long> customerList = new ArrayList<>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomerInfo"));
            selectQuery.addSelectColumn(Column.getColumn("CustomerInfo", "*"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // A null or empty DataObject leaves the initial empty list in place.
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator addonStatusRowIterator = dataObject.getRows("CustomerInfo");
                customerList = DBUtil.getColumnValuesAsList(addonStatusRowIterator, "CUSTOMER_ID");
            }
        } catch (Exception exp) {
            // Any failure is logged with only its message and yields an empty list, so
            // postProvisioningService processes no customers.
            Logger.getLogger("SecurityAddonLogger").log(Level.SEVERE, "Error occurred during getCustomerList :: Exception is :: " + exp.getMessage());
        }
        return customerList;
    }

}
