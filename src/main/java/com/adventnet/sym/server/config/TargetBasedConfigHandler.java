/*
 * Writes XML meta data files for collections through DCMetaDataUtil.
 * generateTargetBasedCollectionMetaData queries a domain's collections of one configuration and
 * writes them to one file per configuration. updateTargetVersion stamps the collection's
 * CollectionTargetData row with the current time, and can rewrite its collection.xml and the
 * customer's master meta data. The group-change hook only rewrites collection.xml, and
 * writeCollectionXML is the step shared by the last two.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Meta data of the collections that reach computers by target (custom groups, domains): the
 * list of a domain's collections of one configuration file, the collection's own collection.xml
 * and its target version, which tells the agents that the targets changed.
 */
public class TargetBasedConfigHandler {

    private static Logger logger = Logger.getLogger("ConfigLogger");
    /**
     * Created lazily by getInstance on first use and shared afterwards; the class keeps no other
     * state.
     */
    private static TargetBasedConfigHandler targetBasedConfigHandler = null;

    public static TargetBasedConfigHandler getInstance() {
        if (targetBasedConfigHandler == null) {
            targetBasedConfigHandler = new TargetBasedConfigHandler();
        }
        return targetBasedConfigHandler;
    }

    /**
     * Writes the domain's collections of the configuration file (target type, apply type and
     * platform as given) to collections-&lt;configFileId&gt;.xml in the domain's client data.
     */
    public void generateTargetBasedCollectionMetaData(Long customerId, int configFileId, String domainName, int applyType, int targetType, int platformId) throws SyMException {
        DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
        try {
            File folder = new File(metaDataUtil.getClientDataDir(customerId), domainName);
            // The domain folder under the customer's client data directory is made before the XML
            // file is written into it.
            folder.mkdirs();
            SelectQuery query = metaDataUtil.getCollectionMetaDataBaseQuery(customerId, domainName, targetType, applyType, platformId, null);
            query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            // The base query's criteria are narrowed with AND to collections whose ConfigData has
            // this CONFIG_ID, reached through the two inner joins above.
            query.setCriteria(query.getCriteria().and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configFileId, QueryConstants.EQUAL)));
            // With configFileId 12, the file is collections-12.xml in the domain folder.
            metaDataUtil.generateXML(DataAccess.get(query), new File(folder, "collections-" + configFileId + ".xml").getPath());
        } catch (SyMException ex) {
            // A SyMException passes through unchanged; any other failure is wrapped as
            // SyMException 1001.
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /**
     * The group's members changed: the collection's collection.xml is written again.
     */
    public void updateCollectionMetaDataDuringCGModify(Long collectionId, Long customerId, Properties cgProperties) {
        // Failures are logged as warnings and not thrown, so a caller never sees them.
        // cgProperties appear only in the log message.
        try {
            writeCollectionXML(collectionId, customerId);
            logger.log(Level.INFO, "Collection {0} meta data updated for group change {1}", new Object[]{collectionId, cgProperties});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while updating the meta data of collection " + collectionId, ex);
        }
    }

    /**
     * Moves the collection's target version on (CollectionTargetData.TARGET_VERSION), and writes
     * its collection.xml (isGenerateCollnXML) and the master meta data of its customer
     * (isGenerateXML) again.
     */
    public void updateTargetVersion(Long collectionId, Boolean isGenerateXML, Boolean isGenerateCollnXML) throws SyMException {
        try {
            Criteria criteria = new Criteria(Column.getColumn("CollectionTargetData", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
            com.adventnet.persistence.DataObject targetDO = DataAccess.get("CollectionTargetData", criteria);
            // An existing target row is reused. Without one, a new CollectionTargetData row is
            // built, and addOrUpdateRow receives it together with the fetched DataObject.
            com.adventnet.persistence.Row target = targetDO.isEmpty() ? new com.adventnet.persistence.Row("CollectionTargetData") : targetDO.getFirstRow("CollectionTargetData");
            target.set("COLLECTION_ID", collectionId);
            // The current time in milliseconds becomes the version, so a later call normally
            // stores a larger value than an earlier one.
            target.set("TARGET_VERSION", System.currentTimeMillis());
            com.adventnet.sym.server.util.DBUtil.addOrUpdateRow(targetDO, target);
            // The customer is read from the collection's CollnToCustomerRel row. The master meta
            // data step below runs only when a customer was found.
            Long customerId = (Long) DataAccess.get("CollnToCustomerRel", new Criteria(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)).getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
            // Both flags are compared with Boolean.TRUE, so a null flag means that file is not
            // written.
            if (Boolean.TRUE.equals(isGenerateCollnXML)) {
                writeCollectionXML(collectionId, customerId);
            }
            if (Boolean.TRUE.equals(isGenerateXML) && customerId != null) {
                DCMetaDataUtil.getInstance().generateMasterMetaData(customerId);
            }
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    private void writeCollectionXML(Long collectionId, Long customerId) throws Exception {
        // checkAndCreateCollnDir returns the collection's folder for the customer. collection.xml
        // is written into that folder from ConfigHandler's DataObject for the collection.
        String folder = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerId, collectionId);
        DCMetaDataUtil.getInstance().generateXML(ConfigHandler.getInstance().getCollectionDO(collectionId), folder + File.separator + "collection.xml");
    }
}
