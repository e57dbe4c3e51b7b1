/*
 * Handles the end of a grouped on-demand patch scan notification, whether it completes or times
 * out. On completion, it reads the task id, user name, customer id and tech id from the event's
 * custom properties and passes the member devices to PatchTaskExecutor.onScanComplete. On a
 * timeout of a "DEVICE_EVENT", when queue events are enabled, it first removes from the member
 * list any devices whose scan data is still in the priority queue. It registers those devices
 * again as a "QUEUE_EVENT" with a new timeout. The remaining devices are then marked as timed out
 * and completed. removeInQueueData reads the queue from Redis, from the Rocks API or from database
 * tables, depending on server parameters, and it changes the caller's list in place.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.devicemanagement.framework.groupevent.GroupEventListener;
import com.adventnet.sym.server.devicemanagement.framework.groupevent.GroupEventNotifier;
import com.adventnet.sym.server.devicemanagement.framework.groupevent.GroupEventNotifierConstants;
import com.adventnet.sym.server.devicemanagement.framework.groupevent.GroupEventProperties;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class PatchScanOnDemandListener implements GroupEventListener {

    private static final Logger LOGGER = Logger.getLogger("PatchScanOnDemandListener");

    @Override
    public void onGroupEventCompleted(GroupEventProperties groupEventProperties) {
        LOGGER.log(Level.INFO, "Patch scan ondemand completed:" + groupEventProperties);
        // Ids are read with Long casts, so a missing key gives null and is passed on unchanged,
        // while a value of another type throws ClassCastException inside this method, outside the
        // try block.
        Properties customProps = groupEventProperties.getProperties();
        Logger.getLogger(PatchScanOnDemandListener.class.getName()).log(Level.INFO, "eventCompleted:" + customProps);
        ArrayList deviceArray = groupEventProperties.getMembersList();
        Long taskID = (Long) customProps.get("taskID");
        String userName = customProps.getProperty("userName");
        Long customerId = (Long) customProps.get("customerId");
        Long techId = (Long) customProps.get("techId");
        try {
            // A new executor is built for each event; any exception from onScanComplete is logged
            // at SEVERE and not rethrown.
            PatchTaskExecutor patchTaskExecutor = new PatchTaskExecutor(null);
            patchTaskExecutor.onScanComplete(deviceArray, taskID, userName, customerId, techId);
        } catch (Exception ex) {
            Logger.getLogger(PatchScanOnDemandListener.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * This listener ignores per-action callbacks; only completion and timeout are handled.
     */
    @Override
    public void onActionCompleted(GroupEventProperties groupEventProperties) {
    }

    @Override
    public void onActionCleaned(List<GroupEventProperties> groupEventProperties) {
    }

    @Override
    public void onGroupEventTimeOut(GroupEventProperties groupEventProperties) {
        LOGGER.log(Level.INFO, "Patch scan timeout:" + groupEventProperties);
        Properties prop = groupEventProperties.getProperties();
        Long customerId = (Long) prop.get("customerId");
        Long taskID = (Long) prop.get("taskID");
        String userName = (String) prop.get("userName");
        Long techId = (Long) prop.get("techId");

        String eventType = (String) prop.get("event");//No I18N
        ArrayList<Long> deviceArray = groupEventProperties.getMembersList();
        try {
            if (DCApiFactoryProvider.getScanUtilAPI().isQueueEventEnabled(2)
                    && eventType.equalsIgnoreCase("DEVICE_EVENT")) {
                // Devices still waiting in the priority queue get a new notification instead of timing out now
                ArrayList<Long> queuedDevices = removeInQueueData(deviceArray);
                // A null result comes from a Redis failure; in that case the list is untouched,
                // nothing is registered again and every member times out.
                if (queuedDevices != null && !queuedDevices.isEmpty()) {
                    long queueTimeout = DCApiFactoryProvider.getScanUtilAPI().getQueueTimeout(2);
                    // The expiring event's own Properties object is changed and reused, so the new
                    // notification keeps the task, user, customer and tech ids.
                    prop.put("event", "QUEUE_EVENT");//No I18N
                    prop.put("deviceArray", queuedDevices);
                    GroupEventProperties gProps = new GroupEventProperties();
                    gProps.setCustomProperties(prop);
                    // The queue timeout is treated as minutes and converted to milliseconds, for
                    // example 5 gives 5 * 60 * 1000 = 300000.
                    gProps.setTimeOut(queueTimeout * 60 * 1000L);
                    GroupEventNotifier.getInstance().addGroupIdsForNotification(queuedDevices, GroupEventNotifierConstants.PATCH_SCAN_ONDEMAND, gProps);
                }
            }
            PatchTaskExecutor patchTaskExecutor = new PatchTaskExecutor(null);
            // The order matters: the scan status for the remaining devices is set to timed out
            // before onScanComplete runs for the same list.
            patchTaskExecutor.onScanTimeout(patchTaskExecutor.getScanStatusDO(), deviceArray);
            patchTaskExecutor.onScanComplete(deviceArray, taskID, userName, customerId, techId);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the devices found in the priority queue and removes them from deviceArray. Redis is
     * checked first, then Rocks; if neither parameter is "true", database tables are used.
     */
    private ArrayList<Long> removeInQueueData(ArrayList<Long> deviceArray) throws Exception {
        boolean isRedis = Boolean.parseBoolean(SyMUtil.getSyMParameter("enableRedis"));
        boolean isRocks = Boolean.parseBoolean(SyMUtil.getSyMParameter("enableRocks"));
        if (isRedis) {
            String priorityQ = "PRIORITY_patch-data";///No I18N
            Jedis jedis = null;
            try {
                jedis = ApiFactoryProvider.getRedisQueueAPI().getJedis();
                // In Redis, an end index of the list's length is past the last element and is
                // clamped, so lrange returns the whole queue.
                long length = jedis.llen(priorityQ);
                ArrayList<String> priorityList = (ArrayList<String>) jedis.lrange(priorityQ, 0, length);
                ArrayList<Long> ridToRemove = new ArrayList<Long>();
                for (Long refID : deviceArray) {
                    // Each device has its own Redis list of the file names queued for it; one
                    // match against the priority queue is enough.
                    String keyName = "DCQueuePatchInfoQREF_ID" + refID;//No i18N
                    length = jedis.llen(keyName);
                    ArrayList<String> fileNames = (ArrayList<String>) jedis.lrange(keyName, 0, length);
                    for (String filename : fileNames) {
                        if (priorityList.contains(filename)) {
                            LOGGER.log(Level.INFO, "Res id {0} is present in queue. Hence not updating as timeout", refID);
                            ridToRemove.add(refID);
                            // The break stops at the first match, so each device is added to
                            // ridToRemove at most once.
                            break;
                        }
                    }
                }
                deviceArray.removeAll(ridToRemove);
                return ridToRemove;
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception while removing item for device array", ex);
                // The finally block below still returns the Jedis connection even though this path
                // returns null.
                return null;
            } finally {
                if (jedis != null) {
                    jedis.close();
                }
            }
        } else if (isRocks) {
            String priorityQ = "PRIORITY_patch-data";///No I18N
            ArrayList<Long> ridToRemove = new ArrayList<Long>();
            try {
                ArrayList<String> priorityList = (ArrayList<String>) ApiFactoryProvider.getRocksAPI().lrange(priorityQ);
                for (Long refID : deviceArray) {
                    // In Rocks, a device's file names are stored as a serialized list in one hash,
                    // keyed by the device id as a string.
                    String extnDataCache = "DCQueuePatchInfo_EXTN_DATA";//No I18N
                    String currValue = ApiFactoryProvider.getRocksAPI().hget(extnDataCache,
                            String.valueOf(refID));
                    LOGGER.log(Level.INFO, "QNEW - PatchScanOnDemand - Value : {0}", new Object[]{currValue}); //No I18N
                    // A device with no hash entry is skipped, and a null deserialized value is
                    // treated as an empty list.
                    if (currValue != null) {
                        Object result = ApiFactoryProvider.getRocksAPI().deserialize(currValue);
                        List<String> fileNameList = new ArrayList<String>();
                        if (result != null) {
                            fileNameList = (List<String>) result;
                        } else {
                            LOGGER.log(Level.FINE, "Empty list for refID : {0}!", refID);
                        }
                        for (String filename : fileNameList) {
                            if (priorityList.contains(filename)) {
                                LOGGER.log(Level.INFO, "Resource id {0} is present in queue. Hence, not updating as timeout", refID);
                                ridToRemove.add(refID);
                                break;
                            }
                        }
                    }
                }
                deviceArray.removeAll(ridToRemove);
                return ridToRemove;
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception while removing item for device array: ", ex);
            }
            // After a failure this returns whatever was collected so far, but deviceArray is not
            // changed because the removeAll above was skipped.
            return ridToRemove;
        } else {
            ArrayList<Long> ridToRemove = new ArrayList<Long>();
            Table baseTable = Table.getTable("DCQueuePatchInfo");//No i18N
            SelectQuery query = new SelectQueryImpl(baseTable);
            Table priorityTable = Table.getTable("DCQueuePatchRefInfo");//No i18N
            // The inner join keeps only queue entries that have reference rows; the criteria then
            // limit them to priority entries for the given devices.
            query.addJoin(new Join(baseTable, priorityTable, new String[]{"QINFO_ID"}, new String[]{"QINFO_ID"}, Join.INNER_JOIN));//No i18N
            Criteria criteria = new Criteria(Column.getColumn("DCQueuePatchRefInfo", "REFERENCE_ID"), deviceArray.toArray(), QueryConstants.IN);//No I18N
            Criteria isOndemand = new Criteria(Column.getColumn("DCQueuePatchInfo", "IS_PRIORITY"), Boolean.TRUE, QueryConstants.EQUAL);//No I18N
            query.setCriteria(isOndemand.and(criteria));
            query.addSelectColumn(new Column("DCQueuePatchRefInfo", "*"));
            DataObject dObj = SyMUtil.getPersistence().get(query);
            if (dObj != null && !dObj.isEmpty()) {
                Iterator resIds = dObj.getRows("DCQueuePatchRefInfo");//No I18N
                while (resIds.hasNext()) {
                    Row qRow = (Row) resIds.next();
                    Long resid = (Long) qRow.get("REFERENCE_ID");//No i18N
                    LOGGER.log(Level.INFO, "Res id {0} is present in queue. Hence not updating as timeout", resid);
                    // resid is a Long, so List.remove(Object) is used here, removing by value
                    // rather than by index.
                    deviceArray.remove(resid);
                    ridToRemove.add(resid);
                }
            }
            return ridToRemove;
        }

    }
}
