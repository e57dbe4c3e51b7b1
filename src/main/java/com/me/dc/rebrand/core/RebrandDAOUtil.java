/*
 * Reads and writes each customer's rebranding rows and stores uploaded logos on disk. Both save
 * methods look up the customer's row, reuse it or build a new one, fill it, and then add or update
 * it in one DataAccess.update call. Logo files go through storeLogo, which writes under the client
 * data parent folder and returns the relative path kept in the row. resetRebrand clears the web
 * console rows and contact details of every customer and resets the global IS_REBRANDED and
 * IS_DEFAULT_LOGO parameters, while resetRebrandAgent works on one customer's agent row.
 */
package com.me.dc.rebrand.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Rebranding's tables: each customer's agent branding (AgentRebranding: tray text "brandText" and
 * icon "agentLogo") and web console logo (WebconsoleRebranding), the contact details
 * (RebrandCommDetails); the logos are kept under client-data/rebrand of the web application.
 */
public class RebrandDAOUtil {
    private static Logger logger = Logger.getLogger("AdminLogger");

    /** Saves the customer's agent branding; false when the details hold neither text nor icon. */
    public boolean saveAgentRebranding(Map rebrandDetails) {
        Long customerID = (Long) rebrandDetails.get("customerID");
        UploadedFileItem agentLogo = (UploadedFileItem) rebrandDetails.get("agentLogo");
        String brandText = (String) rebrandDetails.get("brandText");
        // Either a text or an icon is enough to go on; a map holding only customerID writes
        // nothing, so an existing row keeps its values.
        if (customerID == null || (agentLogo == null && brandText == null)) {
            return false;
        }
        try {
            DataObject agentDO = DataAccess.get("AgentRebranding", customerCriteria("AgentRebranding", customerID));
            // An empty result means this customer has no row yet, so a fresh row is built;
            // otherwise the first stored row is edited in place, and any field not set below keeps
            // its stored value.
            Row row = agentDO.isEmpty() ? new Row("AgentRebranding") : agentDO.getFirstRow("AgentRebranding");
            row.set("CUSTOMER_ID", customerID);
            // A null text leaves the stored BRAND_TEXT as it is rather than clearing it; the icon
            // below follows the same rule.
            if (brandText != null) {
                row.set("BRAND_TEXT", brandText);
            }
            if (agentLogo != null) {
                // storeLogo writes the file before the row is saved and returns its relative path,
                // for example /client-data/rebrand/agent/5/logo.png for customer 5 when the
                // separator is '/'.
                row.set("ICON_PATH", storeLogo(agentLogo, "agent", customerID));
            }
            row.set("IS_REBRANDED", true);
            row.set("MODIFIEDTIME", SyMUtil.getCurrentTimeInMillis());
            // The same isEmpty check that chose a new or existing row decides between insert and
            // update.
            if (agentDO.isEmpty()) {
                agentDO.addRow(row);
            } else {
                agentDO.updateRow(row);
            }
            DataAccess.update(agentDO);
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while saving the agent rebranding", e);
            return false;
        }
    }

    /** Saves the customer's web console logo (details "dcLogo"); false without one. */
    public boolean saveWebconsoleLogo(Map rebrandDetails) throws Exception {
        Long customerID = (Long) rebrandDetails.get("customerID");
        UploadedFileItem dcLogo = (UploadedFileItem) rebrandDetails.get("dcLogo");
        if (customerID == null || dcLogo == null) {
            return false;
        }
        // Unlike the agent save, exceptions from the lookup, file write or update reach the caller
        // here.
        DataObject logoDO = DataAccess.get("WebconsoleRebranding", customerCriteria("WebconsoleRebranding", customerID));
        Row row = logoDO.isEmpty() ? new Row("WebconsoleRebranding") : logoDO.getFirstRow("WebconsoleRebranding");
        row.set("CUSTOMER_ID", customerID);
        // Each save writes a file and replaces LOGO_PATH; an earlier file under another name is
        // not removed by this method.
        row.set("LOGO_PATH", storeLogo(dcLogo, "webconsole", customerID));
        row.set("MODIFIEDTIME", SyMUtil.getCurrentTimeInMillis());
        if (logoDO.isEmpty()) {
            logoDO.addRow(row);
        } else {
            logoDO.updateRow(row);
        }
        DataAccess.update(logoDO);
        return true;
    }

