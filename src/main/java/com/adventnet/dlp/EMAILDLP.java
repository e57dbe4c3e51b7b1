/*
 * Names the EmailDLP table and its twelve columns as static constants, each column string matching
 * its field name and numbered from 1 in declaration order.
 */
package com.adventnet.dlp;

public final class EMAILDLP {
    
    
	
	private EMAILDLP() {
	}

	public static final String TABLE = "EmailDLP";

	/**
	 * EMAIL_DETAIL_ID, index 1 here, is the same string that EVENTFILES uses at index 3.
	 */
	public static final String EMAIL_DETAIL_ID =  "EMAIL_DETAIL_ID";

	public static final int EMAIL_DETAIL_ID_IDX =1;
	/**
	 * RESOURCE_ID is index 2, as in DATACATEGORYREPORT.
	 */
	public static final String RESOURCE_ID =  "RESOURCE_ID";

	public static final int RESOURCE_ID_IDX =2;
	public static final String USER =  "USER";

	public static final int USER_IDX =3;
	/**
	 * EMAIL_FROM through ATTACHMENTS take indices 4 to 10, ahead of EMAIL_SENT_TIME at 11 and
	 * EVENT_TYPE at 12.
	 */
	public static final String EMAIL_FROM =  "EMAIL_FROM";

	public static final int EMAIL_FROM_IDX =4;
	public static final String EMAIL_TO =  "EMAIL_TO";

	public static final int EMAIL_TO_IDX =5;
	public static final String EMAIL_SUBJECT =  "EMAIL_SUBJECT";

	public static final int EMAIL_SUBJECT_IDX =6;
	public static final String EMAIL_CC =  "EMAIL_CC";

	public static final int EMAIL_CC_IDX =7;
	public static final String EMAIL_BCC =  "EMAIL_BCC";

	public static final int EMAIL_BCC_IDX =8;
	public static final String EMAIL_BODY =  "EMAIL_BODY";

	public static final int EMAIL_BODY_IDX =9;
	public static final String ATTACHMENTS =  "ATTACHMENTS";

	public static final int ATTACHMENTS_IDX =10;
	public static final String EMAIL_SENT_TIME =  "EMAIL_SENT_TIME";

	public static final int EMAIL_SENT_TIME_IDX =11;
	public static final String EVENT_TYPE =  "EVENT_TYPE";

	public static final int EVENT_TYPE_IDX =12;
}
