package com.me.devicemanagement.framework.server.customgroup;

/**
 * Told when a custom group is added, deleted or modified.
 */
public interface CustomGroupListener {
    void customGroupAdded(CustomGroupEvent customGroupEvent);

    void customGroupDeleted(CustomGroupEvent customGroupEvent);

    void customGroupModified(CustomGroupEvent customGroupEvent);
}
