/*
 * Names the EventFiles table and its five columns as static constants, indexed 1 to 5 in
 * declaration order.
 */
package com.adventnet.dlp;

public final class EVENTFILES {
    
    
	
	private EVENTFILES() {
	}

	public static final String TABLE = "EventFiles";

	public static final String FILE_ID =  "FILE_ID";

	public static final int FILE_ID_IDX =1;
	public static final String FILE_AUDIT_ID =  "FILE_AUDIT_ID";

	public static final int FILE_AUDIT_ID_IDX =2;
	/**
	 * EMAIL_DETAIL_ID, index 3 here, is the same string as EMAILDLP.EMAIL_DETAIL_ID, which is
	 * index 1 in that class.
	 */
	public static final String EMAIL_DETAIL_ID =  "EMAIL_DETAIL_ID";

	public static final int EMAIL_DETAIL_ID_IDX =3;
	public static final String FILE_NAME =  "FILE_NAME";

	public static final int FILE_NAME_IDX =4;
	public static final String FILE_EXTENSION =  "FILE_EXTENSION";

	public static final int FILE_EXTENSION_IDX =5;
}
