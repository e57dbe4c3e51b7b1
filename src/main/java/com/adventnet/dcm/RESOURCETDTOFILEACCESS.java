/*
 * Names the ResourceTDTOFileAccess table and three columns, indexed 1 to 3. RESOURCE_TD_ID matches
 * the first column string of ResourceTrustedDevice.
 */
package com.adventnet.dcm;

public final class RESOURCETDTOFILEACCESS
 {
	private RESOURCETDTOFILEACCESS()
	 {
	 }
	public static final String TABLE = "ResourceTDTOFileAccess";
	public static final String RESOURCE_TD_FAC_ID = "RESOURCE_TD_FAC_ID";
	public static final int RESOURCE_TD_FAC_ID_IDX			= 1;
	public static final String RESOURCE_TD_ID = "RESOURCE_TD_ID";
	public static final int RESOURCE_TD_ID_IDX			= 2;
	public static final String FAC_ID = "FAC_ID";
	public static final int FAC_ID_IDX			= 3;
}
