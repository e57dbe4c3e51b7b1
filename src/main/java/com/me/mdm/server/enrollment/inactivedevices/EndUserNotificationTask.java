/*
 * Emails end users a table of their managed devices that have stopped contacting the server,
 * customer by customer, following each customer's inactive-device policy.
 * checkAndNotifyInActiveDevices is the entry point. For each customer with notification type 1, 2
 * or 3, it finds users with a device that crossed the inactivity threshold within the last day. It
 * then pages through those users' device counts, groups the users into batches bounded by device
 * count, and fetches each batch's inactive devices with one query. It builds one HTML mail per
 * user. Every cutoff is measured from currentTime, and exceptions are logged rather than thrown to
 * the caller.
 */
package com.me.mdm.server.enrollment.inactivedevices;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DMReadOnlyDataSetWrapper;
import com.me.devicemanagement.framework.server.util.query.select.EcSelectQuery;
import com.me.mdm.server.alerts.MDMAlertConstants;
import com.me.mdm.server.alerts.MDMAlertMailGeneratorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class EndUserNotificationTask {
    /**
     * Also handed to the mail generator in sendInActiveMailForDeviceDO, so mail-sending messages
     * land in the same log.
     */
    private static Logger logger = Logger.getLogger("MDMLogger");
    /**
     * Epoch milliseconds read once at construction; every query cutoff and each mail's
     * inactive-day figure is measured from it, so all customers in one run share the same
     * reference time. An instance reused later still measures inactivity from the moment it was
     * created.
     */
    private Long currentTime = System.currentTimeMillis();
    
    /**
     * A null id array does nothing. The try wraps the whole loop, so an exception for any customer
     * ends the run for the customers after it; a null NOTIFICATION_TYPE reaching equals is one
     * such case.
     */
    public void checkAndNotifyInActiveDevices() {
        logger.log(Level.INFO, "Entering into checkAndNotifyInActiveDevices in EndUserNotificationTask");
        
        try {
            Long[] customerIdArray = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            if (customerIdArray != null) {
                for (Long customerId : customerIdArray) {
                    DataObject idpDO = (new InActiveDeviceUtil()).getInactiveDevicePolicyDOForCustomer(customerId);
                    
                    Integer notificationType = (Integer) idpDO.getFirstValue("InactiveDevicePolicyDetails", "NOTIFICATION_TYPE");
                    
//                  Only notification types 1, 2 and 3 send mails to end users
                    if (notificationType.equals(3) ||
                            notificationType.equals(1) ||
                            notificationType.equals(2)) {
                        
                        logger.log(Level.INFO, "Initiated notifyInActiveDevicesForCustomer: customerId : {0}, notificationType: {1}",
                                new Object[]{customerId, notificationType});
                        // The type is carried down to getResourceTypeCriteria, which picks the
                        // resource type filter for both queries.
                        notifyInActiveDevicesForCustomer(customerId, notificationType);
                    } else {
                        logger.log(Level.INFO, "No Inactive-device notification allowed for customerId : {0}, notificationType: {1}",
                                new Object[]{customerId, notificationType});
                    }
                }
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in checkAndNotifyInActiveDevices :", ex);
        }
        logger.log(Level.INFO, "Exiting from checkAndNotifyInActiveDevices in EndUserNotificationTask");
    }
    
    /**
     * Returns the MANAGED_USER_ID of each user linked to at least one device that fell inactive
     * within the one-day window. A query with no rows and a failed query both give an empty list,
     * which the caller handles the same way.
     */
    private List getInactiveDeviceUserList(Long customerId, int notificationType, Long inactiveThreshold) {
//    To get the list of users of Inactive Devices
                        
        List userList = new ArrayList();
        try {
//        Only devices whose last contact falls within one day before the inactive threshold count as newly inactive.

            Long elapsedTime = currentTime - inactiveThreshold;
            // Worked numbers: with a 7-day threshold (604,800,000 ms) and currentTime T, the base
            // query bounds LAST_CONTACT_TIME by T - 604,800,000. The criterion below adds T -
            // 691,200,000, which is 86,400,000 ms (one day) earlier, so the two bounds are exactly
            // one day apart.
            Long elapsedTimeMinusOneDay = elapsedTime - 86400000L;
         
//        query to find the users of the newly inactive devices today.
            EcSelectQuery inActiveUserQuery = generateEcSelectQueryForInActiveUser(customerId, inactiveThreshold, notificationType);
            // Only this user query gets the second bound; the device query built later in
            // notifyAllInActiveDevicesForUserList keeps just the threshold bound.
            inActiveUserQuery = inActiveUserQuery.and(new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"), elapsedTimeMinusOneDay, 5));
            DataObject todayInActiveDeviceDO = inActiveUserQuery.build().getThroughReadOnlyPersistence();
             
            if (!(todayInActiveDeviceDO.isEmpty())) {
                // Only ManagedUser rows are read; the joined device tables serve only to filter
                // which users come back.
                Iterator managedUserIterator = todayInActiveDeviceDO.getRows("ManagedUser");
                
                while (managedUserIterator.hasNext()) {
                    Row managedUserRow = (Row)managedUserIterator.next();
                    userList.add((Long)managedUserRow.get("MANAGED_USER_ID"));
                }
            }
         
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in getInactiveDeviceUserList :", ex);
        }
        return userList;
    }
    
    
    /**
     * Reads the threshold and the affected users, then requests each user's device count in pages
     * of 1,000 users and hands every non-empty page to notifyUserBatchByBatch. The criteria filter
     * only on MANAGED_USER_ID, so the counts include every device mapped to the user in
     * ManagedUserToDevice, not only inactive ones.
     */
    private void notifyInActiveDevicesForCustomer(Long customerId, Integer notificationType) {
        try {
            JSONObject thresholdJson = (new InActiveDeviceUtil()).getInactiveDevicePolicyThresholdValues(customerId);
            
            // Milliseconds, compared directly with currentTime in the queries and converted to
            // whole days only for the mail.
            Long inactiveThreshold = (Long) thresholdJson.get("InactiveThreshold");
            
            final List userList = getInactiveDeviceUserList(customerId, notificationType, inactiveThreshold);
            
            if (userList != null && !userList.isEmpty()) {
                
                Map<Long, Integer> userToDeviceCount = new HashMap<>();
                // Worked numbers: with 2,500 users, pages start at 1, 1001, 2001 and 3001; the
                // fourth page comes back empty and ends the loop.
                int startIndex = 1;
                int userLimit = 1000;
                    
                do {  // Fetch the device count per user page by page and notify each page batch by batch.
                    
                    SelectQuery selectQuery = new SelectQueryImpl(new Table("ManagedUserToDevice"));
                    selectQuery.addSelectColumn(new Column("ManagedUserToDevice", "MANAGED_USER_ID"));
                    Column deviceCountColumn = new Column("ManagedUserToDevice", "MANAGED_DEVICE_ID").count();
                    deviceCountColumn.setColumnAlias("DEVICE_COUNT");
                    selectQuery.addSelectColumn(deviceCountColumn);
                    // A fixed order on MANAGED_USER_ID keeps successive ranges from repeating or
                    // skipping users between pages.
                    selectQuery.addSortColumn(new SortColumn(Column.getColumn("ManagedUserToDevice", "MANAGED_USER_ID"), false));
                    // Every page sends the same full IN list of users; only the range moves.
                    selectQuery.setCriteria(new Criteria(new Column("ManagedUserToDevice", "MANAGED_USER_ID"), userList.toArray(), QueryConstants.IN));
                    List groupByColumns = new ArrayList();
                    groupByColumns.add(new Column("ManagedUserToDevice", "MANAGED_USER_ID"));
                    GroupByClause grouping = new GroupByClause(groupByColumns);
                    selectQuery.setGroupByClause(grouping);
                    selectQuery.setRange(new Range(startIndex, userLimit));
                    
                    DMDataSetWrapper dataSet = DMReadOnlyDataSetWrapper.executeQuery(selectQuery);
                    // Reset before reading so the loop condition tests this page alone; an empty
                    // page ends paging.
                    userToDeviceCount = new HashMap<>();
                    while (dataSet.next()) {
                        Long managedUserId = (Long)dataSet.getValue("MANAGED_USER_ID");
                        Integer deviceCount = (Integer)dataSet.getValue("DEVICE_COUNT");
                        userToDeviceCount.put(managedUserId, deviceCount);
                    }
                    
                    if (!(userToDeviceCount.isEmpty())) {
                        // notifyUserBatchByBatch walks the entries in the order of the map
                        // returned here.
                        userToDeviceCount = (new InActiveDeviceUtil()).sortHashMapByValues(userToDeviceCount, true);
                        notifyUserBatchByBatch(userToDeviceCount,customerId, notificationType, inactiveThreshold);
                    }
                    startIndex += userLimit;
                    
                }while(!userToDeviceCount.isEmpty());
        
            } else {
                logger.log(Level.INFO, "No inactive device found for the customerId :{0}, notification type: {1} today.", new Object[]{customerId, notificationType});
            }      
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in notifyInActiveDevicesForCustomer :", ex);
        }
    }
    

    
    /**
     * Splits one page of users into batches and notifies each one. Each user lands in exactly one
     * batch. Any batch of two or more users sums to at most 6,000 devices (totalDeviceLimit plus
     * additionalLimit), the same figure as the 6,000-row range in
     * notifyAllInActiveDevicesForUserList. A user whose own count exceeds 6,000 is always sent
     * alone.
     */
    private void notifyUserBatchByBatch(Map<Long, Integer> userToDeviceCount,  Long customerId, Integer notificationType, Long inactiveThreshold) {
      
//        method to notify users in batches with respective devices count as dynamic array limit

        ArrayList userList = new ArrayList<>();
        int totalDeviceLimit = 5000;
        int additionalLimit = 1000;     
        int totalDeviceCount = 0;
        
        for (Map.Entry<Long, Integer> userToDeviceCountEntry : userToDeviceCount.entrySet()) {

            Long userID = userToDeviceCountEntry.getKey();
            Integer deviceCount = userToDeviceCountEntry.getValue();
            Boolean isCurrentUserIdAdded = false;
            
//          Notify the current batch when adding this user would exceed totalDeviceLimit plus additionalLimit

            if((totalDeviceCount + deviceCount) > (totalDeviceLimit + additionalLimit) && !userList.isEmpty()) {   
                // Trace with counts 1,500 then 5,200: 1,500 + 5,200 = 6,700 exceeds 6,000, so the
                // batch holding only the first user is sent here before the second user is
                // considered.
                notifyAllInActiveDevicesForUserList(userList, customerId, notificationType, inactiveThreshold);
                totalDeviceCount = 0;
                userList.clear();
            }
            

//          Notify right away when a single user's device count reaches totalDeviceLimit.
            
            if (deviceCount >= totalDeviceLimit) {
//                if totalDeviceCount is within additionalLimit, this user is notified together with the current batch
                if (totalDeviceCount <= additionalLimit) {
                    userList.add(userID);
                    isCurrentUserIdAdded = true;
                }
                // Continuing that trace, the 5,200-device user now meets a zero total and is sent
                // alone. With counts 800 then 5,200 instead, 6,000 does not exceed the ceiling, so
                // both users are sent together in this call.
                notifyAllInActiveDevicesForUserList(userList, customerId, notificationType, inactiveThreshold);
                totalDeviceCount = 0;
                userList.clear();
            }
            
            // A user added above has already been sent and cleared. Only a user not yet placed is
            // added here, starting or growing the running total.
            if (!isCurrentUserIdAdded) {
                totalDeviceCount += deviceCount;
                userList.add(userID);
            }
        }
        // Sends the final partial batch; without it, users added after the last flush would get no
        // mail.
        if (!userList.isEmpty()) {   
            notifyAllInActiveDevicesForUserList(userList, customerId, notificationType, inactiveThreshold);
        }
       
    }
    
    
    /**
     * Fetches the inactive devices of the whole batch in one query and passes the result to
     * sendInActiveMailForDeviceDO, which splits it per user. This query carries no one-day window,
     * so a mail lists every device of the user that is past the threshold, not only the ones that
     * crossed it today.
     */
    private void notifyAllInActiveDevicesForUserList(ArrayList<Long> userList, Long customerId, Integer notificationType, Long inactiveThreshold) {
        try{
//            To retrieve email address and most inactive devices and to notify in a batch.
            if(!userList.isEmpty()) {
//            To get list of most inactive device for a given user and sort it with last contact time.
                EcSelectQuery inActiveDeviceQuery = generateEcSelectQueryForInActiveDevice(customerId, inactiveThreshold, notificationType);
                inActiveDeviceQuery = inActiveDeviceQuery.and(new Criteria(new Column("ManagedUser", "MANAGED_USER_ID"), userList.toArray(), QueryConstants.IN));
//                For a single user fetch 21 devices, so the mail can list 20 and show that there are more
                if (userList.size() == 1) {
                    // The rows are sorted by LAST_CONTACT_TIME before the cap, so the sort decides
                    // which 21 devices are kept. Trace: 30 inactive devices yield 21 rows, then 20
                    // table rows and a count of "20+".
                    inActiveDeviceQuery = inActiveDeviceQuery.range(1, 21).sort("AgentContact", "LAST_CONTACT_TIME", false);
                } else {
//               For more than one user, sort the data based on the resource id.
                    inActiveDeviceQuery = inActiveDeviceQuery.range(1, 6000).sort("ManagedDevice", "RESOURCE_ID", true);
                }
                
                DataObject inActiveDeviceDO = inActiveDeviceQuery.build().getThroughReadOnlyPersistence();
                    
//            Send mail when the count is not zero
                sendInActiveMailForDeviceDO(inActiveDeviceDO, customerId, inactiveThreshold);
                }
        } catch(Exception ex){
            logger.log(Level.SEVERE, "Exception in notifyAllInActiveDevicesForUserList {0} : {1}", new Object[]{userList.toString(),ex});
        }
    }
    
        
    /**
     * Selects everything the mail table reads: device name, model, IMEI, serial number and last
     * contact time, along with each user's email and display name. Its filter matches
     * generateEcSelectQueryForInActiveUser condition for condition; keep both in step so the users
     * found there are the ones whose devices come back here. MdDeviceInfo and MdModelInfo are left
     * joined so a device lacking them still appears, and the mail shows "--" for the missing
     * values.
     */
    private EcSelectQuery generateEcSelectQueryForInActiveDevice(Long customerId, Long inactiveThreshold, Integer notificationType) {
//       EcSelectQuery to find the managed inactive devices of the customer with their user, device and model details,
//       limited to the resource type of the notification type.
            
        EcSelectQuery selectQuery = EcSelectQuery.from("ManagedDevice")
            .selectFrom("ManagedDevice").column("RESOURCE_ID")
            .select(Column.getColumn("Resource", "RESOURCE_ID", "RESOURCE.RESOURCE_ID")).selectFrom("Resource").column("NAME")
            .select(Column.getColumn("ManagedUser", "MANAGED_USER_ID", "MANAGEDUSER.MANAGED_USER_ID")).selectFrom("ManagedUser").columns("EMAIL_ADDRESS", "DISPLAY_NAME")
            .select(Column.getColumn("MdDeviceInfo", "RESOURCE_ID", "MDDEVICEINFO.RESOURCE_ID"))
            .select(Column.getColumn("MdDeviceInfo", "MODEL_ID", "MDDEVICEINFO.MODEL_ID")).selectFrom("MdDeviceInfo").columns("IMEI", "SERIAL_NUMBER")
            .selectFrom("ManagedUserToDevice").columns("MANAGED_DEVICE_ID", "MANAGED_USER_ID")
            .selectFrom("MdModelInfo").columns("MODEL_ID", "MODEL_NAME")
            .select(Column.getColumn("AgentContact", "RESOURCE_ID", "AGENTCONTACT.RESOURCE_ID")).selectFrom("AgentContact").columns("LAST_CONTACT_TIME")
            .innerJoin("Resource").on("RESOURCE_ID").equals("ManagedDevice", "RESOURCE_ID")
            .innerJoin("AgentContact").on("RESOURCE_ID").equals("ManagedDevice", "RESOURCE_ID")
            .innerJoin("ManagedUserToDevice").on("MANAGED_DEVICE_ID").equals("ManagedDevice", "RESOURCE_ID")
            .innerJoin("ManagedUser").on("MANAGED_USER_ID").equals("ManagedUserToDevice", "MANAGED_USER_ID")
            .leftJoin("MdDeviceInfo").on("RESOURCE_ID").equals("ManagedDevice", "RESOURCE_ID")
            .leftJoin("MdModelInfo").on("MODEL_ID").equals("MdDeviceInfo", "MODEL_ID")
            .where("ManagedDevice", "MANAGED_STATUS").equal(2).and(getResourceTypeCriteria(notificationType)).and("Resource", "CUSTOMER_ID").equal(customerId).and(new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"), (currentTime - inactiveThreshold), 6));
        
        return selectQuery;
    }   
    
    /**
     * Uses the same joins and filter as the device query, reduced to MANAGED_USER_ID, so the first
     * pass only learns which users are affected. getInactiveDeviceUserList then adds the one-day
     * bound.
     */
    private EcSelectQuery generateEcSelectQueryForInActiveUser(Long customerId, Long inactiveThreshold, Integer notificationType) {
//       EcSelectQuery to find the users of the managed inactive devices of the customer,
//       limited to the resource type of the notification type.
        
        EcSelectQuery selectQuery = EcSelectQuery.from("ManagedUser")
            .selectFrom("ManagedUser").columns("MANAGED_USER_ID")
            .innerJoin("ManagedUserToDevice").on("MANAGED_USER_ID").equals("ManagedUser","MANAGED_USER_ID")
            .innerJoin("ManagedDevice").on("RESOURCE_ID").equals("ManagedUserToDevice", "MANAGED_DEVICE_ID")
            .innerJoin("Resource").on("RESOURCE_ID").equals("ManagedDevice", "RESOURCE_ID")
            .innerJoin("AgentContact").on("RESOURCE_ID").equals("ManagedDevice", "RESOURCE_ID")
            .where("ManagedDevice", "MANAGED_STATUS").equal(2).and(getResourceTypeCriteria(notificationType)).and("Resource", "CUSTOMER_ID").equal(customerId).and(new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"), (currentTime - inactiveThreshold), 6));

        return selectQuery;
    }   
    
    /**
     * Type 1 maps to RESOURCE_TYPE 120 and type 2 to 121; any other type gets null, which both
     * query builders pass straight to and().
     */
    private Criteria getResourceTypeCriteria(Integer notificationType) {
//       Notification type 3 has no resource type restriction
        Criteria resourceTypeCriteria = null;
        if (notificationType.equals(1)) {
            resourceTypeCriteria = new Criteria(new Column("Resource","RESOURCE_TYPE"), Integer.valueOf(120), QueryConstants.EQUAL);
        } else if (notificationType.equals(2)) {
            resourceTypeCriteria = new Criteria(new Column("Resource","RESOURCE_TYPE"), Integer.valueOf(121), QueryConstants.EQUAL);
        }

        return resourceTypeCriteria;
    }
    
    /**
     * Sends one mail per ManagedUser row in the batch result. A null or empty result sends
     * nothing. A user without a valid address is logged and skipped. An exception ends processing
     * for the rest of the batch's users, because the try wraps the whole loop.
     */
    private void sendInActiveMailForDeviceDO(DataObject inActiveDeviceDO, Long customerId, Long inactiveThreshold) {
        try {
            
            if ((inActiveDeviceDO != null) && (!inActiveDeviceDO.isEmpty())) {
                Iterator managedUserIterator = inActiveDeviceDO.getRows("ManagedUser");
                
                while (managedUserIterator.hasNext()) {
                    Row managedUserRow = (Row)managedUserIterator.next();
                    String emailId = (String) managedUserRow.get("EMAIL_ADDRESS");
                    String userName = (String) managedUserRow.get("DISPLAY_NAME");
                    logger.log(Level.INFO, "sendInActiveMailForDeviceDO initiated for inactive devices to this user:{0}, customerId:{1}, inactiveThreshold: {2}",new Object[]{managedUserRow.get("MANAGED_USER_ID"),customerId,inactiveThreshold});
                    if (emailId != null && MDMUtil.getInstance().isValidEmail(emailId)) {
                        // Narrows the batch result to the rows related to this user's row, so the
                        // table lists only that user's devices.
                        DataObject inActiveDeviceForUserDO = inActiveDeviceDO.getDataObject(inActiveDeviceDO.getTableNames(), managedUserRow);
//       sorting data based upon lastContactTime of AgentContactTable
                        SortColumn sortColumn = new SortColumn("AgentContact", "LAST_CONTACT_TIME", false);
                        inActiveDeviceForUserDO.sortRows("AgentContact", new SortColumn[]{sortColumn});
                        Iterator agentContactIterator = inActiveDeviceForUserDO.getRows("AgentContact");
                        
//       Creating the table of inactive devices to put in the mail
                        StringBuilder html = new StringBuilder();
                        // Counts table rows, plus one for the "and more" row; that extra increment
                        // is how the count placeholder learns there were more than 20 devices.
                        int numberOfRows = 0;

                        html.append("<table style=\"height: 100%; width: 95%; margin-left: auto; margin-right: auto;border-collapse: collapse;\" border=\"1\">");
                        html.append("<tbody>");
                        html.append("<tr>");
                        html.append("<th style=\"padding: 5px\">" + I18N.getMsg("dc.mdm.enroll.s_no", new Object[0]) +"</th>");
                        html.append("<th style=\"padding: 10px\">" + I18N.getMsg("dc.mdm.enroll.device_name", new Object[0]) +"</th>");
                        html.append("<th style=\"padding: 10px\">" + I18N.getMsg("dc.mdm.enroll.model_name", new Object[0]) +"</th>");
                        html.append("<th style=\"padding: 10px\">" + I18N.getMsg("dc.mdm.inv.imei", new Object[0]) +"</th>");
                        html.append("<th style=\"padding: 10px\">" + I18N.getMsg("dc.common.SERIAL_NUMBER", new Object[0]) +"</th>");
                        html.append("<th style=\"padding: 5px\">" + I18N.getMsg("dc.mdm.reports.inactive_days", new Object[0]) +"</th>");
                        html.append("</tr>");
                                
                        while (agentContactIterator.hasNext()) {
                            // Trace: 25 devices fill rows 1 to 20. The 21st pass takes the else
                            // branch, appends "and more", sets numberOfRows to 21 and breaks.
                            // Exactly 20 devices end the loop with numberOfRows at 20 and no extra
                            // row.
                            if (numberOfRows < 20) {
                                Row agentContactRow = (Row) agentContactIterator.next();
                                Long lastContactTime = agentContactRow.getLong("LAST_CONTACT_TIME");
                                DataObject inActiveDeviceDetailsDO = inActiveDeviceForUserDO.getDataObject(inActiveDeviceForUserDO.getTableNames(), agentContactRow);
                                String deviceName = (String) inActiveDeviceDetailsDO.getFirstValue("Resource", "NAME"); 
                                // toDays truncates, so a device last seen 10.9 days before
                                // currentTime shows 10.
                                Long inActiveDays = TimeUnit.MILLISECONDS.toDays(currentTime - lastContactTime);
                                        String modelName = "--";
                                        String imei = "--" ;
                                        String serialNumber = "--";
                                        // This row can be absent because of the left joins, and
                                        // the three columns then keep "--". The model row is read
                                        // only under a device info row, since it is joined through
                                        // MdDeviceInfo's MODEL_ID.
                                        Row mdDeviceInfoRow = inActiveDeviceDetailsDO.getRow("MdDeviceInfo");
                                        if (mdDeviceInfoRow != null) {
                                            imei = (String) mdDeviceInfoRow.get("IMEI");
                                            serialNumber = (String) mdDeviceInfoRow.get("SERIAL_NUMBER");
                                            Row mdModelInfoRow = inActiveDeviceDetailsDO.getRow("MdModelInfo");
                                            if (mdModelInfoRow != null) {
                                                modelName = (String) mdModelInfoRow.get("MODEL_NAME");
                                            }
                                        }
                                 html.append("<tr>");
                                 html.append("<td style=\"text-align: center;padding: 5px;\">").append(++numberOfRows).append("</td>");
                                 // Each value read from the database goes through escapeHtml
                                 // before it enters the table markup.
                                 html.append("<td style=\"text-align: center;padding: 10px;\">").append(escapeHtml(deviceName)).append("</td>");
                                 html.append("<td style=\"text-align: center;padding: 10px;\">").append(escapeHtml(modelName)).append("</td>");
                                 html.append("<td style=\"text-align: center;padding: 10px;\">").append(escapeHtml(imei)).append("</td>");
                                 html.append("<td style=\"text-align: center;padding: 10px;\">").append(escapeHtml(serialNumber)).append("</td>");
                                 html.append("<td style=\"text-align: center;\">").append(inActiveDays).append("</td>");
                                 html.append("</tr>");
                            } else {
                                 html.append("<tr>");
                                 html.append("<td align = \"right\" colspan=\"6\" >").append("<strong>").append(I18N.getMsg("dc.mdm.reports.and_more", new Object[0])).append("</strong>").append("</td>");
                                 html.append("</tr>");
                                 numberOfRows++;
                                 break;
                            }
                        }
        
                        html.append("</tbody>");
                        html.append("</table>");
                              
                        Properties notificationMailProperties = new Properties();
                        
                        // Truncated to whole days, so a 36-hour threshold reads as 1.
                        notificationMailProperties.put("$inactive_threshold_days$", TimeUnit.MILLISECONDS.toDays(inactiveThreshold));
                        notificationMailProperties.put("$user_name$", userName == null ? "" : userName);
                        notificationMailProperties.put("$user_emailid$", emailId);
                        notificationMailProperties.put("$inactive_devices_table$", html.toString());
                        // 21 means the "and more" row was added and is shown as "20+"; otherwise
                        // the exact number of listed devices is used.
                        notificationMailProperties.put("$inactive_device_count$", numberOfRows <= 20 ? Integer.valueOf(numberOfRows) : "20+");    
                        MDMAlertMailGeneratorUtil mailGenerator = new MDMAlertMailGeneratorUtil(logger);
                        Long alertType = MDMAlertConstants.INACTIVE_DEVICE_MAIL_NOTIFICATION_TEMPLATE;
                        mailGenerator.sendMail(alertType, "MDM", customerId, notificationMailProperties);
                    } 
                    else {
                        logger.log(Level.WARNING, "No Email present or No valid Email Id present for this userName :{0} -> customerId :{1}, No Notification sent for inactive devices to this user", new Object[]{userName,customerId});
                    }
                }
            }
        } catch(Exception ex){
            logger.log(Level.SEVERE, "Exception in sendInActiveMailForDeviceDO :", ex);
        }
    }  

    // Escapes device values before they are placed into the mail's HTML table; null stays null
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // Sized to the input length; each entity expansion grows the builder as needed.
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                // Five characters are replaced, which covers values placed in element text such as
                // these table cells. Every other character, including non-ASCII ones, is copied
                // unchanged.
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                // Escaping is a single pass, so an input of "&lt;" becomes "&amp;lt;" and is shown
                // literally.
                case '&':
                    escaped.append("&amp;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
