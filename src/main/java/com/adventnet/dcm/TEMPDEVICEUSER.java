/*
 * Constants for the TempDeviceUser table: five column names with indexes 1 to 5, covering a user
 * id, a customer id, a resource name and type, and a domain NetBIOS name.
 */
package com.adventnet.dcm;

public final class TEMPDEVICEUSER
{
	private TEMPDEVICEUSER()
	{
	}
	public static final String TABLE="TempDeviceUser";
	public static final String USER_ID="USER_ID";
	public static final int USER_ID_IDX=1;
	public static final String CUSTOMER_ID="CUSTOMER_ID";
	public static final int CUSTOMER_ID_IDX=2;
	public static final String RESOURCE_NAME="RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX=3;
	public static final String DOMAIN_NETBIOS_NAME="DOMAIN_NETBIOS_NAME";
	public static final int DOMAIN_NETBIOS_NAME_IDX=4;
	public static final String RESOURCE_TYPE="RESOURCE_TYPE";
	public static final int RESOURCE_TYPE_IDX=5;
}
