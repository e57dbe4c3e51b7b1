/*
 * Names the DLPEmailDomains table and its three columns as static constants indexed 1 to 3.
 * EMAIL_DOMAIN_ID matches the column string in EMAILDOMAINTOBOUNDARYREL.
 */
package com.adventnet.dlp;

public final class DLPEMAILDOMAINS {
    
    
	
	private DLPEMAILDOMAINS() {
	}

	public static final String TABLE = "DLPEmailDomains";

	public static final String EMAIL_DOMAIN_ID =  "EMAIL_DOMAIN_ID";

	public static final int EMAIL_DOMAIN_ID_IDX =1;
	public static final String EMAIL_DOMAIN =  "EMAIL_DOMAIN";

	public static final int EMAIL_DOMAIN_IDX =2;
	public static final String CUSTOMER_ID =  "CUSTOMER_ID";

	public static final int CUSTOMER_ID_IDX =3;
}
