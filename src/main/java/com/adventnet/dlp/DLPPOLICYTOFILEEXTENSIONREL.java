/*
 * Names the DLPPolicyToFileExtensionRel table and its two columns, DLP_POLICY_ID at index 1 and
 * EXTENSION_ID at index 2.
 */
package com.adventnet.dlp;

public final class DLPPOLICYTOFILEEXTENSIONREL {
    
    
	
	private DLPPOLICYTOFILEEXTENSIONREL() {
	}

	public static final String TABLE = "DLPPolicyToFileExtensionRel";

	public static final String DLP_POLICY_ID =  "DLP_POLICY_ID";

	public static final int DLP_POLICY_ID_IDX =1;
	public static final String EXTENSION_ID =  "EXTENSION_ID";

	public static final int EXTENSION_ID_IDX =2;
}
