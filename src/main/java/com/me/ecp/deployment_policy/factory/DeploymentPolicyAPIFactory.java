package com.me.ecp.deployment_policy.factory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a module does when deployment policies change: regenerate the configuration XML of the
 * collections affected.
 */
public interface DeploymentPolicyAPIFactory {

    void regeneratePatchConfigXML(HashMap<String, ArrayList<Long>> collectionMap) throws Exception;
}
