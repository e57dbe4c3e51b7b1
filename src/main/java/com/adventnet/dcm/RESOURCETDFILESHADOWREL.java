/*
 * Names the ResourceTDFileShadowRel table and three columns. FILESHADOW_CONFIG_ID sits at index 2,
 * ahead of RESOURCE_TD_ID at 3, which is the same order ResourceUserTDFSRel uses.
 */
package com.adventnet.dcm;

public final class RESOURCETDFILESHADOWREL
 {
	private RESOURCETDFILESHADOWREL()
	 {
	 }
	public static final String TABLE = "ResourceTDFileShadowRel";
	public static final String RESOURCETD_FILESHADOW_ID = "RESOURCETD_FILESHADOW_ID";
	public static final int RESOURCETD_FILESHADOW_ID_IDX			= 1;
	public static final String FILESHADOW_CONFIG_ID = "FILESHADOW_CONFIG_ID";
	public static final int FILESHADOW_CONFIG_ID_IDX			= 2;
	public static final String RESOURCE_TD_ID = "RESOURCE_TD_ID";
	public static final int RESOURCE_TD_ID_IDX			= 3;
}
