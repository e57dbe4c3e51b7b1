/*
 * Keeps per-file SHA-256 checksums of a product in ProductChecksum, through a lazily created
 * shared instance. isCheckSumEnabled reads the customer's switch from its parameters.
 * addOrUpdateSHA256CheckSumValues loads the product's existing rows and hashes each named file
 * from the temporary folder. It updates rows already present, collects new ones, writes the
 * updates then the additions, and re-reads everything.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONArray;

/**
 * The SHA-256 checksums of a software product's files (ProductChecksum), checked before the
 * agents install them when the customer has checksum verification on (customer parameter
 * CHECKSUM_ENABLED).
 */
public class ChecksumUtil {
    private static Logger logger = Logger.getLogger("SoftwareDeploymentLogger");
    private static ChecksumUtil checksumUtil = null;

    public static synchronized ChecksumUtil getInstance() {
        if (checksumUtil == null) {
            checksumUtil = new ChecksumUtil();
        }
        return checksumUtil;
    }

    public boolean isCheckSumEnabled(Long customerId) {
        // parseBoolean yields true only for the text "true" in any letter case. A missing (null)
        // parameter or any other text gives false.
        return Boolean.parseBoolean(CustomerParamsHandler.getInstance().getParameterValue("CHECKSUM_ENABLED", customerId));
    }

    /**
     * Computes the checksum of each file of the JSON array of file names, found in the folder,
     * and stores it for the product; returns the product's rows, null when they could not be
     * stored.
     */
    public DataObject addOrUpdateSHA256CheckSumValues(Long newProduct_ID, String productFileArray, String tempFolderPath) {
        try {
            // The input must be a JSON array of strings. Malformed JSON or a non-string element
            // throws, and the method then returns null.
            JSONArray fileNames = new JSONArray(productFileArray);
            DataObject dataObject = DataAccess.get("ProductChecksum", new Criteria(Column.getColumn("ProductChecksum", "PRODUCT_ID"), newProduct_ID, QueryConstants.EQUAL));
            DataObject newRows = new WritableDataObject();
            for (int i = 0; i < fileNames.length(); i++) {
                String fileName = fileNames.getString(i);
                // Each file is read fully into memory and hashed with a fresh digest. Encoding the
                // 32-byte digest gives 64 lowercase hex characters.
                String checksum = Hex.encodeHexString(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(new File(tempFolderPath, fileName).toPath())));
                // Existing rows are found by file name among the rows fetched for this product.
                // Files not yet listed go into newRows, so updates and additions are written
                // separately.
                Row row = dataObject.getRow("ProductChecksum", new Criteria(Column.getColumn("ProductChecksum", "FILE_NAME"), fileName, QueryConstants.EQUAL));
                if (row == null) {
                    row = new Row("ProductChecksum");
                    row.set("PRODUCT_ID", newProduct_ID);
                    row.set("FILE_NAME", fileName);
                    row.set("SHA256_CHECKSUM", checksum);
                    newRows.addRow(row);
                } else {
                    row.set("SHA256_CHECKSUM", checksum);
                    dataObject.updateRow(row);
                }
            }
            // Updates are written before additions. If adding then fails, the updated checksums
            // stay stored even though null is returned.
            DataAccess.update(dataObject);
            if (!newRows.isEmpty()) {
                DataAccess.add(newRows);
            }
            // The rows are read again so that the result includes the rows just added alongside
            // the updated ones.
            return DataAccess.get("ProductChecksum", new Criteria(Column.getColumn("ProductChecksum", "PRODUCT_ID"), newProduct_ID, QueryConstants.EQUAL));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while storing the checksums of product " + newProduct_ID, e);
            // A missing file, bad JSON or a database error all end here with null.
            return null;
        }
    }
}
