package com.me.mdm.server.profiles;

import java.util.List;

/**
 * Decides which devices a profile's collection does not apply to, and marks them so.
 */
public interface MDMCollectionNotApplicableListener {

    List<Long> getNotApplicableDeviceList(List resourceList, Long collectionId, List configIds, long customerId);

    void setNotApplicableStatus(List resourceList, Long collectionId);
}
