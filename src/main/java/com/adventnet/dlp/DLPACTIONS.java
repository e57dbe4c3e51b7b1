/*
 * Names the DLPActions table and its two columns, ACTION_ID at index 1 and ACTION_NAME at index 2.
 */
package com.adventnet.dlp;

public final class DLPACTIONS {
    
    
	
	private DLPACTIONS() {
	}

	public static final String TABLE = "DLPActions";

	public static final String ACTION_ID =  "ACTION_ID";

	public static final int ACTION_ID_IDX =1;
	public static final String ACTION_NAME =  "ACTION_NAME";

	public static final int ACTION_NAME_IDX =2;
}
