/*
 * Constants naming the SupportedBusTypes table and its two columns, each paired with a position
 * counted from 1.
 */
package com.adventnet.dcm;

public final class SUPPORTEDBUSTYPES
{
	private SUPPORTEDBUSTYPES()
	{
	}
	public static final String TABLE="SupportedBusTypes";
	public static final String BUSTYPE_ID="BUSTYPE_ID";
	public static final int BUSTYPE_ID_IDX=1;
	public static final String BUSTYPE_NAME="BUSTYPE_NAME";
	public static final int BUSTYPE_NAME_IDX=2;
	
}
