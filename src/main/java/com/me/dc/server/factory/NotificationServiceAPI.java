package com.me.dc.server.factory;

import java.util.HashMap;
import java.util.Properties;

/**
 * The notification server that pushes actions to the agents (DCApiFactoryProvider.getNotificationServiceAPI()).
 */
public interface NotificationServiceAPI {

    boolean isNSEnabled();

    boolean isNSComponentEnabled();

    boolean getLiveStatusFromNS(long resourceId);

    void initiatePatchScan(Long resourceId, Properties userProps, HashMap taskInfoMap);

    void killNSExeIfRunning();
}
