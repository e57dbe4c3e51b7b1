/*
 * Names the DLPWebDomains table and its three columns, WEB_DOMAIN_ID, WEB_DOMAIN_VAL and
 * CUSTOMER_ID, as static constants indexed 1 to 3.
 */
package com.adventnet.dlp;

public final class DLPWEBDOMAINS {
    
    
	
	private DLPWEBDOMAINS() {
	}

	public static final String TABLE = "DLPWebDomains";

	public static final String WEB_DOMAIN_ID =  "WEB_DOMAIN_ID";

	public static final int WEB_DOMAIN_ID_IDX =1;
	public static final String WEB_DOMAIN_VAL =  "WEB_DOMAIN_VAL";

	public static final int WEB_DOMAIN_VAL_IDX =2;
	public static final String CUSTOMER_ID =  "CUSTOMER_ID";

	public static final int CUSTOMER_ID_IDX =3;
}
