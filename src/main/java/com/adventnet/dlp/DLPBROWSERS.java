/*
 * Names the DLPBrowsers table and its two columns, BROWSER_ID at index 1 and BROWSER_NAME at index
 * 2.
 */
package com.adventnet.dlp;

public final class DLPBROWSERS {
    
    
	
	private DLPBROWSERS() {
	}

	public static final String TABLE = "DLPBrowsers";

	public static final String BROWSER_ID =  "BROWSER_ID";

	public static final int BROWSER_ID_IDX =1;
	public static final String BROWSER_NAME =  "BROWSER_NAME";

	public static final int BROWSER_NAME_IDX =2;
}
