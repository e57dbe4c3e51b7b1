/*
 * Names the DLPUSERPARAMS table and its four columns as static constants indexed 1 to 4. It
 * matches DLPCUSTOMERPARAMS except that USER_ID takes the fourth slot, where that class has
 * CUSTOMER_ID.
 */
package com.adventnet.dlp;

public final class DLPUSERPARAMS {
    
    
	
	private DLPUSERPARAMS() {
	}

	public static final String TABLE = "DLPUSERPARAMS";

	public static final String DLP_USER_PARAM_ID =  "DLP_USER_PARAM_ID";

	public static final int DLP_USER_PARAM_ID_IDX =1;
	public static final String PARAM_NAME =  "PARAM_NAME";

	public static final int PARAM_NAME_IDX =2;
	public static final String PARAM_VALUE =  "PARAM_VALUE";

	public static final int PARAM_VALUE_IDX =3;
	public static final String USER_ID =  "USER_ID";

	public static final int USER_ID_IDX =4;
}
