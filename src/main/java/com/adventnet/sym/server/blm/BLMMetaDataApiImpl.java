/*
 * Implements BLMMetaDataApi by passing each call straight to an existing server helper and
 * returning its result unchanged. Metadata and repository work goes to the DCMetaDataUtil
 * singleton. Configuration persistence and lookups go to ConfigDeployService and ConfigService,
 * and agent requests go to AgentRequestHandler. Branch-office, alert, scheduler-list and
 * custom-group queries go to static or singleton utilities. The class holds no state of its own,
 * so calls can come in any order, and each delegate's checked exceptions pass through to the
 * caller.
 */
package com.adventnet.sym.server.blm;

import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.config.TargetBasedConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.service.ConfigDeployService;
import com.me.dc.configuration.api.v1.service.ConfigService;
import com.me.dc.server.factory.BLMMetaDataApi;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class BLMMetaDataApiImpl implements BLMMetaDataApi {
	@Override
	public void addOrUpdateMetaData( String metaDataKey, long customerID, String domainNetBIOSName ) throws SyMException {
		DCMetaDataUtil.getInstance().addOrUpdateMetaData( metaDataKey, customerID, domainNetBIOSName );
	}
	@Override
	public void generateMetaData( Long customerID, String nameSpace, boolean genMasterMD ) throws SyMException {
		DCMetaDataUtil.getInstance().generateMetaData( customerID, nameSpace, genMasterMD );
	}
	@Override
	public void addOrUpdateMasterRepository( String repositoryName,
			String repositoryDirectory, String metaDataFileName, Integer order, Long customerId )
	throws SyMException {
		// The order argument is not forwarded; DCMetaDataUtil.DS_GLOBAL_DATA is passed in the slot
		// after the metadata file name.
		DCMetaDataUtil.getInstance().addOrUpdateMasterRepository( repositoryName, repositoryDirectory, metaDataFileName, DCMetaDataUtil.DS_GLOBAL_DATA, customerId );
	}
	@Override
	public long generateMasterMetaData( Long customerId ) throws SyMException {
		return DCMetaDataUtil.getInstance().generateMasterMetaData( customerId );
	}
	@Override
	public void addOrUpdateCustomerMetaForAllCustomers(String customerMetaKey) {
		DCMetaDataUtil.getInstance().addOrUpdateCustomerMetaForAllCustomers(customerMetaKey);
	}
	@Override
	public void generateCustomerMetaDataForAllCustomers() throws SyMException {
		DCMetaDataUtil.getInstance().generateCustomerMetaDataForAllCustomers();		
	}
	@Override
	public void addOrUpdateCustomerMeta( String customerMetaKey, long customerID ) throws SyMException {
		DCMetaDataUtil.getInstance().addOrUpdateCustomerMeta( customerMetaKey, customerID );
	}
	@Override
	public void generateCustomerMetaData( Long customerID ) throws SyMException {
		DCMetaDataUtil.getInstance().generateCustomerMetaData( customerID );		
	}
	@Override
	public Hashtable persistConfiguration( Long customerID, Map configFieldsMap, DCUser user ) throws DCAPIException {
		// A new ConfigDeployService is built on every call, so nothing from one persist call is
		// kept for the next.
		ConfigDeployService configDeployS = new ConfigDeployService();
		return configDeployS.persistConfiguration(customerID, configFieldsMap, user);
	}
	
	@Override
	public Hashtable getCollectionDetails( Long collId, Hashtable configAttrs, DCUser dcUser ) throws DCAPIException {
		// A new ConfigService is built on every call, and its Hashtable result is returned as is.
		ConfigService configService = new ConfigService();
		return configService.getCollectionDetails(collId, configAttrs, dcUser);
	}	
	@Override
	public boolean getLiveStatusFromNS( long resourceId ) throws IOException {
		// The notification service is fetched from DCApiFactoryProvider on each call, so whichever
		// implementation the factory supplies at that moment answers; its IOException reaches the
		// caller.
		return DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS( resourceId );
	}
	@Override
	public boolean isNIOEnabled(){
		AgentRequestHandler agentRequestHandler	= AgentRequestHandler.getInstance();
		return agentRequestHandler.isNIOEnabled();
	}
	@Override
	public boolean sendRequest( Long resourceID, int requestCommand, Properties commandProp, 
			Boolean agentVersionReq ) throws Exception{
		AgentRequestHandler agentRequestHandler = AgentRequestHandler.getInstance();
		// Whatever sendRequest throws, including unchecked failures, reaches the caller unchanged,
		// because this method declares Exception.
		return agentRequestHandler.sendRequest(resourceID, requestCommand, commandProp, agentVersionReq);
	}
	@Override
	public List getSchedulerList(String taskName) {
		return DCLicenseHandler.getSchedulerList(taskName);
	}
	
	@Override
	public Long getLocalOfficeID() {
		return BranchOfficeUtil.getLocalOfficeID();
	}

	@Override
	public Long getDefaultRemoteOfficeId(Long customerId) {
		return BranchOfficeUtil.getDefaultRemoteOfficeId(customerId);
	}

	@Override
	public void updateCollectionMetaDataDuringCGModify( Long collectionId, Long customerId, Properties cgProperties ) {
		// No checked exception is declared here, unlike updateTargetVersion below, so any failure
		// must be handled inside TargetBasedConfigHandler or escape unchecked.
		TargetBasedConfigHandler.getInstance().updateCollectionMetaDataDuringCGModify( collectionId, customerId, cgProperties );		
	}
	@Override
	public void updateTargetVersion( Long collectionId, Boolean isGenerateXML, Boolean isGenerateCollnXML ) throws SyMException {
		TargetBasedConfigHandler.getInstance().updateTargetVersion( collectionId, isGenerateXML, isGenerateCollnXML );
	}
	@Override
	public Long addAlert( Long alertType, String alertRemarks, Object remarksArgs, Long resourceID, Long taskID ) {
		return AlertsUtil.getInstance().addAlert(alertType, alertRemarks, remarksArgs, resourceID, taskID);		
	}
	@Override
	public String getDCGSQLQuery( long cgId ) {
		// A new CustomGroupingHandler is created on every call to build the SQL for the given
		// group id.
		CustomGroupingHandler customGroupingHandler = new CustomGroupingHandler();
		return customGroupingHandler.getDCGSQLQuery(cgId);
	}
}
