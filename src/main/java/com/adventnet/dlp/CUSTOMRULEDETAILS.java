/*
 * Names the CustomRuleDetails table and its five columns as static constants with 1-based
 * positions.
 */
package com.adventnet.dlp;

public final class CUSTOMRULEDETAILS {
    
    
	
	private CUSTOMRULEDETAILS() {
	}

	public static final String TABLE = "CustomRuleDetails";

	public static final String DATARULE_ID =  "DATARULE_ID";

	/**
	 * DATARULE_ID is the same string as DATAGROUPTORULEREL.DATARULE_ID, but its index is 1 here
	 * against 3 there, because each class numbers its own table's columns.
	 */
	public static final int DATARULE_ID_IDX =1;
	public static final String CREATION_TIME =  "CREATION_TIME";

	public static final int CREATION_TIME_IDX =2;
	public static final String CREATED_BY =  "CREATED_BY";

	public static final int CREATED_BY_IDX =3;
	public static final String LAST_MODIFIED_BY =  "LAST_MODIFIED_BY";

	public static final int LAST_MODIFIED_BY_IDX =4;
	public static final String CUSTOMER_ID =  "CUSTOMER_ID";

	public static final int CUSTOMER_ID_IDX =5;
}
