/*
 * Names the ResourceTrustedDevice table and three columns, indexed 1 to 3. Its RESOURCE_TD_ID
 * string is the column that the ResourceTD relation tables carry.
 */
package com.adventnet.dcm;

public final class RESOURCETRUSTEDDEVICE
 {
	private RESOURCETRUSTEDDEVICE()
	 {
	 }
	public static final String TABLE = "ResourceTrustedDevice";
	public static final String RESOURCE_TD_ID = "RESOURCE_TD_ID";
	public static final int RESOURCE_TD_ID_IDX			= 1;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX			= 2;
	public static final String WHITELIST_ID = "WHITELIST_ID";
	public static final int WHITELIST_ID_IDX			= 3;
}
