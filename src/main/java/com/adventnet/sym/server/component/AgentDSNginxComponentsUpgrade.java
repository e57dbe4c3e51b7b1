/*
 * Keeps the Windows, Mac and Linux agent, DS and nginx component values in step through
 * NativeComponentsUpgradeUtil. The two getters build comma-joined version and checksum strings,
 * reading values now in use with FALSE and newest values with TRUE. upgrade takes strings in that
 * shape and turns each into a map. It then writes agent components, then DS components, and then
 * regenerates agents for every customer. Each method catches every exception, logs it, and returns
 * FALSE or whatever map it had built so far.
 */
package com.adventnet.sym.server.component;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.util.NativeComponentsUpgradeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.components.ComponentVersionsAPI;

import java.util.HashMap;
import java.util.logging.Level;

/**
 * Holds no mutable state; COMMA is the only instance field and it is final, so one instance can
 * serve repeated calls.
 */
public class AgentDSNginxComponentsUpgrade implements ComponentVersionsAPI{

    // There will be multiple os based versions and checksums given in comma separated way 
    // First will be for Windows , 2nd will be for macOS  , 3rd will be for linux based os
    
    public final String COMMA = ",";
    /**
     * Key passed to getComponentDetails as the fallback when the in-use lookups come back empty.
     */
    public static final String COMPONENT = "Agent DS Nginx CustomNginx";
    
    @Override
    public Boolean upgrade(HashMap<String, String> componentDetails) {

        // Stays FALSE unless every step, through the last agent regeneration, finishes without
        // throwing.
        Boolean isUpgradeSuccess = Boolean.FALSE;
        try {

            logger.log(Level.INFO, "Component-Details to Upgrade: {0}", new Object[] {componentDetails.toString()});
            
            String componentCDNURL = componentDetails.get("componentCdnUrl");
            // Each joined string goes to getAgentDSComponentAsMap with its own key name. The same
            // version and checksum maps then feed both updates below, so agent components are
            // written before DS components.
            HashMap<String, String> componentVersionsMap = NativeComponentsUpgradeUtil.getInstance().getAgentDSComponentAsMap(componentDetails.get("componentVersion"), "componentVersion");
            HashMap<String, String> componentChecksumMap = NativeComponentsUpgradeUtil.getInstance().getAgentDSComponentAsMap(componentDetails.get("componentChecksum"), "componentChecksum");
            HashMap<String, String> componentChecksumMD5Map = NativeComponentsUpgradeUtil.getInstance().getAgentDSComponentAsMap(componentDetails.get("componentChecksumMD5"), "componentChecksumMD5");
            // Updating the agent components for all os's
            NativeComponentsUpgradeUtil.getInstance().updateAgentComponent(componentVersionsMap, componentChecksumMap,componentChecksumMD5Map, componentCDNURL);
            // Updating the respective versions of DS components
            NativeComponentsUpgradeUtil.getInstance().updateDSComponent(componentVersionsMap, componentChecksumMap);

            // Regeneration runs one customer at a time, after both updates. An exception for one
            // customer ends the loop, so later customers are skipped and the result is FALSE even
            // though the component updates already took effect.
            Long[] customerIdList = CustomerInfoUtil.getInstance().getCustomerIdsFromDB(); // Get all the customers
            for (int i = 0; i < customerIdList.length; i++) {
                new AgentUtil().regenerateAgents(customerIdList[i]); // Regenerate the agents for all the customers
            }
            isUpgradeSuccess = Boolean.TRUE;
            
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while updating the Agent-Components", exception);
        }

        return isUpgradeSuccess;
    
        }

