/*
 * Implements the deployment-policy factory contract for patch management by handing the map of
 * collection ids to the shared patch configuration handler, which regenerates the patch
 * configuration XML.
 */
package com.me.uems.patch_mgmt.deployment.common;

import com.adventnet.sym.server.patch.data.PatchConfigHandler;
import com.me.ecp.deployment_policy.factory.DeploymentPolicyAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class DeploymentPolicyPatchImpl implements DeploymentPolicyAPIFactory{

	
	@Override
	public void regeneratePatchConfigXML(HashMap<String,ArrayList<Long>> collectionMap) throws Exception {
		PatchConfigHandler patchConfigHandlerInstance = PatchConfigHandler.getInstance();
		try{
			patchConfigHandlerInstance.regeneratePatchConfigXML(collectionMap);
		}
		catch(Exception e){
			throw e;
		}
	}

}
