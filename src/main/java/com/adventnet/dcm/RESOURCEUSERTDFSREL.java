/*
 * Names the ResourceUserTDFSRel table and three columns. FILESHADOW_CONFIG_ID is at index 2 and
 * RESOURCE_USER_TD_ID at 3, the same order that ResourceTDFileShadowRel uses.
 */
package com.adventnet.dcm;

public final class RESOURCEUSERTDFSREL
 {
	private RESOURCEUSERTDFSREL()
	 {
	 }
	public static final String TABLE = "ResourceUserTDFSRel";
	public static final String RESOURCEUSERTD_FS_ID = "RESOURCEUSERTD_FS_ID";
	public static final int RESOURCEUSERTD_FS_ID_IDX			= 1;
	public static final String FILESHADOW_CONFIG_ID = "FILESHADOW_CONFIG_ID";
	public static final int FILESHADOW_CONFIG_ID_IDX			= 2;
	public static final String RESOURCE_USER_TD_ID = "RESOURCE_USER_TD_ID";
	public static final int RESOURCE_USER_TD_ID_IDX			= 3;
}
