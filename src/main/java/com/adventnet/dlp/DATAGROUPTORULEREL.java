/*
 * Names the DataGroupToRuleRel table and its four columns as static constants indexed 1 to 4.
 * DATAGROUP_ID and DATARULE_ID use the same strings as in DATAGROUP and CUSTOMRULEDETAILS.
 */
package com.adventnet.dlp;

public final class DATAGROUPTORULEREL {
    
    
	
	private DATAGROUPTORULEREL() {
	}

	public static final String TABLE = "DataGroupToRuleRel";

	public static final String DATAGROUPTORULE_REL_ID =  "DATAGROUPTORULE_REL_ID";

	public static final int DATAGROUPTORULE_REL_ID_IDX =1;
	public static final String DATAGROUP_ID =  "DATAGROUP_ID";

	public static final int DATAGROUP_ID_IDX =2;
	public static final String DATARULE_ID =  "DATARULE_ID";

	public static final int DATARULE_ID_IDX =3;
	public static final String NO_OF_OCCURRENCES =  "NO_OF_OCCURRENCES";

	public static final int NO_OF_OCCURRENCES_IDX =4;
}
