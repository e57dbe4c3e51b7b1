/*
 * Names a three-column table as static constants indexed 1 to 3. Unlike DLPCUSTOMERPARAMS and
 * DLPUSERPARAMS, it has no CUSTOMER_ID or USER_ID column.
 */
package com.adventnet.dlp;

public final class DLPPARAMS {
    
    
	
	private DLPPARAMS() {
	}

	public static final String TABLE = "DLPPARAMS";

	public static final String DLP_PARAM_ID =  "DLP_PARAM_ID";

	public static final int DLP_PARAM_ID_IDX =1;
	public static final String PARAM_NAME =  "PARAM_NAME";

	public static final int PARAM_NAME_IDX =2;
	public static final String PARAM_VALUE =  "PARAM_VALUE";

	public static final int PARAM_VALUE_IDX =3;
}
