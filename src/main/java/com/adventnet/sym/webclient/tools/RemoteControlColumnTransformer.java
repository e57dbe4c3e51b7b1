/*
 * Customises how the cells of a remote-control computer table are rendered, overriding selected
 * columns on top of the parent ToolsTransformer. checkIfColumnRendererable hides the CHECKBOX
 * column and leaves every other column to the parent. renderCell first lets the parent fill the
 * rendered-attributes map, then checks the column name and rewrites VALUE or TRIMMED_VALUE, or
 * attaches a JSON PAYLOAD built from other values in the same row. For the meeting-status column,
 * the status code, the user roles and the viewer state decide which action is offered and which
 * flags go into the payload. Any exception is logged, and the cell falls back to "--".
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;
import com.me.ems.framework.common.factory.CommonServiceFactoryProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class RemoteControlColumnTransformer extends ToolsTransformer
{
    /**
     * Shared by the role check in the meeting-status branch and by the catch block of renderCell.
     */
    private Logger logger = Logger.getLogger("RDSLogger");

    /**
     * The name compare ignores case, so a column named "checkbox" in any casing is never rendered;
     * all other columns take the parent's decision.
     */
    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception
    {
        if (tableContext.getPropertyName().equalsIgnoreCase("CHECKBOX")) {
            return false;
        }
        return super.checkIfColumnRendererable(tableContext);
    }
   
    /**
     * The column checks are separate if statements rather than an else chain, so every check whose
     * name test matches runs in order. Each one writes into the same attribute map that the
     * parent's renderCell filled.
     */
    @Override
    public void renderCell(TransformerContext tableContext) 
    {
        try
        {
            // Must run first, because the branches below read TRIMMED_VALUE from this map and
            // overwrite VALUE.
            super.renderCell(tableContext);
            HashMap columnProperties=tableContext.getRenderedAttributes();
            ViewContext vc = tableContext.getViewContext();

            Object data = tableContext.getPropertyValue();



            String columnalais =  tableContext.getPropertyName() ;
            ViewContext viewContext = tableContext.getViewContext();
            HttpServletRequest request=viewContext.getRequest();
            String branchName = (String) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME");
            // isWan becomes "true" only when the notification service is disabled and the row has
            // a branch office other than "Local Office". A null branch name keeps "false". The
            // value is passed into the JavaScript handlers built in the meeting-status branch.
            String isWan = "false";
            if(!DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled() && branchName != null && !branchName.equals("Local Office")){
                 isWan = "true";
            }

            if (columnalais.equals("Resource.NAME")) {
            	boolean isEmberView = (vc.getUniqueId().equalsIgnoreCase("EmberHomePageRDSConnectionsView")
            			|| vc.getUniqueId().equalsIgnoreCase("RDSConnectionsViewSearch")) ? true : false;
            	if (data != null) {
            		// Lower-casing makes the "standard" test case-insensitive. A null product type
            		// throws here, which sends the whole cell to the catch block.
            		String licenseType = DCLicenseHandler.getInstance().getProductType();

            		Long resourceID = null;
            		String rename ="";
            		if(!"standard".equals(licenseType.toLowerCase())){
            			// The id is cast to Long and unboxed, then boxed again into resourceID. A
            			// null id throws and the cell shows "--".
            			resourceID  = ((Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID")).longValue();
            			String trimmedVal = (String) columnProperties.get("TRIMMED_VALUE");

                		String isExport = vc.getRequest().getParameter("isExport");
            			 // Resource actions are rendered only when the request has no isExport
            			 // parameter and the server configuration asks for resource actions.
            			 // Otherwise the parent's rendering stays as it is.
            			 if(isExport == null && CommonServiceFactoryProvider.getServerConfigurationsService().isResourceActionsNeeded())
            			 {
                 			JSONObject payload = new JSONObject();
                    		boolean hasinvAccess = request.isUserInRole("Inventory_Read");
                 			// Only users in the Inventory_Read role get a route to the inventory
                 			// computer page, keyed by the resource id. Other users still get a
                 			// payload, but it is empty.
                 			if(hasinvAccess)
                 			{
                 				JSONObject link = new JSONObject();
                 				link.put("route", "dc.inventory.computers.computer");
                 				link.put("urlParams", resourceID);
                 				payload.put("link", link);
                 			}
                 			// Rows of the EmberHomePageRDSConnectionsView view receive neither the
                 			// payload nor the resource-action rendering.
                 			if(!vc.getUniqueId().equalsIgnoreCase("EmberHomePageRDSConnectionsView")){
                         			columnProperties.put("PAYLOAD", payload);
                 				SYMClientUtil.renderResourceActionEmber(tableContext,columnProperties,data,String.valueOf(resourceID), payload);
                 			}
            			 }
            		}else{
            			// With a standard license the raw name replaces whatever value the parent
            			// rendered.
            			columnProperties.put("VALUE", data);
            		}

                }
            }
            if(columnalais.equals("ResourceMACIP.IP_ADDRESS") && data!=null){
                Long resourceID  = ((Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID")).longValue();
                String computerName = (String)tableContext.getAssociatedPropertyValue("Resource.NAME");
                String domainName = (String)tableContext.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME");
                String ipAddress = (String) data;
                int dc_connec = 7;
                if (tableContext.getAssociatedPropertyValue("RCOnGoingMeetings.MEETING_STATUS")!=null){
                    dc_connec = (int)tableContext.getAssociatedPropertyValue("RCOnGoingMeetings.MEETING_STATUS");
                }

                String ipImage = "" ;
                String ipElem = ipImage + ipAddress;
                String value = null;

                int dataLen = ipAddress.length();
                if(dataLen >30){
                    value = (String)columnProperties.get("TRIMMED_VALUE");
                }
                if(dataLen >30){
                    ipElem = ipImage + value;
                    columnProperties.put("TRIMMED_VALUE", ipElem);
                }
                else{
                    columnProperties.put("VALUE", ipElem);
                }
            }
            if (columnalais.equals("ManagedComputer.INSTALLATION_STATUS")) {

                String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                Long resourceID  = ((Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID")).longValue();
                String computerName = (String)tableContext.getAssociatedPropertyValue("Resource.NAME");
                String domainName = (String)tableContext.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME");

                String msg =  I18N.getMsg("dc.rc.rccolumntrans.view_history",new Object[]{computerName});
                String resourceEvent="<img src=\"images/user_access.gif\" onmouseover=\"javascript:showCustomMessage('"+msg+"', this, 'dccustomalert')\" onmouseout=\"hideCustomMessage()\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" onClick=\"javascript:showResourceEvents('"+resourceID+"','"+computerName+"','"+userName+"')\" style=\"cursor:pointer\">";

	            // The login name is attached as the payload only when it is non-null. Otherwise
	            // the parent's rendering of this column is left unchanged.
	            if(userName !=null)
	            {
        			JSONObject payload = new JSONObject();
        			payload.put("userName", userName);
        			columnProperties.put("PAYLOAD", payload);
                    }
            }


            // This branch picks the action offered for the row from the meeting status. When the
            // status is null it defaults to 7, which matches none of the explicit codes and so
            // falls to the final else.
            if (columnalais.equals("RCOnGoingMeetings.MEETING_STATUS")) {


                int dc_connec = 7;
                if (data!=null){
                    dc_connec = (int)data;
                }

                Long resourceID  = (Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
                String computerName = (String)tableContext.getAssociatedPropertyValue("Resource.NAME");
                Object excluderesourceID = tableContext.getAssociatedPropertyValue("RDSExcludeComputers.RESOURCE_ID");
                String userLoggedIn =(String) tableContext.getAssociatedPropertyValue("UserResource.NAME");

                String excluderesIDStr ="";
                Long userID = 0L;
                String addConnect="";
                boolean sameUser = false;
                String userNamesDC = "";
                if (excluderesourceID !=null){
                    excluderesIDStr = excluderesourceID.toString();
                }

                String disconnectNew;


                String con = I18N.getMsg("dc.common.CONNECT");
                String viewDesk = I18N.getMsg("dc.rc.rccoltrans.viewDesk");
                String discon = I18N.getMsg("dc.rc.rccoltrans.disconnect");
                String connecting = I18N.getMsg("dc.rc.rclist.connect");
                String conAnyway = I18N.getMsg("dc.rc.rccoltrans.connAnyway");
                String connectAnyWayNew = "<span class=\"connInline\" id=\""+resourceID+"connStatusDiv\"><span id=\""+resourceID+"connStatusDivInt\" class=\"rdsBtn_default\" onClick=\"javascript:rdpAlert('"+resourceID+"','"+computerName+"','"+isWan+"')\">"+conAnyway+"</span>";
                String newConnect = "<span class=\"connInline\" id=\""+resourceID+"connStatusDiv\"><span id=\""+resourceID+"connStatusDivInt\" class=\"rdsBtn_default\" onClick=\"javascript:connectRDSMachine('"+resourceID+"','"+computerName+"','"+isWan+"','"+excluderesIDStr+"','false','desktop')\">"+con+"</span>";
                String viewDesktopNew = "<span id=\""+resourceID+"viewDesktopDiv\"><span id=\""+resourceID+"viewDesktopDivInt\" class=\"rdsBtn_default viewDesktop\" onclick=\"javascript:getView('"+resourceID+"','"+computerName+"');\">"+viewDesk+"</span>";
                disconnectNew = "<span id=\""+resourceID+"connStatusDiv\"><span id=\""+resourceID+"connStatusDivInt\" class=\"rdsBtn_default disconnect\" onClick=\"javascript:disConnect('"+resourceID+"','"+computerName+"','"+isWan+"')\">"+discon+"</span>";
                String osName = (String) tableContext.getAssociatedPropertyValue("OSPlatformType.OS_PLATFORM_NAME");
                if (userLoggedIn !=null)
                {
                     // Several comma-separated users are joined with a ":DC:" suffix after each
                     // name, so "u1,u2" becomes "u1:DC:u2:DC:". A single name is used as it is; an
                     // empty string splits into one empty element and stays "".
                     String[] userNames = userLoggedIn.split(",");
                     if(userNames.length > 1)
                     {
                            for(String name : userNames)
                            {
                                userNamesDC += name + ":DC:";
                            }
                      }
                      else if(userNames.length == 1)
                            userNamesDC = userNames[0];
                }
                boolean isSAS = CustomerInfoUtil.isSAS();
                boolean isViewerAlive = false;
                boolean isDisconnectAuthorized = true;
                // For status 1, the code decides whether the current user may disconnect the
                // session and whether their viewer is still alive.
                if(dc_connec == 1) {
                	Long connectedUserId = (Long) tableContext.getAssociatedPropertyValue("RCOnGoingMeetings.LOGIN_ID");
                    String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    //A non-administrator may not disconnect a session held by another user who is an administrator
                    String loginUserRole = DMUserHandler.getRoleForUser(loginUserName);
                    logger.log(Level.WARNING, " LoginUserName - {0}  LoginUserRole - {1}", new Object[]{loginUserName,loginUserRole});
                    // Administrators are never blocked. A non-administrator is blocked only when a
                    // different user holds the session and that user's role is "Administrator".
                    if(!loginUserRole.equals("Administrator")) 
                    {
                        // The lookup returns an array, and only its first element is taken as the
                        // connected user's login name.
                        String[] userName = ScheduleReportUtil.getInstance().getLoginName(connectedUserId);
                        String connectedUserName = userName[0];
                        if(!connectedUserName.equals(loginUserName)) 
                        {
                            String connectedUserRole = DMUserHandler.getRoleForUser(connectedUserName);
                            if(connectedUserRole.equals("Administrator")) 
                            {
                                isDisconnectAuthorized = false;//disconnection is not possible if Admin is the one connected to this resource
                            }
                        }
                    }
                    //Check if viewer is alive
                    isViewerAlive = DCApiFactoryProvider.getDCRemoteAccessAPI().isViewerAliveForResID(resourceID, loginUserName);
                    // A disconnect button appears only when disconnecting is allowed and the
                    // viewer is alive. In every other case the view-desktop button is shown.
                    if(isDisconnectAuthorized && isViewerAlive) {
                        newConnect = disconnectNew;
                    }
                    else {
                        newConnect = viewDesktopNew;
                    }

                    
                    userID = SyMUtil.getInstance().getLoggedInUserID();
                    // sameUser is set only when both ids are known and equal. A different
                    // connected user without a live viewer gets the more-actions icon. If either
                    // id is null, sameUser stays false and no icon is added here.
                    if(userID != null && connectedUserId != null){
                         if(connectedUserId.equals(userID))
                         {
                             sameUser = true;
                         }
                         else if(!isViewerAlive) {
                             addConnect="<img id=\"rdsMoreActionIcon\" class=\"rdsliveStatusIcon\" style=\"cursor:pointer;\" align=\"absmiddle\" src=\"images/more_action.png\" onClick=\"javascript:showConnectOptions('"+resourceID+"','"+computerName+"','"+isWan+"','"+excluderesIDStr+"','"+dc_connec+"','"+userNamesDC+"','"+osName+"','"+sameUser+"')\" alt=\"\"/>";
                         }
                    }
                    // Mac computers without a live viewer get the same more-actions icon whether
                    // or not the user matched above.
                    if(osName != null && osName.equalsIgnoreCase("Mac") && !isViewerAlive)        //No I18N
                    {
                        addConnect="<img id=\"rdsMoreActionIcon\" class=\"rdsliveStatusIcon\" style=\"cursor:pointer;\" align=\"absmiddle\" src=\"images/more_action.png\" onClick=\"javascript:showConnectOptions('"+resourceID+"','"+computerName+"','"+isWan+"','"+excluderesIDStr+"','"+dc_connec+"','"+userNamesDC+"','"+osName+"','"+sameUser+"')\" alt=\"\"/>";                                    
                    }
                }
                else if(dc_connec == 0 || dc_connec == 31 || dc_connec == 30 || dc_connec == 33) {
                    newConnect = "<span class=\"connInline\" id=\""+resourceID+"connStatusDiv\"><span id=\""+resourceID+"connStatusDivInt\" class=\"rdsBtn_default connectingRDS\" >"+connecting+"</span>";
                }
                else if(dc_connec == 8 ) {
                    newConnect = connectAnyWayNew;
                }
                else if(dc_connec == 20 || dc_connec == 22) {
                    newConnect = disconnectNew;
                }
                else {
                    // For any other code, including the default 7, only Windows computers get the
                    // more-actions icon next to the connect button.
                    if(osName != null && osName.equalsIgnoreCase("Windows")) {
        	        addConnect="<img id=\"rdsMoreActionIcon\" class=\"rdsliveStatusIcon\" style=\"cursor:pointer;\" align=\"absmiddle\" src=\"images/more_action.png\" onClick=\"javascript:showConnectOptions('"+resourceID+"','"+computerName+"','"+isWan+"','"+excluderesIDStr+"','"+dc_connec+"','"+userNamesDC+"','"+osName+"','"+sameUser+"')\" alt=\"\"/>";            //No I18N
                    }
                }
                if(!(isSAS)){
                    String action = newConnect +"&nbsp;&nbsp;&nbsp;&nbsp;"+addConnect+"</span>";
                }else{
                    String action = newConnect + "</span>";
                }

       			// The payload records the status code, viewer liveness, disconnect permission and
       			// same-user flag. VALUE is then set to an empty string, so the payload is the only
       			// content written for this cell.
       			JSONObject payload = new JSONObject();
    			payload.put("meetingStatus", dc_connec);
    			payload.put("isViewerAlive", isViewerAlive);
    			payload.put("isDisconnectAuthorized", isDisconnectAuthorized);
    			payload.put("isSameUserConnected", sameUser);
    			columnProperties.put("PAYLOAD", payload);

                columnProperties.put("VALUE","");
            }



            if(columnalais.equalsIgnoreCase("ConfigStatusDefn.LABEL")){

                // When the label is present it is passed through transformRemarks. A null label is
                // written to VALUE as null.
                String status = (String)tableContext.getAssociatedPropertyValue("ConfigStatusDefn.LABEL");
                if(status!=null){
                    status = I18NUtil.transformRemarks(status, null);
                }
                columnProperties.put("VALUE",status);

            }

            if (columnalais.equals("RCOnGoingMeetings.REMARKS")) {

                // A missing remark is shown as "--" before any status handling.
                if(data==null){
                    data = "--";
                }
                 boolean isErr = false;

                 boolean showErr = false;

                String remarksArgs = (String)tableContext.getAssociatedPropertyValue("RCOnGoingMeetings.REMARKS_ARGS");
                Integer status = null;
                if (tableContext.getAssociatedPropertyValue("RCOnGoingMeetings.MEETING_STATUS")!=null){
                    status = (int)tableContext.getAssociatedPropertyValue("RCOnGoingMeetings.MEETING_STATUS");
                }
                DateFormat f = null;
                // The pattern reads a 12-hour time with an AM/PM marker, after a day:month:year
                // date.
                f = new SimpleDateFormat("dd:MM:yyyy hh:mm:ss aa");   //No I18N
                // Time arguments are rewritten only for statuses 1 and 6, and only when arguments
                // exist.
                if(remarksArgs!=null && status!=null && (status == 1 || status == 6))
                {
                    int rmargs=remarksArgs.length();
                    // The last 11 characters are taken as a time such as "10:15:30 AM". That time
                    // is parsed with today's date, formatted again for the user, and its date part
                    // is stripped. For example, "Started at 10:15:30 AM" keeps the prefix "Started
                    // at " followed by the reformatted time. A parse failure throws, and the cell
                    // shows "--".
                    if(rmargs >= 11 && !remarksArgs.contains("@@@")){//No I18N
                        String temp=remarksArgs;
                        remarksArgs = remarksArgs.substring(rmargs-11);
                         SimpleDateFormat f1 = new SimpleDateFormat("dd:MM:yyyy");   //No I18N
                         String current_date = f1.format(System.currentTimeMillis());
                         Date d=f.parse(current_date+" "+remarksArgs);
                         long milliseconds=d.getTime();

                        String isExport = request.getParameter("isExport");

                        // Exports use getTime and getDate. On-screen rendering uses getEventTime
                        // and getEventDate.
                        if(isExport!=null && isExport.equalsIgnoreCase("true")){
                            remarksArgs =  Utils.getTime(milliseconds);
                            remarksArgs = remarksArgs.replace(Utils.getDate(milliseconds),"");
                        }
                        else{
                            remarksArgs =  Utils.getEventTime(milliseconds);
                            remarksArgs = remarksArgs.replace(Utils.getEventDate(milliseconds),"");
                        }
                       temp=temp.substring(0,rmargs-11);
                       remarksArgs=temp+remarksArgs;
                    }
                    // This applies only when isSAS is set and the arguments contain "@@@" and no
                    // colon, so it never applies to text reformatted above. The part after "@@@"
                    // is parsed as epoch milliseconds and formatted in the user's locale and time
                    // zone. If nothing follows "@@@", indexing temp[1] throws, and the cell shows
                    // "--".
                    if(CustomerInfoUtil.isSAS && remarksArgs.contains("@@@") && !(remarksArgs.contains(":")))//No I18N
                    {
                        String[] temp=remarksArgs.split("@@@");//No I18N
                        if(temp[1] != null)
                        {
                            remarksArgs=temp[0]+"@@@"+Utils.getTime(Long.parseLong(temp[1]),"hh:mm:ss a",ApiFactoryProvider.getAuthUtilAccessAPI().getUserLocale(),ApiFactoryProvider.getAuthUtilAccessAPI().getUserTimeZone());//No I18N
                        }
                    }
                }
                String ipAddress = (String)tableContext.getAssociatedPropertyValue("RCOnGoingMeetings.IP_ADDRESS");
                // The status is read again here, defaulting to 7, so the error flags below work
                // even when the status was null above.
                int dc_connec = 7;
                if (tableContext.getAssociatedPropertyValue("RCOnGoingMeetings.MEETING_STATUS")!=null){
                    dc_connec = (int)tableContext.getAssociatedPropertyValue("RCOnGoingMeetings.MEETING_STATUS");
                }

                String newdata = (String) data;

                // Codes 300, 301, 17, 19 and 23, and code 2 when an IP is recorded, set both isErr
                // and showErr. Code 10 sets only isErr. Code 8 swaps the text for the status-map
                // entry and sets showErr. All other codes set neither flag.
                if((dc_connec == 2 && ipAddress !=null) || dc_connec == 300 || dc_connec == 301 || dc_connec == 17 || dc_connec == 19 || dc_connec == 23) {
                    isErr =true;
                    showErr = true;
                }
                else if(dc_connec == 10){
                    isErr =true;
                }
                else if(dc_connec == 8) {
                    HashMap remarkStatusMap = RDSUtil.getInstance().getRemarkStatusMap();
                    // The key is the autoboxed Integer 8. If the map has no entry for it, newdata
                    // becomes null.
                    newdata = (String)remarkStatusMap.get(dc_connec);
                    showErr = true;
                }
                // VALUE is written first, then the remark text, the rewritten arguments and both
                // flags are handed to emberRenderRemarksWithKB.
                columnProperties.put("VALUE",newdata);
                com.me.devicemanagement.framework.webclient.common.SYMClientUtil.emberRenderRemarksWithKB(tableContext,columnProperties,newdata, remarksArgs, isErr, showErr);
            }

            if(columnalais.equalsIgnoreCase("RDSStatusDefn.LABEL")){

                String status = (String)tableContext.getAssociatedPropertyValue("RDSStatusDefn.LABEL");
                // Unlike the ConfigStatusDefn branch, this label goes to transformRemarks with no
                // null check.
                status = I18NUtil.transformRemarks(status, null);

                columnProperties.put("VALUE",status);
            }

            if(columnalais.equalsIgnoreCase("UserResource.NAME")){
                String activeUsers =(String) tableContext.getAssociatedPropertyValue("UserResource.NAME");
                Long resourceID  = ((Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID")).longValue();
                // A missing user list shows "NA". Only text shorter than 20 characters replaces
                // VALUE; longer lists keep the parent's rendering. For example, a 25-character
                // list of three users is left as the parent rendered it.
                if(activeUsers==null){
                    activeUsers="NA";
                }
                if(activeUsers.length() < 20)
                {
                    columnProperties.put("VALUE", activeUsers);
                }
            }
            
            if(columnalais.equalsIgnoreCase("OSPlatformType.OS_PLATFORM_NAME")) {
                
                String type = "";
                // The OS name payload is attached only for real names. Null and "--" leave no
                // payload.
                if(data != null && !data.equals("--"))
                {
                        type = (String) data;
        			JSONObject payload = new JSONObject();
        			payload.put("osName", type);
        			columnProperties.put("PAYLOAD", payload);
                }
            }
            
            
            // This check matches the same column as the earlier ConfigStatusDefn.LABEL check and
            // writes the same translated label again.
            if(columnalais.equalsIgnoreCase("ConfigStatusDefn.LABEL")){

                String status =(String)tableContext.getAssociatedPropertyValue("ConfigStatusDefn.LABEL");
                if(status!=null){
                    status = I18NUtil.transformRemarks(status, null);
                }
                columnProperties.put("VALUE",status);
            }

        }
        catch (Exception ex){
            // Any exception from any branch ends up here. The map is fetched again because the
            // earlier local is out of scope. Only VALUE is reset to "--", so a PAYLOAD written
            // before the failure stays in the map.
            logger.log(Level.WARNING,"Exception occured while rendering cell value rds ongoing meetings view..  ",ex);
            HashMap columnProperties=tableContext.getRenderedAttributes();
            columnProperties.put("VALUE","--");
        }
    }
}