    /** Back to the product's own web console: no logos, no contact details. */
    public void resetRebrand() throws Exception {
        // A null criteria reads every customer's row, so the logos of all customers are deleted,
        // not only one customer's.
        DataObject logoDO = DataAccess.get("WebconsoleRebranding", (Criteria) null);
        java.util.Iterator rows = logoDO.getRows("WebconsoleRebranding");
        while (rows.hasNext()) {
            // LOGO_PATH holds the path below the client data parent folder, as storeLogo returns
            // it, so prefixing that folder gives the full file path.
            ApiFactoryProvider.getFileAccessAPI().deleteFile(DCMetaDataUtil.getInstance().getClientDataParentDir() + ((Row) rows.next()).get("LOGO_PATH"));
        }
        // The rows are deleted only after the files, because the file paths are read from these
        // rows.
        DataAccess.delete("WebconsoleRebranding", (Criteria) null);
        DataAccess.delete("RebrandCommDetails", (Criteria) null);
        // These are the global parameters that RebrandSaveAPIImpl sets when a logo or contact
        // details are saved.
        SyMUtil.updateSyMParameter("IS_REBRANDED", "false");
        SyMUtil.updateSyMParameter("IS_DEFAULT_LOGO", "true");
    }

    /** Back to the product's own agent for the customer (details "customerID"; "path" the web application folder). */
    public void resetRebrandAgent(Map rebrandDetails) throws Exception {
        Long customerID = (Long) rebrandDetails.get("customerID");
        DataObject agentDO = DataAccess.get("AgentRebranding", customerCriteria("AgentRebranding", customerID));
        // A file is deleted only when a row exists and has an ICON_PATH; branding with text alone
        // has no file.
        if (!agentDO.isEmpty() && agentDO.getFirstRow("AgentRebranding").get("ICON_PATH") != null) {
            // The full path is the caller's "path" entry followed by ICON_PATH, so the caller must
            // pass the base folder under which that relative path was written.
            ApiFactoryProvider.getFileAccessAPI().deleteFile(rebrandDetails.get("path") + (String) agentDO.getFirstRow("AgentRebranding").get("ICON_PATH"));
        }
        // The customer's row is removed whether or not a file was deleted.
        DataAccess.delete("AgentRebranding", customerCriteria("AgentRebranding", customerID));
    }

    /**
     * Builds CUSTOMER_ID = customerID on the given table; both rebranding tables key their rows by
     * this column.
     */
    private static Criteria customerCriteria(String table, Long customerID) {
        return new Criteria(Column.getColumn(table, "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
    }

    /** Copies the uploaded logo under client-data/rebrand/&lt;kind&gt;/&lt;customer&gt;; the path below the client data parent folder. */
    private static String storeLogo(UploadedFileItem logo, String kind, Long customerID) throws Exception {
        // new File(...).getName() keeps only the last part of the uploaded name, so kind
        // webconsole, customer 7 and upload logo.png give
        // /client-data/rebrand/webconsole/7/logo.png when the separator is '/'.
        String relative = File.separator + "client-data" + File.separator + "rebrand" + File.separator + kind + File.separator + customerID
                + File.separator + new File(logo.getFileName()).getName();
        // try-with-resources closes the input stream even when writeFile throws.
        try (InputStream in = new FileInputStream(logo.getUploadedFile())) {
            ApiFactoryProvider.getFileAccessAPI().writeFile(DCMetaDataUtil.getInstance().getClientDataParentDir() + relative, in);
        }
        return relative;
    }
}
