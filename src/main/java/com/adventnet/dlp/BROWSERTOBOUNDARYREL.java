/*
 * Names the BrowserToBoundaryRel table and its two columns, BOUNDARY_ID at index 1 and BROWSER_ID
 * at index 2, as static constants.
 */
package com.adventnet.dlp;

public final class BROWSERTOBOUNDARYREL {
    
    
	
	private BROWSERTOBOUNDARYREL() {
	}

	public static final String TABLE = "BrowserToBoundaryRel";

	public static final String BOUNDARY_ID =  "BOUNDARY_ID";

	public static final int BOUNDARY_ID_IDX =1;
	public static final String BROWSER_ID =  "BROWSER_ID";

	public static final int BROWSER_ID_IDX =2;
}
