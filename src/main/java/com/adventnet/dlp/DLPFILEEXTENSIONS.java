/*
 * Names the DLPFileExtensions table and its two columns, EXTENSION_ID at index 1 and
 * EXTENSION_VALUE at index 2.
 */
package com.adventnet.dlp;

public final class DLPFILEEXTENSIONS {
    
    
	
	private DLPFILEEXTENSIONS() {
	}

	public static final String TABLE = "DLPFileExtensions";

	public static final String EXTENSION_ID =  "EXTENSION_ID";

	public static final int EXTENSION_ID_IDX =1;
	public static final String EXTENSION_VALUE =  "EXTENSION_VALUE";

	public static final int EXTENSION_VALUE_IDX =2;
}
