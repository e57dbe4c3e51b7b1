package com.adventnet.sym.server.devicemanagement.framework.groupevent;

import java.util.List;

/**
 * Told when every member of a group event finished the action, when one member finished it, when
 * the event timed out (members: those not finished) and when the action was cleared.
 */
public interface GroupEventListener {

    void onGroupEventCompleted(GroupEventProperties groupEventProperties);

    void onActionCompleted(GroupEventProperties groupEventProperties);

    void onActionCleaned(List<GroupEventProperties> groupEventProperties);

    void onGroupEventTimeOut(GroupEventProperties groupEventProperties);
}
