/*
 * Names the ResourceToFileShadow table and three columns, indexed 1 to 3. FILESHADOW_CONFIG_ID is
 * at index 3 here, whereas ResourceTDFileShadowRel puts the same column at 2.
 */
package com.adventnet.dcm;

public final class RESOURCETOFILESHADOW
 {
	private RESOURCETOFILESHADOW()
	 {
	 }
	public static final String TABLE = "ResourceToFileShadow";
	public static final String RESOURCE_FILESHADOW_ID = "RESOURCE_FILESHADOW_ID";
	public static final int RESOURCE_FILESHADOW_ID_IDX			= 1;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX			= 2;
	public static final String FILESHADOW_CONFIG_ID = "FILESHADOW_CONFIG_ID";
	public static final int FILESHADOW_CONFIG_ID_IDX			= 3;
}
