/*
 * Publishes each customer's pending software uninstall requests to its agents.
 * generateSWUnistallXML first writes the requests with status 0 on the customer's computers into
 * sw-uninstall.xml in the customer's client data folder. It then stamps SW_UNINSTALL_UPDATED_TIME
 * in the master meta data. The file writer logs and swallows its own exceptions, so the stamp is
 * set even when the file write failed.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Software to be uninstalled from computers (InvSWUninstallRequest, status 0 requested): the
 * list of the customer's computers written for its agents (sw-uninstall.xml) and named in its
 * meta data.
 */
public class InvAutoUninstallSWUtils {

    private static Logger logger = Logger.getLogger("InventoryLog");
    private static InvAutoUninstallSWUtils invAutoUninstallSWUtils = null;

    public static InvAutoUninstallSWUtils getInstance() {
        if (invAutoUninstallSWUtils == null) {
            invAutoUninstallSWUtils = new InvAutoUninstallSWUtils();
        }
        return invAutoUninstallSWUtils;
    }

    public void generateUninstallSWDetailsXML(Long customerId) {
        try {
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            // mkdirs creates the folder if it is missing, and its result is ignored; the same path
            // is built again when naming the file.
            new File(metaDataUtil.getClientDataDir(customerId)).mkdirs();
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWUninstallRequest"));
            // The inner join with Resource limits the requests to computers that exist and belong
            // to this customer.
            query.addJoin(new Join("InvSWUninstallRequest", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("InvSWUninstallRequest", "*"));
            // Only requests still at status 0 are written; any other status is left out of the
            // file.
            query.setCriteria(new Criteria(Column.getColumn("InvSWUninstallRequest", "STATUS"), 0, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
            metaDataUtil.generateXML(DataAccess.get(query), metaDataUtil.getClientDataDir(customerId) + File.separator + "sw-uninstall.xml", "SWUninstall");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while writing the uninstall list of customer " + customerId, e);
        }
    }

    /** Writes the uninstall list and names it in the meta data. */
    public void generateSWUnistallXML(Long customerId) throws SyMException {
        // The file is written before the meta data time is stamped, so agents reacting to the new
        // time find the list already in place.
        generateUninstallSWDetailsXML(customerId);
        setMetaDataParams(customerId);
    }

    /** The uninstall list's time in the customer's master meta data, so the agents fetch it. */
    public void setMetaDataParams(Long customerId) throws SyMException {
        // Stores the current time in milliseconds as text. A SyMException from the meta data
        // update reaches the caller, unlike failures in the file write.
        DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParam("SW_UNINSTALL_UPDATED_TIME", String.valueOf(System.currentTimeMillis()), customerId);
    }
}
