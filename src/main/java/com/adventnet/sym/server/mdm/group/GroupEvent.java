package com.adventnet.sym.server.mdm.group;

/**
 * A change of a device-management group that the MDMCustomGroupListners hear of.
 */
public class GroupEvent {

    public Long groupID;
    public Long customerID;

    public GroupEvent(Long groupID, Long customerID) {
        this.groupID = groupID;
        this.customerID = customerID;
    }
}
