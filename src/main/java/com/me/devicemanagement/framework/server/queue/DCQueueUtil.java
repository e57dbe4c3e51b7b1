/*
 * Decides whether a queued agent payload may be processed, and non-agent queues always pass. For
 * agent queues, validation runs only when both the SyMUtil flag and the 'payloadValidation.enable'
 * secret allow it. The payload is then checked by APIPayloadValidator and its unique ID is looked
 * up in a comma-separated strict list. Finally 'payloadValidation.mode' decides whether an invalid
 * payload blocks processing or is let through.
 */
package com.me.devicemanagement.framework.server.queue;

import com.adventnet.iam.security.IAMSecurityException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.general.UtilAccessAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.filter.security.validator.APIPayloadValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCQueueUtil {
	/**
	 * Returns true to accept the payload. With a defined rule, an invalid payload, an ID that is
	 * not strict and mode 'warn', the result is true && (false || true) = true; the same case with
	 * mode 'error' gives false. Once validation runs, a RULE_NOT_DEFINED error makes the result
	 * false in every mode.
	 */
	public static boolean validateAgentQueueData(final DCQueueData dcQueueData, final Logger logger) {
		boolean isValidPayload = true;
		boolean isErrorMode = false;
		boolean isRuleDefined=true;
		boolean isStrictValidationUniqueID = false;
		if (dcQueueData.isAgentQueue) {
			UtilAccessAPI utilAccessAPI = (UtilAccessAPI) ApiFactoryProvider.getImplClassInstance(
					"DM_UTIL_ACCESS_API_CLASS");
			boolean payload_validation_flag = SyMUtil.getPayloadValidationFlag();
			boolean payload_validation_cloud_flag=true;
			
			try {
                String validationEnable = utilAccessAPI.getSecret("payloadValidation.enable");
                // A missing secret counts as enabled; only the text 'false', in any letter case,
                // turns validation off.
                payload_validation_cloud_flag=validationEnable==null||
                		!validationEnable.equalsIgnoreCase("false");
			} catch (Exception e) {
				// UnsupportedOperationException is ignored without logging, and any failure here
				// leaves the cloud flag at true, so validation stays on.
				if (!(e instanceof UnsupportedOperationException)) {
                    logger.log(Level.WARNING,"Exception while getting payloadValidation.enable from Productresource.prop",e);
                }
			}
			
			
			

			if (payload_validation_cloud_flag && payload_validation_flag ) {
				
				String servletContextPath = dcQueueData.servletContextPath;
                String requestURI = dcQueueData.requestURI;
                String contentType = dcQueueData.contentType;
                String operationValue = dcQueueData.operationValue;
                
                try
                {
                    isValidPayload = APIPayloadValidator.validatePayload(servletContextPath, requestURI, contentType, dcQueueData.queueData.toString(), operationValue);
                }
                catch(IAMSecurityException exception) {
                    // Only RULE_NOT_DEFINED clears isRuleDefined; any exception marks the
                    // payload as invalid.
                    isValidPayload = false;
                    isRuleDefined = !exception.getErrorCode().equals("RULE_NOT_DEFINED");
                }
                
                // The unique ID is computed even when validation threw, so the strict check below
                // still applies to that payload.
                String uniqueID = APIPayloadValidator.getUniqueID(requestURI, contentType, operationValue);
                
                String strictValidationUniqueIDs = utilAccessAPI.getCommonFrameworkPropertyValue("payloadValidation.strictValidationUniqueIDs");
                // When the property lists no IDs, the strict check is skipped. Entries are matched
                // exactly as split on commas, so spaces around an ID become part of it.
                if(!strictValidationUniqueIDs.equalsIgnoreCase("")) {                	
                	List<String> strictValidationUniqueIDsList = new ArrayList<String>(Arrays.asList(strictValidationUniqueIDs.split(",")));
                	isStrictValidationUniqueID = strictValidationUniqueIDsList.contains(uniqueID);             
                    // A strict ID with a defined rule and an invalid payload is rejected here,
                    // before the mode is read, so error mode makes no difference for it.
                    if(isRuleDefined && isStrictValidationUniqueID && !isValidPayload) {                    	
                    	return false;
                    }
                }
                                
				// Only the mode value 'error', in any letter case, makes an invalid payload fail;
				// any other value lets it through.
				isErrorMode = utilAccessAPI != null && utilAccessAPI.getCommonFrameworkPropertyValue(
						"payloadValidation.mode").equalsIgnoreCase("error");
			}
		}
		return (isRuleDefined && (isValidPayload || !isErrorMode));
	}
}
