/*
 * Wakes Android devices through Firebase Cloud Messaging by sending one multicast data message to
 * the devices' registration tokens. wakeUpDevices looks up the tokens, builds the message and
 * sends it using the project details from the secure key provider. It then sorts the resources
 * into success, failure and re-register lists. On every path, those lists, an error code and the
 * notification type are handed to the inherited processWakeUpResults in the finally block.
 * reRegisterPushNotificationToken queues a token re-register command for a given list of
 * resources.
 */
package com.adventnet.sym.server.mdm.android;

import com.adventnet.sym.server.mdm.command.AndroidCommandRepository;
import com.google.firebase.ErrorCode;
import com.google.firebase.messaging.AndroidConfig;
import com.google.firebase.messaging.FirebaseMessagingException;
import com.google.firebase.messaging.MessagingErrorCode;
import com.google.firebase.messaging.MulticastMessage;
import com.me.devicemanagement.framework.server.fcm.FCMNotificationUtils;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.notification.WakeUpProcessor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class FCMWakeUpAndroidDevice extends WakeUpProcessor implements WakeupAndroidDevice {

    /**
     * Created lazily by getInstance on the first call and shared afterwards.
     */
    private static FCMWakeUpAndroidDevice wakedevice = null;

    public static FCMWakeUpAndroidDevice getInstance(){
        if(wakedevice == null){
            wakedevice = new FCMWakeUpAndroidDevice();
        }
        return wakedevice;
    }

    /**
     * The collapse key lets FCM keep only the latest pending wakeup per device. Direct boot allows
     * delivery before the user unlocks the device. The data payload carries only the send time in
     * milliseconds.
     */
    private MulticastMessage buildNotificationMessage(List<String> registrationList){
        	AndroidConfig androidConfig =  AndroidConfig.builder()
                   .setCollapseKey("dc_mdm_android")
                   .setDirectBootOk(true)
                   .build();

            MulticastMessage messagePayload = MulticastMessage.builder()
                    .putData("WakeupTimestamp", String.valueOf(System.currentTimeMillis()))
                    .addAllTokens(registrationList)
                    .setAndroidConfig(androidConfig)
                    .build();

            return messagePayload;
    }

    @Override
    public HashMap wakeUpDevices(List resourceList ,int notificationType) {
        // Passed on as NotificationError. It stays 2 unless an IOException, an unhandled messaging
        // error or an unexpected exception sets it to 1.
        int er = 2;
        platform = 2;
        HashMap retHash = new HashMap();
        List notificationSuccessList = new ArrayList();
        List notificationFailureList = new ArrayList();
        // A copy of every requested resource; on errors it becomes the failure list, so each
        // resource is reported as failed.
        List notificationCompleteList = new ArrayList(resourceList);
        List reRegisterList = new ArrayList();
        try {
            List<String> registrationList =  getRegistrtionList(resourceList, notificationType);
            // With no tokens nothing is sent, and the finally block still reports every resource
            // in the complete list, with empty success and failure lists.
            if(!registrationList.isEmpty()) {
                MulticastMessage notificationMessage = buildNotificationMessage(registrationList);
                // The project details are looked up on each call and passed, with the FCM_ANDROID
                // name, to the utility that performs the send.
                JSONObject googleServiceJSON = MDMApiFactoryProvider.getSecureKeyProviderAPI().getFCMProjectDetails(201);
                FCMNotificationUtils fcmNotificationUtils = new FCMNotificationUtils("FCM_ANDROID", googleServiceJSON);
                HashMap result = fcmNotificationUtils.sendNotificationToApp(notificationMessage, resourceList, registrationList);
                logger.log(Level.INFO,"FCM wakeup sent");
                // A null result leaves the success, failure and re-register lists empty.
                if(result != null){
                    logger.log(Level.INFO, "Result to wake up android device is : {0}", result.toString());
                    logger.log(Level.INFO, "Success Count {0}", ((List)result.get("NotificationSuccessList")).size());
                    logger.log(Level.INFO, "Failure Count {0}", ((List)result.get("NotificationFailureList")).size());

                    notificationSuccessList = (List) result.get("NotificationSuccessList");
                    notificationFailureList = (List) result.get("NotificationFailureList");
                    reRegisterList = (List) result.get("NotificationReRegisterList");

                    hideGCMUnreachableMessageBox();
                } else {
                    logger.log(Level.WARNING,"Result for wakeup null");
                }
            } else {
                logger.log(Level.INFO, "RegistrationList Empty.");
            }
        }catch(SQLException e){
            logger.log(Level.SEVERE,"Exception while getting the registration tokens",e);
        }
        catch (FirebaseMessagingException e) {
            // INTERNAL, UNAVAILABLE and the generic UNKNOWN code mark every resource as failed but
            // keep NotificationError at 2. Any other code takes the last branch, which also sets
            // it to 1.
            if(e.getMessagingErrorCode() == MessagingErrorCode.INTERNAL) {
                notificationSuccessList = new ArrayList();
                notificationFailureList = new ArrayList(notificationCompleteList);
                logger.log(Level.SEVERE, "An Unknown internal server error occurred", e);
            }
            if(e.getMessagingErrorCode() == MessagingErrorCode.UNAVAILABLE) {
                notificationSuccessList = new ArrayList();
                notificationFailureList = new ArrayList(notificationCompleteList);
                logger.log(Level.SEVERE, "Cloud Messaging service is temporarily unavailable.", e);
            }
            if(e.getErrorCode() == ErrorCode.UNKNOWN) {
                notificationSuccessList = new ArrayList();
                notificationFailureList = new ArrayList(notificationCompleteList);
                logger.log(Level.SEVERE, "Connection reset exception while trying to access FCM Endpoint", e);
            }
            if(e.getMessagingErrorCode() != MessagingErrorCode.INTERNAL && e.getMessagingErrorCode() != MessagingErrorCode.UNAVAILABLE && e.getErrorCode() != ErrorCode.UNKNOWN) {
                er = 1;
                notificationSuccessList = new ArrayList();
                notificationFailureList = new ArrayList(notificationCompleteList);
                logger.log(Level.SEVERE, "Exception while sending the FCM wakeup", e);
            }
        } catch(IOException e) {
            er = 1;
            notificationSuccessList = new ArrayList();
            notificationFailureList = new ArrayList(notificationCompleteList);
            logger.log(Level.SEVERE, "Invalid FCM project's private key", e);
        }catch(Exception e){
            er = 1;
            notificationSuccessList = new ArrayList();
            notificationFailureList = new ArrayList(notificationCompleteList);
            logger.log(Level.SEVERE, "Exception while initializing the firebase app", e);
        } finally {
            // Built in finally so that results are reported on every path, including each caught
            // exception above.
            Map notificationData = new HashMap();
            notificationData.put("NotificationSuccessList", notificationSuccessList);
            notificationData.put("NotificationFailureList", notificationFailureList);
            notificationData.put("NotificationCompleteList", notificationCompleteList);
            notificationData.put("NotificationReRegisterList", reRegisterList);
            notificationData.put("NotificationError", er);
            notificationData.put("NotificationType", notificationType);
            processWakeUpResults(notificationData);
        }
        // Results are reported through processWakeUpResults; the map returned here is the empty
        // one created above.
        return retHash;
    }

    @Override
    protected void reRegisterPushNotificationToken(List reRegResourceList, int notificationType) {
        logger.log(Level.INFO,"FCM returned NotRegister for the resource ID {0}", reRegResourceList);
        logger.log(Level.INFO, "FCM Register Command Added for the resource id's");
        if(notificationType == 2) {
            new AndroidCommandRepository(reRegResourceList).addDeviceCommand("ReregisterNotificationToken", Integer.valueOf(1));
        } else if(notificationType == 201){
            new AndroidCommandRepository(reRegResourceList).addDeviceCommand("ReregisterNotificationToken", Integer.valueOf(2));
        }
    }
}
