/*
 * Reacts to a unified AD tree sync by putting an empty JSON request on the patch listener queue,
 * but only when the APD_TARGET_UPDATE_POST_AD_SYNC patch DB parameter is true. Single-tree sync
 * completions are ignored.
 */
package com.me.dc.patch.listener;

import com.adventnet.sym.server.ldap.ADTreeSyncEvent;
import com.adventnet.sym.server.ldap.ADTreeSyncListener;
import com.adventnet.sym.server.patch.data.PatchListenerDataProcessor;
import com.adventnet.sym.server.patch.util.PatchUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PatchADSyncListenerImpl implements ADTreeSyncListener{
	private Logger logger = Logger.getLogger("PatchQueueLogger");
	
	@Override
	public void adSyncCompleted(ADTreeSyncEvent adTreeSyncEvent) {
		
	}
	
	@Override
	public void unifiedADSyncCompleted(ADTreeSyncEvent[] adTreeSyncEvents) {
		// Any failure, including reading the parameter, is logged as severe and swallowed, so the
		// sync caller gets no exception.
		try{
			if(adTreeSyncEvents == null){
				logger.log(Level.WARNING, "adTreeSyncEvents adTreeSyncEvents is NULL :: ClassName PatchADSyncListenerImpl");
			}
			else{
				Boolean apdTargetUpdateEnabled = PatchUtil.getInstance().getPatchDBParameterValue("APD_TARGET_UPDATE_POST_AD_SYNC");
				if(apdTargetUpdateEnabled){
					JSONObject inputJSONObject = new JSONObject();
					PatchListenerDataProcessor.addToPatchListenerQueue(inputJSONObject, 24);
				}
			}		
		}catch(Exception e){
			logger.log(Level.SEVERE, "Exception in unified ADSyncCompleted method with : {0}",new Object[]{e});
		}
	}

}
