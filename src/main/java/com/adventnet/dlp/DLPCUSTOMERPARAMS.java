/*
 * Names a four-column table as static constants, with indices 1 to 4 following declaration order.
 */
package com.adventnet.dlp;

public final class DLPCUSTOMERPARAMS {
    
    
	
	private DLPCUSTOMERPARAMS() {
	}

	/**
	 * The table string here is upper case, as in DLPPARAMS and DLPUSERPARAMS, rather than the
	 * mixed case most sibling classes use.
	 */
	public static final String TABLE = "DLPCUSTOMERPARAMS";

	public static final String DLP_CUST_PARAM_ID =  "DLP_CUST_PARAM_ID";

	public static final int DLP_CUST_PARAM_ID_IDX =1;
	public static final String PARAM_NAME =  "PARAM_NAME";

	public static final int PARAM_NAME_IDX =2;
	public static final String PARAM_VALUE =  "PARAM_VALUE";

	public static final int PARAM_VALUE_IDX =3;
	public static final String CUSTOMER_ID =  "CUSTOMER_ID";

	public static final int CUSTOMER_ID_IDX =4;
}
