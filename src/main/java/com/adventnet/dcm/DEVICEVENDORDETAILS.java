/*
 * Names the DeviceVendorDetails table and three columns, with positions 1 to 3. VENDOR_HEX_ID at 2
 * has a counterpart of the same name at 4 in DEVICEINSTANCE.
 */
package com.adventnet.dcm;

public final class DEVICEVENDORDETAILS 
{
	private DEVICEVENDORDETAILS()
	{}
	public static final String TABLE = "DeviceVendorDetails";
 
	public static final String VENDOR_ID             =  "VENDOR_ID"; 
	public static final int VENDOR_ID_IDX            =  1 ;
	
	public static final String VENDOR_HEX_ID         =  "VENDOR_HEX_ID";
	public static final int VENDOR_HEX_ID_IDX        =  2 ;
	
    public static final String VENDOR_NAME           =  "VENDOR_NAME"; 
	public static final int VENDOR_NAME_IDX          = 3 ;
}
