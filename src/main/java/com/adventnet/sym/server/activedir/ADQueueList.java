package com.adventnet.sym.server.activedir;

import java.util.ArrayList;

/**
 * One list of directory objects of a domain's tree sync, as queued: the objects (each a map of
 * their attributes) with their place in the whole sync.
 */
public class ADQueueList extends ArrayList {
    public String domainNetBIOSName = null;
    public boolean isFirstList = false;
    public boolean isLastList = false;
    public String objectName = null;
    public int startIndex = 0;
    public int endIndex = 0;
    public int containedResourceType = 0;
    public boolean isGroupMembersGUID = false;
    public int totalSize = 0;
    public long serviceId = 0L;
}
