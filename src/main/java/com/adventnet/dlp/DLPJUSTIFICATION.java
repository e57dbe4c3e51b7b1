/*
 * Names the DLPJustification table and its nine columns as static constants, numbered 1 to 9 in
 * declaration order.
 */
package com.adventnet.dlp;

public final class DLPJUSTIFICATION {
    
    
	
	private DLPJUSTIFICATION() {
	}

	public static final String TABLE = "DLPJustification";

	public static final String JUSTICATION_ID =  "JUSTICATION_ID";

	public static final int JUSTICATION_ID_IDX =1;
	public static final String JUSTICATION_VALUE =  "JUSTICATION_VALUE";

	public static final int JUSTICATION_VALUE_IDX =2;
	public static final String CUSTOMER_ID =  "CUSTOMER_ID";

	public static final int CUSTOMER_ID_IDX =3;
	/**
	 * The four columns CREATED_USERID through MODIFIED_TIME sit at 4 to 7 here but at 6 to 9 in
	 * CORPORATEBOUNDARY, which uses the same four strings.
	 */
	public static final String CREATED_USERID =  "CREATED_USERID";

	public static final int CREATED_USERID_IDX =4;
	public static final String MODIFIED_USERID =  "MODIFIED_USERID";

	public static final int MODIFIED_USERID_IDX =5;
	public static final String CREATED_TIME =  "CREATED_TIME";

	public static final int CREATED_TIME_IDX =6;
	public static final String MODIFIED_TIME =  "MODIFIED_TIME";

	public static final int MODIFIED_TIME_IDX =7;
	/**
	 * IS_ACTIVE and IS_DELETED close the list at indices 8 and 9.
	 */
	public static final String IS_ACTIVE =  "IS_ACTIVE";

	public static final int IS_ACTIVE_IDX =8;
	public static final String IS_DELETED =  "IS_DELETED";

	public static final int IS_DELETED_IDX =9;
}
