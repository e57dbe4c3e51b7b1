/*
 * Names the CorporateBoundary table and its nine columns as static constants, each column paired
 * with an _IDX number counting from 1 in declaration order, so MODIFIED_TIME, listed last, is 9.
 */
package com.adventnet.dlp;

public final class CORPORATEBOUNDARY {
    
    
	
	/**
	 * The private constructor blocks instances, since every field is static and is read through
	 * the class name.
	 */
	private CORPORATEBOUNDARY() {
	}

	/**
	 * These fields are compile-time constants, so javac copies their values into the classes that
	 * use them, and those classes must be recompiled after a value here changes.
	 */
	public static final String TABLE = "CorporateBoundary";

	public static final String BOUNDARY_ID =  "BOUNDARY_ID";

	public static final int BOUNDARY_ID_IDX =1;
	public static final String BOUNDARY_NAME =  "BOUNDARY_NAME";

	public static final int BOUNDARY_NAME_IDX =2;
	public static final String CORPORATE_EMAIL =  "CORPORATE_EMAIL";

	public static final int CORPORATE_EMAIL_IDX =3;
	public static final String WATERMARK_TEXT =  "WATERMARK_TEXT";

	public static final int WATERMARK_TEXT_IDX =4;
	public static final String CUSTOMER_ID =  "CUSTOMER_ID";

	public static final int CUSTOMER_ID_IDX =5;
	public static final String CREATED_USERID =  "CREATED_USERID";

	public static final int CREATED_USERID_IDX =6;
	public static final String MODIFIED_USERID =  "MODIFIED_USERID";

	public static final int MODIFIED_USERID_IDX =7;
	public static final String CREATED_TIME =  "CREATED_TIME";

	public static final int CREATED_TIME_IDX =8;
	public static final String MODIFIED_TIME =  "MODIFIED_TIME";

	public static final int MODIFIED_TIME_IDX =9;
}
