/*
 * Rewrites the content of a few inventory messages, or suppresses them, based on the license
 * edition, the user's role and the inventory scan state. The handler loads the localized message
 * map for the row and picks a branch by comparing MSG_NAME case-insensitively with
 * CommonMsgConstants values. It then edits "content", and sometimes "messageAttributes", in that
 * map and returns it. It returns null when no branch matches or when a branch's condition leaves
 * nothing to show.
 */
package com.adventnet.sym.webclient.message;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.webclient.patch.PatchMessageHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;

public class InvTempMsgHandler implements MsgHandler {

    private Logger logger = Logger.getLogger(PatchMessageHandler.class.getName());
    
    /**
     * msgContentRow must carry a non-null MSG_NAME, and customerIDList must hold at least one ID.
     * Both are read before any branch is chosen and would throw otherwise, and only the first
     * customer ID is used.
     */
    @Override
    public Map modifyMessageContent(Row msgContentRow, Long userID, ArrayList<Long> customerIDList, MultivaluedMap<String,String> userDefinedAttributes) throws Exception {
    	String msgName = (String) msgContentRow.get("MSG_NAME");
        Map invMsgMap  = MessageProvider.getInstance().getI18NMessageMap(msgContentRow);
        String msgContent = (String) invMsgMap.get("content");
        Long loginId = DCCoreUserHandler.getLoginIDForUserID(userID);
        Map msgAttributeMap = (Map) invMsgMap.get("messageAttributes");
        Long customerID = customerIDList.get(0);
        if(msgName.equalsIgnoreCase(CommonMsgConstants.ENABLE_EMAIL_ALERTS_WRITE)){
        	boolean isRegisteredLicense = LicenseProvider.getGeneralLicenseAPI().isRegisteredLicense();
			// prof requires both a registered license and the professional edition, so an
			// unregistered professional install takes the non-professional branch.
			boolean prof = isRegisteredLicense && LicenseProvider.getInstance().isProfessionalEdition();
			 if(!prof){
	      		 // The placeholder index is the number of attributes already present. For example,
	      		 // two existing attributes give " #{LINK_2} ", the next free slot, which is paired
	      		 // with the link attribute passed to getMessageAttributeMap.
	      		 String link = " #{LINK_" + msgAttributeMap.size() + "} ";
	      		 msgContent += link;
				 Map newAttributeMap = MessageProvider.getInstance().getMessageAttributeMap(msgAttributeMap, I18N.getMsg("dc.inv.msg.email_not_enabled.content2"), "link", "/webclient#/uems/inventory/configure-alerts", "_self");
	      		 invMsgMap.put("messageAttributes", newAttributeMap);
	      	 }else {
					String link = " #{LINK_" + msgAttributeMap.size() + "} ";
					// Here the stored text is replaced rather than extended, and the same link
					// token is appended.
					msgContent = I18N.getMsg("dc.inv.msg.email_not_enabled_prof.content1")+link;
					Map newAttributeMap = MessageProvider.getInstance().getMessageAttributeMap(msgAttributeMap, I18N.getMsg("dc.inv.msg.email_not_enabled.content2"), "link", "/webclient#/uems/inventory/configure-alerts", "_self");
					invMsgMap.put("messageAttributes", newAttributeMap);

	      	}
			invMsgMap.put("content", msgContent);
			return invMsgMap;
		}
		else if(msgName.equalsIgnoreCase(CommonMsgConstants.ENABLE_EMAIL_ALERTS_READ)){
  			boolean isRegisteredLicense = LicenseProvider.getGeneralLicenseAPI().isRegisteredLicense();
			boolean prof = isRegisteredLicense && LicenseProvider.getInstance().isProfessionalEdition();
			if(prof)
        	msgContent = I18N.getMsg("dc.inv.msg.email_not_enabled_prof.content1") + I18N.getMsg("dc.common.msg.contact_admin_to_enable");
			else
			msgContent = I18N.getMsg("dc.inv.msg.email_not_enabled.content1") + I18N.getMsg("dc.common.msg.contact_admin_to_enable");
				invMsgMap.put("content", msgContent);
				return invMsgMap;
		}
		else if(msgName.equalsIgnoreCase(CommonMsgConstants.SCAN_NOT_DONE_WRITE)){
            if (InvDBUtil.getInstance().isInventoryScanDone(customerID)) {
            	// Once the scan is done, content becomes null and the method falls through to its
            	// final null return.
            	msgContent = null;
            } else {
            	msgContent  = (String) MessageProvider.getInstance().getI18NMessageMap(msgContentRow).get("content");
            }

            if (msgContent != null) {
    	        invMsgMap.put("content",msgContent);
    	        return invMsgMap;
            }
        }
		else if(msgName.equalsIgnoreCase(CommonMsgConstants.MAIL_SERVER_NOT_CONFIGURED_READ)){
			boolean Common_Write = DCCoreUserHandler.isUserInRole(loginId, "Common_Write");
			// Users who hold Common_Write get nothing from this branch and fall through to null.
			if(!Common_Write){
            	msgContent = (String) MessageProvider.getInstance()
						.getI18NMessageMap(msgContentRow).get("content");
    	        invMsgMap.put("content",msgContent);
    	        return invMsgMap;
            }
        }
        return null;
    }

    @Override
    @Deprecated
    public Properties modifyMsgProperty(Properties msgProperties, Properties userDefined, HttpServletRequest request) throws Exception {
        return null;
    }
}
