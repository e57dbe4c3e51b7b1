package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds and updates Android Management Policy objects from profile config DataObjects by
 * delegating to one handler per config type.
 */
public class AndroidDO2PolicyHandler {
    private Logger logger = Logger.getLogger("MDMConfigLogger");

    /**
     * Starts from the defaults of all six handlers, then applies each config in list order. The
     * caller's updateMask is mutated and collects the fields of every config type seen. An empty
     * list returns the default policy only. A config that cannot be applied is logged and passed
     * over, and the later configs are still applied.
     */
    public Policy createPayload(List configDOList,boolean isRemoval,Set<String> updateMask,Properties properties){
        Policy policy = getDefaultPolicy(updateMask,properties);
        int configSize = configDOList.size();
        for (int k = 0; k < configSize; k++) {
            try {
                DataObject configDO = (DataObject) configDOList.get(k);

                // A null CONFIG_ID fails when unboxed to int, and an unknown ID throws: either
                // way only this config is passed over.
                Integer configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");


                policy = createPayload(configId, configDO, policy, isRemoval,updateMask,properties);
            }catch (Exception e){
                logger.log(Level.SEVERE, "Cannot create payload", e);
            }
        }
        return policy;
    }

    private Policy createPayload(int configId, DataObject configDO, Policy policy, boolean isRemoval, Set<String> updateMask, Properties properties) throws Exception {
        DO2PolicyHandler policyHandler;
        // Each config ID maps to exactly one handler. Any other ID throws, and the public
        // createPayload passes that config over.
        switch (configId){
            case 185:
                policyHandler = new DO2PasscodePolicyHandler();
                updateMask.addAll(policyHandler.getUpdateMask());
                break;
            case 186:
                policyHandler = new DO2RestrictionsPolicyHandler();
                updateMask.addAll(policyHandler.getUpdateMask());
                break;
            case 564:
                policyHandler = new DO2VPNPolicyHandler();
                updateMask.addAll(policyHandler.getUpdateMask());
                break;
            case 568:
                policyHandler = new DO2WorkDataSecurityPolicyHandler();
                updateMask.addAll(policyHandler.getUpdateMask());
                break;
            case 556:
                policyHandler = new DO2WifiPolicyHandler();
                updateMask.addAll(policyHandler.getUpdateMask());
                break;
            case 555:
                policyHandler = new DO2CertificatePolicyHandler();
                updateMask.addAll(policyHandler.getUpdateMask());
                break;

            default:
                logger.log(Level.WARNING, "Invalid profile config");
                throw new Exception();
        }

        if(!isRemoval) {
            policyHandler.addPolicy(policy, configDO,properties);
        }else{
            getDefaultPolicy(updateMask,properties);
        }
        return policy;
    }

    /**
     * Applies every handler's defaults to one new Policy in a fixed order. The certificate handler
     * leaves it unchanged.
     */
    private  Policy getDefaultPolicy(Set<String> updateMask,Properties properties){
        Policy policy = new Policy();
        DO2PolicyHandler  policyHandler = new DO2PasscodePolicyHandler();
        policyHandler.getDefaultPolicy(policy,updateMask,properties);

        policyHandler = new DO2RestrictionsPolicyHandler();
        policyHandler.getDefaultPolicy(policy,updateMask,properties);

        policyHandler = new DO2VPNPolicyHandler();
        policyHandler.getDefaultPolicy(policy,updateMask,properties);

        policyHandler = new DO2WorkDataSecurityPolicyHandler();
        policyHandler.getDefaultPolicy(policy,updateMask,properties);

        policyHandler = new DO2WifiPolicyHandler();
        policyHandler.getDefaultPolicy(policy,updateMask,properties);

        policyHandler = new DO2CertificatePolicyHandler();
        policyHandler.getDefaultPolicy(policy,updateMask,properties);

        return policy;
    }

    /**
     * Each handler copies its own fields from newPolicy into every policy in the map.
     */
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy,Properties properties) {
        DO2PolicyHandler  policyHandler = new DO2PasscodePolicyHandler();
        policyHandler.updatePolicy(policyIdToPolicyMap,newPolicy,properties);

        policyHandler = new DO2RestrictionsPolicyHandler();
        policyHandler.updatePolicy(policyIdToPolicyMap,newPolicy,properties);

        policyHandler = new DO2VPNPolicyHandler();
        policyHandler.updatePolicy(policyIdToPolicyMap,newPolicy,properties);

        policyHandler = new DO2WorkDataSecurityPolicyHandler();
        policyHandler.updatePolicy(policyIdToPolicyMap,newPolicy,properties);

        policyHandler = new DO2WifiPolicyHandler();
        policyHandler.updatePolicy(policyIdToPolicyMap,newPolicy,properties);

        policyHandler = new DO2CertificatePolicyHandler();
        policyHandler.updatePolicy(policyIdToPolicyMap,newPolicy,properties);
    }
}
