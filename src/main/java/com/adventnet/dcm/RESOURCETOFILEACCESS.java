/*
 * Names the ResourceTOFileAccess table and its three columns, indexed 1 to 3. FAC_ID has the same
 * name here as in the other FileAccess tables.
 */
package com.adventnet.dcm;

public final class RESOURCETOFILEACCESS
 {
	private RESOURCETOFILEACCESS()
	 {
	 }
	public static final String TABLE = "ResourceTOFileAccess";
	public static final String RESOURCE_FAC_ID = "RESOURCE_FAC_ID";
	public static final int RESOURCE_FAC_ID_IDX			= 1;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX			= 2;
	public static final String FAC_ID = "FAC_ID";
	public static final int FAC_ID_IDX			= 3;
}
