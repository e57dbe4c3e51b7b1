/*
 * Names the DLPPolicyToClassificationRel table and its two columns, DLP_POLICY_ID at index 1 and
 * DATAGROUP_ID at index 2.
 */
package com.adventnet.dlp;

public final class DLPPOLICYTOCLASSIFICATIONREL {
    
    
	
	private DLPPOLICYTOCLASSIFICATIONREL() {
	}

	public static final String TABLE = "DLPPolicyToClassificationRel";

	public static final String DLP_POLICY_ID =  "DLP_POLICY_ID";

	public static final int DLP_POLICY_ID_IDX =1;
	public static final String DATAGROUP_ID =  "DATAGROUP_ID";

	public static final int DATAGROUP_ID_IDX =2;
}
