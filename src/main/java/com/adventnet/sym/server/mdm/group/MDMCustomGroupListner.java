package com.adventnet.sym.server.mdm.group;

/**
 * Hears of device-management groups being added, deleted and modified (MDMGroupHandler).
 */
public interface MDMCustomGroupListner {

    void customGroupAdded(GroupEvent groupEvent);

    void customGroupPreDelete(GroupEvent groupEvent);

    void customGroupDeleted(GroupEvent groupEvent);

    void customGroupModified(GroupEvent groupEvent);
}
