/*
 * Syncs devices enrolled through the Android Management API into the managed-device store, then
 * queues a policy sync. The enrollment sync pages through the listed devices and keeps an
 * enrollment-time watermark in the LAST_ENROLLED_TIME customer parameter. Only devices enrolled
 * after the watermark are looked at. Of those, each active device that is not yet managed gets an
 * enrollment request and, unless enrollment failed, a policy. The new watermark is stored only
 * after every page is handled, and the policy sync task is queued even when the enrollment sync
 * throws.
 */
package com.me.mdm.googlemgmt;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.ListDevicesResponse;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.mdm.agent.handlers.DeviceRequest;
import com.me.mdm.googlemgmt.Model.AdditionalDataModel;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;
import com.me.mdm.googlemgmt.Model.PagingRequest;
import com.me.mdm.googlemgmt.Utils.DeviceUtil;
import com.me.mdm.googlemgmt.core.AndroidMgmtRequestFieldsProvider;
import com.me.mdm.googlemgmt.core.Inventory.AndroidMgmtDetailsMapper;
import com.me.mdm.googlemgmt.handlers.androidmgmt.MessageProcessor;
import com.me.mdm.googlemgmt.queue.QueueHandler;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;
import com.me.mdm.server.apps.businessstore.MDBusinessStoreUtil;
import com.me.mdm.server.enrollment.api.model.BusinessStoreSyncStatus;
import com.me.mdm.server.profiles.googlemgmt.GoogleMgmtPolicyManager;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AndroidMgmtSyncTasks {

    /**
     * Shared instance, created lazily by getInstance; the null check has no locking.
     */
    public static AndroidMgmtSyncTasks syncTasks = null;

    public static AndroidMgmtSyncTasks getInstance(){
        if(syncTasks==null){
            syncTasks =new AndroidMgmtSyncTasks();
        }
        return syncTasks;
    }
    Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    /**
     * The paging loop fetches devices until the response has no next page token. A failure on any
     * page skips the watermark update, so the next run starts again from the old watermark.
     */
    public void enrollmentSync(GoogleMgmtRequestModel commandModel,Long businessStoreID) throws Exception {
        String pageToken = null;
        Long lastEnrolledDeviceTime;
        MDBusinessStoreUtil bsUtil = new MDBusinessStoreUtil();
        AndroidMgmtRequestProcessor requestProcessor = new AndroidMgmtRequestProcessor(commandModel.getCustomerID());
        try {

            // If the parameter is missing, Long.valueOf throws on the null value; the catch below
            // logs that case.
            lastEnrolledDeviceTime = Long.valueOf(CustomerParamsHandler.getInstance().getParameterValue("LAST_ENROLLED_TIME",commandModel.getCustomerID()));

            bsUtil.addOrUpdateBSSyncStatus(new BusinessStoreSyncStatus(businessStoreID, 1, null, -1,
                    2));

            // Starts at the old watermark. With a watermark of 1000 and devices enrolled at 900,
            // 1500 and 1200, 900 is skipped, the other two are processed and 1500 is stored.
            Long maxEnrolledTime = lastEnrolledDeviceTime;
            do {

                // A fresh PagingRequest for each page carries the token from the previous
                // response, which is null on the first pass.
                PagingRequest pagingRequest = new PagingRequest();
                pagingRequest.setPageSize(PagingRequest.DEFAULT_PAGE_SIZE);
                pagingRequest.setPageToken(pageToken);
                pagingRequest.setFields(AndroidMgmtRequestFieldsProvider.getEnrollmentRequestFields());
                commandModel.setPagingRequest(pagingRequest);
                ListDevicesResponse deviceListResponse = requestProcessor.listDevices(commandModel,businessStoreID).getAndroidMgmtDevices();
                pageToken = deviceListResponse.getNextPageToken()!=null? deviceListResponse.getNextPageToken():null;

                // A page with no devices still continues the loop while a next page token exists.
                if (null != deviceListResponse.getDevices()) {
                        // Stop if the listed devices belong to a different customer
                        if (!commandModel.getCustomerID().equals(new AdditionalDataModel().fetchAdditionalData(deviceListResponse.getDevices().get(0).getEnrollmentTokenData()).fetchCustomerID())) {
                            logger.log(Level.INFO, "enrollmentSync() : Customer ID mismatch during enrollment sync. ");
                            break;
                        }
                        MessageProcessor msgProcessor = new MessageProcessor();
                        // Counts devices past the watermark that were not enrolled here, because
                        // they were inactive or already managed; the count restarts on every page.
                        Long enrolledDevicesCount=0L;
                        for(int i = 0;i<deviceListResponse.getDevices().size();i++){
                            Device device = deviceListResponse.getDevices().get(i);
                            // A missing state counts as not active.
                            boolean isDeviceEnrolled = (device.getState()==null?false:(device.getState().equalsIgnoreCase("ACTIVE")));
                            Long currentDeviceEnrolledTime = DeviceUtil.getInstance().convertZuluToMillis(device.getEnrollmentTime());
                            // Strictly greater, so a device enrolled exactly at the watermark is
                            // not processed again.
                            if(lastEnrolledDeviceTime<currentDeviceEnrolledTime){
                                if(maxEnrolledTime<=currentDeviceEnrolledTime) {
                                    maxEnrolledTime = currentDeviceEnrolledTime;
                                }
                                String deviceID = DeviceUtil.getInstance().getDeviceID(device.getName());
                                boolean isDeviceManaged = ManagedDeviceHandler.getInstance().isManagedDevice(deviceID, commandModel.getCustomerID());
                                // Inactive devices or devices already in the managed store are not
                                // re-enrolled.
                                if(isDeviceEnrolled && !isDeviceManaged) {
                                    DeviceRequest deviceRequest = AndroidMgmtDetailsMapper.getInstance().constructDeviceRequestEnrollmentDetails(commandModel.getGoogleMgmtType(),commandModel.getCustomerID(), device);
                                    // A policy is assigned only when the enrollment details
                                    // contain no EnrollmentFailure marker, but the request is
                                    // processed either way.
                                    if(!deviceRequest.deviceRequestData.toString().contains("EnrollmentFailure")) {
                                        GoogleMgmtPolicyManager.getInstance().assignPolicyToDevice(device,requestProcessor);
                                    }
                                    msgProcessor.processRequest(deviceRequest);
                                }
                                else{ enrolledDevicesCount++;}
                            }
                        }
                        logger.log(Level.INFO,"AndroidMgmtSyncTasks: Enrolled devices count : {0}",enrolledDevicesCount);
                }

            } while (null != pageToken);

            // Stored only after the last page, so each device past the watermark is seen once per
            // successful run.
            CustomerParamsHandler.getInstance().addOrUpdateParameter("LAST_ENROLLED_TIME",String.valueOf(maxEnrolledTime),commandModel.getCustomerID());
        }
        catch (Exception e) {
            logger.log(Level.INFO, "AndroidMgmtSyncTasks() - Exception occurred while performing enrollment sync for AM API devices. ", e);
            if (null == CustomerParamsHandler.getInstance().getParameterValue("LAST_ENROLLED_TIME",commandModel.getCustomerID())) {
                logger.log(Level.INFO, "AndroidMgmtSyncTasks() - Customer param LAST_ENROLLED_TIME is not available ");
            }
        }
        // Runs after the try block, so a failed enrollment sync still queues the policy sync.
        initiatePolicySyncTask(commandModel.getCustomerID());
    }

    private void initiatePolicySyncTask(Long customerId){
        logger.log(Level.INFO,"AndroidMgmtSyncTasks() - Enrollment sync completed. Initiating Policy sync for customer {0}",customerId);
        // Collects the resource IDs of the customer's managed devices that the queued policy sync
        // task will cover.
        List<Long> resIds = ManagedDeviceHandler.getInstance().getManagedDevicesForAgent(null, 9, 2, customerId);
        BaseQueueData queueData = new BaseQueueData();
        queueData.setCustomerID(customerId);
        queueData.setCommandName("PolicySyncTask");
        queueData.setResourceIds(resIds);
        new QueueHandler().postDataToQueue(queueData);
    }
}
