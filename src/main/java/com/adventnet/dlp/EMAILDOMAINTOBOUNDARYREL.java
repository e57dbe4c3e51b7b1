/*
 * Names the EmailDomainToBoundaryRel table and its two columns, BOUNDARY_ID at index 1 and
 * EMAIL_DOMAIN_ID at index 2.
 */
package com.adventnet.dlp;

public final class EMAILDOMAINTOBOUNDARYREL {
    
    
	
	private EMAILDOMAINTOBOUNDARYREL() {
	}

	public static final String TABLE = "EmailDomainToBoundaryRel";

	public static final String BOUNDARY_ID =  "BOUNDARY_ID";

	public static final int BOUNDARY_ID_IDX =1;
	public static final String EMAIL_DOMAIN_ID =  "EMAIL_DOMAIN_ID";

	public static final int EMAIL_DOMAIN_ID_IDX =2;
}
