/*
 * Assembles unsaved WritableDataObjects for a configuration collection, its config data and its
 * targets, for the caller to persist, and pulls an API version token out of request media-type
 * headers. The header helpers share one precompiled pattern, and the row builders do no database
 * access themselves. Those builders only copy fields of ConfigCollection plus the timestamps,
 * status, ids and login passed in. createCollectionDO links its status and customer rows through
 * the COLLECTION_ID taken from the new Collection row, so all three travel in one DataObject.
 */
package com.me.dc.configuration.api.v1.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.configuration.api.v1.model.ConfigCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.HttpHeaders;

/**
 * Builds the rows of a configuration collection: Collection (name, description, type, platform,
 * options), CollectionStatus, CollnToCustomerRel, the configuration's ConfigData (CONFIG_ID and the
 * settings as JSON) and the targets (CollectionTargetData). New rows are linked by the collection's
 * generated id. Also reads the API version from media types such as application/deployCollection.v1+json.
 */
public class ConfigCollectionUtil {

    /**
     * Captures the token between a dot and a plus: "application/deployCollection.v1+json" yields
     * "v1", while a type with no such part, such as "application/json", matches nothing.
     */
    private static final Pattern MIME_VERSION = Pattern.compile("\\.(v\\d+)\\+");
    private static ConfigCollectionUtil instance = null;

    /**
     * Created lazily on first call; the synchronized method keeps concurrent first callers from
     * making two instances.
     */
    public static synchronized ConfigCollectionUtil getInstance() {
        if (instance == null) {
            instance = new ConfigCollectionUtil();
        }
        return instance;
    }

    /**
     * A missing header gives null, as does a header without the pattern; only the first match
     * counts.
     */
    private static String versionOf(String mediaType) {
        if (mediaType == null) {
            return null;
        }
        Matcher matcher = MIME_VERSION.matcher(mediaType);
        return matcher.find() ? matcher.group(1) : null;
    }

    public String getMimeVersionFromContentType(ContainerRequestContext requestContext) {
        return versionOf(requestContext.getHeaderString(HttpHeaders.CONTENT_TYPE));
    }

    public String getMimeVersionFromAccept(ContainerRequestContext requestContext) {
        return versionOf(requestContext.getHeaderString(HttpHeaders.ACCEPT));
    }

    /**
     * Returns the rows unsaved, with status going into CollectionStatus.STATUS. CollnToCustomerRel
     * is added only for a non-null customerId, and the customer checks in ConfigurationUtil look
     * for that row whenever a request names a customer.
     */
    public DataObject createCollectionDO(ConfigCollection configColl, int status) throws Exception {
        DataObject collectionDO = new WritableDataObject();
        Row collection = new Row("Collection");
        collection.set("COLLECTION_NAME", configColl.label);
        collection.set("DESCRIPTION", configColl.description);
        collection.set("CONFIG_TYPE", configColl.configType);
        collection.set("PLATFORM_ID", configColl.platform);
        collection.set("IS_CONFIG_COLLECTION", configColl.isConfigCollection);
        collection.set("ENABLE_RETRY", configColl.enableRetry);
        collection.set("IS_REPWINDOW_ENABLED", configColl.isRepwindowEnabled);
        collection.set("CREATION_TIME", System.currentTimeMillis());
        collection.set("MODIFIED_TIME", System.currentTimeMillis());
        collectionDO.addRow(collection);
        Row collectionStatus = new Row("CollectionStatus");
        // COLLECTION_ID is read from the Collection row just built and is never set here, so the
        // status row shares whatever id the persistence layer gives that row.
        collectionStatus.set("COLLECTION_ID", collection.get("COLLECTION_ID"));
        collectionStatus.set("STATUS", status);
        collectionDO.addRow(collectionStatus);
        if (configColl.customerId != null) {
            Row customerRel = new Row("CollnToCustomerRel");
            customerRel.set("COLLECTION_ID", collection.get("COLLECTION_ID"));
            customerRel.set("CUSTOMER_ID", configColl.customerId);
            collectionDO.addRow(customerRel);
        }
        return collectionDO;
    }

    public static DataObject createConfigDataDO(ConfigCollection configColl, int configId, int status) throws Exception {
        DataObject configDO = new WritableDataObject();
        Row configData = new Row("ConfigData");
        configData.set("CONFIG_ID", configId);
        configData.set("LABEL", configColl.label);
        configData.set("STATUS", status);
        configDO.addRow(configData);
        return configDO;
    }

    /** The target rows of the collection; COLLECTION_ID is set when the collection is known. */
    public static List addTargetData(ConfigCollection configColl, Long loginId) throws Exception {
        // The list always holds one DataObject with a single CollectionTargetData row.
        List targetDOList = new ArrayList();
        DataObject targetDO = new WritableDataObject();
        Row target = new Row("CollectionTargetData");
        target.set("TARGET_DATA", configColl.targetData);
        target.set("CONFIG_TYPE", configColl.configType);
        target.set("UPDATED_BY", loginId);
        targetDO.addRow(target);
        targetDOList.add(targetDO);
        return targetDOList;
    }
}
