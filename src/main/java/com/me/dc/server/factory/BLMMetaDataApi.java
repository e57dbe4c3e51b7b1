/*
 * Declares the server calls that the BitLocker management module makes, obtained through
 * SoMApiFactoryProvider.getBLMMetaDataApi(). Meta data methods come in add-or-update and generate
 * pairs at three levels: domain, customer and master. Configuration, collection and agent-request
 * methods follow them.
 */
package com.me.dc.server.factory;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * What the BitLocker management module uses of the server: meta data for the agents,
 * configurations and collections, agent requests, offices, alerts and custom groups.
 */
public interface BLMMetaDataApi {
    /**
     * customerID is a primitive long here, so null cannot be passed; generateMetaData takes a
     * boxed Long instead.
     */
    void addOrUpdateMetaData(String metaDataKey, long customerID, String domainNetBIOSName) throws SyMException;
    void generateMetaData(Long customerID, String nameSpace, boolean genMasterMD) throws SyMException;
    void addOrUpdateMasterRepository(String repositoryName, String repositoryDirectory, String metaDataFileName, Integer order, Long customerId) throws SyMException;
    /**
     * Returns a long, unlike the other generate methods, which return nothing.
     */
    long generateMasterMetaData(Long customerId) throws SyMException;
    /**
     * Declares no checked exception, unlike addOrUpdateCustomerMeta, so a SyMException cannot
     * reach the caller.
     */
    void addOrUpdateCustomerMetaForAllCustomers(String customerMetaKey);
    void generateCustomerMetaDataForAllCustomers() throws SyMException;
    void addOrUpdateCustomerMeta(String customerMetaKey, long customerID) throws SyMException;
    void generateCustomerMetaData(Long customerID) throws SyMException;
    /**
     * Reports failure as DCAPIException rather than SyMException, and returns its result as a raw
     * Hashtable.
     */
    Hashtable persistConfiguration(Long customerID, Map configFieldsMap, DCUser user) throws DCAPIException;
    Hashtable getCollectionDetails(Long collId, Hashtable configAttrs, DCUser dcUser) throws DCAPIException;
    /**
     * Declares IOException, unlike the NotificationServiceAPI method of the same name, which
     * declares none.
     */
    boolean getLiveStatusFromNS(long resourceId) throws IOException;
    boolean isNIOEnabled();
    /**
     * agentVersionReq is a boxed Boolean, so null is a possible third value.
     */
    boolean sendRequest(Long resourceID, int requestCommand, Properties commandProp, Boolean agentVersionReq) throws Exception;
    List getSchedulerList(String taskName);
    Long getLocalOfficeID();
    Long getDefaultRemoteOfficeId(Long customerId);
    /**
     * DLPMetaDataApi declares this method and updateTargetVersion with the same signatures.
     */
    void updateCollectionMetaDataDuringCGModify(Long collectionId, Long customerId, Properties cgProperties);
    void updateTargetVersion(Long collectionId, Boolean isGenerateXML, Boolean isGenerateCollnXML) throws SyMException;
    Long addAlert(Long alertType, String alertRemarks, Object remarksArgs, Long resourceID, Long taskID);
    /**
     * Takes a primitive long group id and returns the query as a string.
     */
    String getDCGSQLQuery(long cgId);
}
