/*
 * Names the DataGroup table and its nine columns as static constants, each with a 1-based index
 * that follows declaration order.
 */
package com.adventnet.dlp;

public final class DATAGROUP {
    
    
	
	private DATAGROUP() {
	}

	public static final String TABLE = "DataGroup";

	/**
	 * CUSTOMER_ID comes first here, at index 1, while CORPORATEBOUNDARY and CUSTOMRULEDETAILS give
	 * it index 5, so an _IDX value only has meaning with its own class.
	 */
	public static final String CUSTOMER_ID =  "CUSTOMER_ID";

	public static final int CUSTOMER_ID_IDX =1;
	public static final String DATAGROUP_ID =  "DATAGROUP_ID";

	public static final int DATAGROUP_ID_IDX =2;
	public static final String DATAGROUP_NAME =  "DATAGROUP_NAME";

	public static final int DATAGROUP_NAME_IDX =3;
	public static final String DESCRIPTION =  "DESCRIPTION";

	public static final int DESCRIPTION_IDX =4;
	public static final String LABEL_ID =  "LABEL_ID";

	public static final int LABEL_ID_IDX =5;
	public static final String CREATION_TIME =  "CREATION_TIME";

	public static final int CREATION_TIME_IDX =6;
	public static final String LAST_MODIFIED =  "LAST_MODIFIED";

	public static final int LAST_MODIFIED_IDX =7;
	public static final String CREATED_BY =  "CREATED_BY";

	public static final int CREATED_BY_IDX =8;
	public static final String LAST_MODIFIED_BY =  "LAST_MODIFIED_BY";

	public static final int LAST_MODIFIED_BY_IDX =9;
}