    @Override
    public HashMap<String, String> getCustomerComponentDetails() {

        HashMap<String, String> customerComponentDetails = new HashMap<String, String>();
        
        try {
            // FALSE asks for the values now in use. The strings are built only when all three
            // lookups return entries; otherwise the stored details for COMPONENT are copied in as
            // they are.
            HashMap<String,String> agentComponentDetails=NativeComponentsUpgradeUtil.getInstance().getAgentComponentDetails(Boolean.FALSE);
            HashMap<String,String> dsComponentDetails= NativeComponentsUpgradeUtil.getInstance().getDSComponentDetails(Boolean.FALSE);
            HashMap<String,String> nginxComponentDetails=NativeComponentsUpgradeUtil.getInstance().getNginxComponentDetails(Boolean.FALSE);
            if(!agentComponentDetails.isEmpty() && !dsComponentDetails.isEmpty() && !nginxComponentDetails.isEmpty()){
            // Six fields in fixed order: Windows agent, Mac agent, Linux agent, master agent, DS
            // nginx, custom DS nginx, e.g. 1,2,3,4,5,6. A missing key shows as the text null in
            // its slot, because string concatenation renders null that way.
            String componentVersion=agentComponentDetails.get("agentVersion")+COMMA+agentComponentDetails.get("macAgentVersion")+COMMA+agentComponentDetails.get("linuxAgentVersion")+COMMA+dsComponentDetails.get("masterAgentVersion")+COMMA+nginxComponentDetails.get("dsNginxVersion")+COMMA+nginxComponentDetails.get("dsNginxCustomVersion");
            // The SHA-256 string has five fields with no Linux entry, and the MD5 string has only
            // the Windows and Mac agent values. So the same position means a different component
            // in each string.
            String componentChecksum=agentComponentDetails.get("agentChecksum")+COMMA+agentComponentDetails.get("macAgentChecksum")+COMMA+dsComponentDetails.get("masterAgentChecksum")+COMMA+nginxComponentDetails.get("dsNginxChecksum")+COMMA+nginxComponentDetails.get("dsNginxCustomChecksum");
            String componentChecksumMD5=agentComponentDetails.get("agentChecksumMD5")+COMMA+agentComponentDetails.get("macAgentChecksumMD5");
            customerComponentDetails.put("componentVersion",componentVersion);
            customerComponentDetails.put("componentChecksumMD5",componentChecksumMD5);
            customerComponentDetails.put("componentChecksumSHA256",componentChecksum);
            // The URL here comes from the stored SoM parameter, whereas the latest details use
            // getLatestCDNURL.
            customerComponentDetails.put("componentCdnUrl", SoMUtil.getSoMParameter("COMPONENT_CDN_URL"));
            }else{
                customerComponentDetails.putAll((DCApiFactoryProvider.getDCUtilAccessAPI().getComponentDetails(COMPONENT)));
            }
        }
        catch (Exception exception) {
            // The map is not cleared here, so a failure after some puts returns those entries.
            logger.log(Level.SEVERE, "Exception while getting the customers Agent-Components", exception);
        }
        
        return customerComponentDetails;
        }

    @Override
    public HashMap<String, String> getLatestComponentDetails() {

        HashMap<String, String> latestComponentDetails = new HashMap<String, String>();
    
        try {
            // TRUE asks for the newest available values. The strings use the same field order as
            // getCustomerComponentDetails.
            HashMap<String,String> agentComponentDetails=NativeComponentsUpgradeUtil.getInstance().getAgentComponentDetails(Boolean.TRUE);
            HashMap<String,String> dsComponentDetails= NativeComponentsUpgradeUtil.getInstance().getDSComponentDetails(Boolean.TRUE);
            HashMap<String,String> nginxComponentDetails=NativeComponentsUpgradeUtil.getInstance().getNginxComponentDetails(Boolean.TRUE);
            
            if(!agentComponentDetails.isEmpty() && !dsComponentDetails.isEmpty() && !nginxComponentDetails.isEmpty()){
            String componentVersion=agentComponentDetails.get("agentVersion")+COMMA+agentComponentDetails.get("macAgentVersion")+COMMA+agentComponentDetails.get("linuxAgentVersion")+COMMA+dsComponentDetails.get("masterAgentVersion")+COMMA+nginxComponentDetails.get("dsNginxVersion")+COMMA+nginxComponentDetails.get("dsNginxCustomVersion");
            String componentChecksum=agentComponentDetails.get("agentChecksum")+COMMA+agentComponentDetails.get("macAgentChecksum")+COMMA+dsComponentDetails.get("masterAgentChecksum")+COMMA+nginxComponentDetails.get("dsNginxChecksum")+COMMA+nginxComponentDetails.get("dsNginxCustomChecksum");
            String componentChecksumMD5=agentComponentDetails.get("agentChecksumMD5")+COMMA+agentComponentDetails.get("macAgentChecksumMD5");
            latestComponentDetails.put("componentVersion",componentVersion);
            latestComponentDetails.put("componentChecksumMD5",componentChecksumMD5);
            latestComponentDetails.put("componentChecksumSHA256",componentChecksum);
            latestComponentDetails.put("componentCdnUrl",(DCApiFactoryProvider.getDCUtilAccessAPI().getLatestCDNURL()));
			// Adds the product build number, which the in-use map does not carry.
			latestComponentDetails.put("componentAppVersion", SyMUtil.getProductProperty("buildnumber"));
            }else{
                // There is no fallback on this path: if any lookup is empty, the method returns an
                // empty map.
                logger.log(Level.INFO, "Unable to get Latest Version");
            }

        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while getting the latest Agent-Components", exception);
        }
    
        return latestComponentDetails;
    }

	
}
