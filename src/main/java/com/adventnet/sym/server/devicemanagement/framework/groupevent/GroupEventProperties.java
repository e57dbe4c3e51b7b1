/*
 * Carries one group event between its registrant and its listener: the caller's properties, the
 * members and a timeout in milliseconds, where zero or less means the notifier schedules none.
 */
package com.adventnet.sym.server.devicemanagement.framework.groupevent;

import java.util.ArrayList;
import java.util.Properties;

/**
 * One group event: its members, the caller's properties and the time (ms) after which it times out.
 */
public class GroupEventProperties {
    private Properties customProperties = new Properties();
    private long timeOut = 0L;
    /**
     * The notifier fills it with all member ids on registration and replaces it with the ids still
     * pending when the event times out.
     */
    private ArrayList membersList = new ArrayList();

    public Properties getProperties() {
        return customProperties;
    }

    public void setCustomProperties(Properties customProperties) {
        this.customProperties = customProperties;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public ArrayList getMembersList() {
        return membersList;
    }

    public void setMembersList(ArrayList membersList) {
        this.membersList = membersList;
    }

    @Override
    public String toString() {
        return "GroupEventProperties{members=" + membersList + ", timeOut=" + timeOut + ", properties=" + customProperties + "}";
    }
}
