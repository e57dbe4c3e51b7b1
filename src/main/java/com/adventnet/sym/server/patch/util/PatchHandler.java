/*
 * Keeps a version per product and writes the product XMLs that agents read.
 * addOrUpdatePatchVersion maps patch ids to their products through PatchDetails and stamps each
 * product's PMProductVersion row with the current time in whole seconds. generateProductXML then
 * selects products whose version is at or after a given time. For each one it gathers the
 * PatchDetails, PatchStoreLocation and PMProductVersion rows into one DataObject and writes it
 * into the platform's download folder. The platform and flavour pairs it touched are collected, so
 * each download archive is rebuilt once after all the XMLs are written; feeding the stamp of the
 * first method as updateTime to the second picks up the products it changed.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.ScanXmlGenerator;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Product versions and the product XMLs that the agents download patches from: a product's
 * version (PMProductVersion, seconds) moves on when one of its patches is downloaded again, and
 * the product XML of each product changed since a time is written to its platform's download
 * folder, whose archive is then rebuilt.
 */
public class PatchHandler {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    private static PatchHandler patchHandler = null;

    /**
     * Created on first call; the method is synchronized, so concurrent first callers still share
     * one instance.
     */
    public static synchronized PatchHandler getInstance() {
        if (patchHandler == null) {
            patchHandler = new PatchHandler();
        }
        return patchHandler;
    }

    /**
     * Every product named in one call gets the same version, the call time cut to whole seconds
     * (12345678 ms gives 12345). Any failure is logged and swallowed, so the caller cannot tell
     * whether the versions moved.
     */
    public void addOrUpdatePatchVersion(Long[] patchIds) {
        try {
            Long version = System.currentTimeMillis() / 1000L;
            Iterator patches = DataAccess.get("PatchDetails", new Criteria(Column.getColumn("PatchDetails", "PATCHID"), patchIds, QueryConstants.IN)).getRows("PatchDetails");
            // Several patches of one product collapse to one entry in first-seen order, so each
            // product's version row is written once per call.
            Set productIds = new LinkedHashSet();
            while (patches.hasNext()) {
                productIds.add(((Row) patches.next()).get("PRODUCTID"));
            }
            for (Object productId : productIds) {
                DataObject versionDO = DataAccess.get("PMProductVersion", new Criteria(Column.getColumn("PMProductVersion", "PRODUCT_ID"), productId, QueryConstants.EQUAL));
                // An existing row is reused so only its VERSION changes; a product without a row
                // yet gets a new one.
                Row row = versionDO.isEmpty() ? new Row("PMProductVersion") : versionDO.getFirstRow("PMProductVersion");
                row.set("PRODUCT_ID", productId);
                row.set("VERSION", version);
                DBUtil.addOrUpdateRow(versionDO, row);
            }
            logger.log(Level.INFO, "Product versions set to {0} for products {1}", new Object[]{version, productIds});
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating the versions of patches", e);
        }
    }

    /**
     * Writes product-PRODUCTID.xml (the product's version, patches and their store locations) for
     * each product whose version is at least updateTime, every product when it is null.
     */
    public void generateProductXML(Long updateTime) throws SyMException {
        try {
            // A null updateTime means no criteria, so every PMProductVersion row is taken.
            // Otherwise the rule is VERSION >= updateTime, in the same seconds unit that
            // addOrUpdatePatchVersion writes.
            Criteria criteria = updateTime == null ? null : new Criteria(Column.getColumn("PMProductVersion", "VERSION"), updateTime, QueryConstants.GREATER_EQUAL);
            Iterator versions = DataAccess.get("PMProductVersion", criteria).getRows("PMProductVersion");
            // Keys of the form "platform:flavour", so a pair is rebuilt once however many products
            // fall into it.
            Set<String> archives = new LinkedHashSet<String>();
            String clientDataDir = DCMetaDataUtil.getInstance().getClientDataDir();
            while (versions.hasNext()) {
                Row versionRow = (Row) versions.next();
                Object productId = versionRow.get("PRODUCT_ID");
                DataObject productDO = DataAccess.get("PatchDetails", new Criteria(Column.getColumn("PatchDetails", "PRODUCTID"), productId, QueryConstants.EQUAL));
                // A product with no PatchDetails rows gets no XML and does not mark its archive
                // for rebuilding.
                if (productDO.isEmpty()) {
                    continue;
                }
                // Sized from the row count so that the loop below fills every slot.
                Object[] patchIds = new Object[productDO.size("PatchDetails")];
                Iterator patches = productDO.getRows("PatchDetails");
                for (int i = 0; patches.hasNext(); i++) {
                    patchIds[i] = ((Row) patches.next()).get("PATCHID");
                }
                // Merged into productDO so that the one DataObject written holds the patches,
                // their store locations and the version row.
                productDO.merge(DataAccess.get("PatchStoreLocation", new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchIds, QueryConstants.IN)));
                // The PMPatchType rows are kept apart and only read for platform and flavour; they
                // are not written into the XML.
                DataObject typeDO = DataAccess.get("PMPatchType", new Criteria(Column.getColumn("PMPatchType", "PATCHID"), patchIds, QueryConstants.IN));
                productDO.merge(DataAccess.get("PMProductVersion", new Criteria(Column.getColumn("PMProductVersion", "PRODUCT_ID"), productId, QueryConstants.EQUAL)));
                // Only the first type row decides. No type row means platform 1 (windows) with
                // flavour 0, and a missing flavour also gives 0.
                int platform = typeDO.isEmpty() ? 1 : ((Number) typeDO.getFirstValue("PMPatchType", "PLATFORM_ID")).intValue();
                Object flavor = typeDO.isEmpty() ? null : typeDO.getFirstValue("PMPatchType", "FLAVOR_ID");
                int flavorId = flavor == null ? 0 : ((Number) flavor).intValue();
                // Platform 1 gives windows and platform 3 gives linux plus the flavour's name,
                // e.g. "linux" + separator + FLAVOR_NAMES.get(2) for flavour 2. Any other platform
                // goes to mac.
                String folder = platform == 1 ? "windows" : platform == 3 ? "linux" + File.separator + PatchConstants.FLAVOR_NAMES.get(flavorId) : "mac";
                String downloadDir = clientDataDir + File.separator + "patch-resources" + File.separator + folder + File.separator + "download";
                // Creates any missing folders of the path; an existing folder is left as it is.
                new File(downloadDir).mkdirs();
                // One file per product, named after its id, e.g. product-42.xml, overwriting the
                // earlier XML of that product.
                DCMetaDataUtil.getInstance().generateXML(productDO, downloadDir + File.separator + "product-" + productId + ".xml", "products");
                archives.add(platform + ":" + flavorId);
            }
            for (String archive : archives) {
                String[] platformFlavor = archive.split(":");
                // Runs after the loop, so an archive is built only once all of its products' XMLs
                // are in place.
                new ScanXmlGenerator().createDownloadDataZip(Integer.valueOf(platformFlavor[0]), Integer.parseInt(platformFlavor[1]));
            }
        } catch (SyMException e) {
            // SyMException passes through unchanged; any other exception is wrapped with code
            // 1001, so callers only ever see SyMException.
            throw e;
        } catch (Exception e) {
            throw new SyMException(1001, "Exception while generating the product XML", e);
        }
    }
}
