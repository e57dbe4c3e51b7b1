/*
 * Fixed key strings that name the fields of an event log entry, such as event, start and end times
 * with ISO variants, user and viewer addresses, module, priority and identifiers. The class is
 * package-private, so only code in this package can reference these keys.
 */
package com.me.ems.framework.common.siem.api.v1.eventlog.core;

class EventLogAPIConstants {
    public static final String EVENTTIME = "eventTime";
    public static final String EVENTTIMEISO = "eventTimeISO";
    public static final String TIMEDURATION = "timeDuration";
    public static final String USERIP = "userIP";
    public static final String STARTTIME = "startTime";
    public static final String STARTTIMEISO = "startTimeISO";
    public static final String TYPE = "type";
    public static final String REMARKS = "remarks";
    public static final String USERNAME = "username";
    public static final String COMPUTERNAME = "computerName";
    public static final String MODULE = "module";
    public static final String VIEWERIP = "viewerIP";
    public static final String ENDTIME = "endTIme";
    public static final String ENDTIMEISO = "endTImeISO";
    public static final String DOMAINNAME = "domainName";
    public static final String APPLICATION = "application";
    public static final String PRIORITY = "priority";
    public static final String HOSTNAME = "hostName";
    /**
     * EVENTLOGID has the same text as the request attribute that EventLogAPIUtil.setPagination
     * checks, although that method writes the name as a literal string.
     */
    public static final String EVENTID = "eventId";
    public static final String EVENTLOGID = "eventLogId";

}
