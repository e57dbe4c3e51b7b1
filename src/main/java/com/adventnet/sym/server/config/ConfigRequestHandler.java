/*
 * Runs one numbered configuration request against a collection. handleRequest wraps handle so that
 * failures reach the caller only as SyMException. handle reads the collection, login and customer
 * ids from the properties. It then either adds or modifies the collection, sets its targets when
 * any are given and sets its status, or deletes one or more collections. It returns the collection
 * id it acted on.
 */
package com.adventnet.sym.server.config;

import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Carries out configuration requests: 1 create and deploy, 2 create as draft, 3 modify and
 * deploy, 4 modify as draft, 5 keep an existing collection as draft, 6 delete the collection
 * (collectionId), 9 delete the collections (collectionIds). The result holds the collectionId; a
 * collection added is also put in the given properties, so that a later request on them acts on it.
 */
public class ConfigRequestHandler {
    private static Logger logger = Logger.getLogger(ConfigRequestHandler.class.getName());

    /**
     * A SyMException is rethrown as it is, such as 1002 for an unknown request or a missing
     * collection. Any other exception, for example a NumberFormatException from a non-numeric id,
     * becomes SyMException 1001 with the cause kept.
     */
    public Properties handleRequest(int requestType, Properties props) throws SyMException {
        try {
            return handle(requestType, props);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    private Properties handle(int requestType, Properties props) throws Exception {
        Properties result = new Properties();
        ConfigHandler handler = ConfigHandler.getInstance();
        Object collectionObj = props.get("collectionId");
        // An absent collectionId and an empty one both count as no collection; a non-numeric value
        // throws.
        Long collectionId = collectionObj == null || collectionObj.toString().isEmpty() ? null : Long.valueOf(collectionObj.toString());
        Long loginId = props.get("loginID") == null ? null : Long.valueOf(props.get("loginID").toString());
        Long customerId = props.get("customerId") == null ? null : Long.valueOf(props.get("customerId").toString());
        switch (requestType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // A missing or no longer live collection is created only for requests 1 and 2.
                // Requests 3, 4 and 5 need an existing collection and fail with 1002 without one.
                if (collectionId == null || !CollectionUtil.isCollectionAlive(collectionId)) {
                    if (requestType >= 3) {
                        throw new SyMException(1002, "No collection to modify: " + collectionId, null);
                    }
                    collectionId = handler.addCollection(props);
                    // For example, if request 2 is followed by request 3 on the same props, the
                    // second request finds this id and modifies the collection.
                    props.put("collectionId", collectionId);
                } else {
                    handler.modifyCollection(collectionId, props);
                }
                // An explicit targetData wins. Otherwise the TARGET_DATA of the first DataObject
                // in filterDOList is used, and with neither no targets are set.
                Object targetData = props.get("targetData") != null ? props.get("targetData") : targetDataOf(props.get("filterDOList"));
                if (targetData != null) {
                    handler.setTargets(collectionId, targetData.toString(), loginId, customerId, String.valueOf(ConfigHandler.first(props, "configType", "CONFIG_TYPE")));
                }
                // Requests 1 and 3 set status 3; requests 2, 4 and 5 set status 1.
                boolean deploy = requestType == 1 || requestType == 3;
                CollectionUtil.updateCollectionStatus(collectionId, deploy ? 3 : 1);
                break;
            case 6:
                handler.deleteCollection(collectionId);
                break;
            case 9:
                Object ids = props.get("collectionIds");
                if (ids instanceof List) {
                    for (Object id : (List) ids) {
                        // Each id is parsed from its string form. The loop stops at the first id
                        // that fails, after the ids before it were already passed to
                        // deleteCollection.
                        handler.deleteCollection(Long.valueOf(id.toString()));
                    }
                } else if (ids != null) {
                    handler.deleteCollection(Long.valueOf(ids.toString()));
                }
                break;
            default:
                throw new SyMException(1002, "Configuration request " + requestType + " is not known", null);
        }
        // For request 9 the result carries only a collectionId that props already held, not the
        // deleted ids.
        if (collectionId != null) {
            result.put("collectionId", collectionId);
        }
        logger.log(Level.INFO, "Configuration request {0} done for collection {1}", new Object[]{requestType, collectionId});
        return result;
    }

    /**
     * The target that DeploymentUtils.constructConfigProps carries in filterDOList: the
     * CollectionTargetData row (TARGET_DATA) that ConfigCollectionUtil.addTargetData builds.
     */
    private static Object targetDataOf(Object filterDOList) throws Exception {
        // Only the first element is read, and only when it is a DataObject; any other shape yields
        // null.
        if (filterDOList instanceof List && !((List) filterDOList).isEmpty() && ((List) filterDOList).get(0) instanceof DataObject) {
            return ((DataObject) ((List) filterDOList).get(0)).getFirstValue("CollectionTargetData", "TARGET_DATA");
        }
        return null;
    }
}
