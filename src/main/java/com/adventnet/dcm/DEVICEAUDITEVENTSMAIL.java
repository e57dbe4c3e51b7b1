/*
 * Names the DeviceAuditEventsMail table and its five columns, with positions 1 to 5.
 * DEVICEAUDIT_ID is first here, as in DEVICEAUDITEVENTS, while IS_MAIL_SENT is third and
 * DB_UPDATED_TIME fifth.
 */
package com.adventnet.dcm;

public final class DEVICEAUDITEVENTSMAIL {
	
	private DEVICEAUDITEVENTSMAIL()
	{}
	
	public static final String TABLE = "DeviceAuditEventsMail";
	
	public static final String DEVICEAUDIT_ID = "DEVICEAUDIT_ID";
	public static final int DEVICEAUDIT_ID_IDX = 1;
	
	public static final String MAIL_CONTENT = "MAIL_CONTENT";
	public static final int MAIL_CONTENT_IDX = 2;
	
	public static final String IS_MAIL_SENT = "IS_MAIL_SENT";
	public static final int IS_MAIL_SENT_IDX = 3;
	
	public static final String EMAIL_IDS = "EMAIL_IDS";
	public static final int EMAIL_IDS_IDX = 4;
	
	public static final String DB_UPDATED_TIME = "DB_UPDATED_TIME";
	public static final int DB_UPDATED_TIME_IDX = 5;
		
}
