/*
 * Names the DLPEventMetrackData table and its nine columns as static constants, each column string
 * equal to its field name and paired with a 1-based index.
 */
package com.adventnet.dlp;

public final class DLPEVENTMETRACKDATA {
    
    
	
	private DLPEVENTMETRACKDATA() {
	}

	public static final String TABLE = "DLPEventMetrackData";

	public static final String RESOURCE_ID =  "RESOURCE_ID";

	public static final int RESOURCE_ID_IDX =1;
	public static final String IMMEDIATE_POST_COUNT =  "IMMEDIATE_POST_COUNT";

	public static final int IMMEDIATE_POST_COUNT_IDX =2;
	/**
	 * The five *_INSIDE_BOUNDARY_EVENT columns fill indices 3 to 7, and the two archive count
	 * columns follow at 8 and 9. Because these numbers are written by hand, inserting a column
	 * between them means renumbering every later index.
	 */
	public static final String FILE_ACCESS_INSIDE_BOUNDARY_EVENT =  "FILE_ACCESS_INSIDE_BOUNDARY_EVENT";

	public static final int FILE_ACCESS_INSIDE_BOUNDARY_EVENT_IDX =3;
	public static final String FILE_UPLOAD_INSIDE_BOUNDARY_EVENT =  "FILE_UPLOAD_INSIDE_BOUNDARY_EVENT";

	public static final int FILE_UPLOAD_INSIDE_BOUNDARY_EVENT_IDX =4;
	public static final String EMAIL_INSIDE_BOUNDARY_EVENT =  "EMAIL_INSIDE_BOUNDARY_EVENT";

	public static final int EMAIL_INSIDE_BOUNDARY_EVENT_IDX =5;
	public static final String PRINTING_INSIDE_BOUNDARY_EVENT =  "PRINTING_INSIDE_BOUNDARY_EVENT";

	public static final int PRINTING_INSIDE_BOUNDARY_EVENT_IDX =6;
	public static final String EXTERNAL_STORAGE_INSIDE_BOUNDARY_EVENT =  "EXTERNAL_STORAGE_INSIDE_BOUNDARY_EVENT";

	public static final int EXTERNAL_STORAGE_INSIDE_BOUNDARY_EVENT_IDX =7;
	public static final String FILE_ACCESS_ARCHIVE_FILE_COUNT =  "FILE_ACCESS_ARCHIVE_FILE_COUNT";

	public static final int FILE_ACCESS_ARCHIVE_FILE_COUNT_IDX =8;
	/**
	 * AUDIT_EVENT_ARCHIVE_FILE_COUNT_IDX, at 9, is the highest index in this class.
	 */
	public static final String AUDIT_EVENT_ARCHIVE_FILE_COUNT =  "AUDIT_EVENT_ARCHIVE_FILE_COUNT";

	public static final int AUDIT_EVENT_ARCHIVE_FILE_COUNT_IDX =9;
}
