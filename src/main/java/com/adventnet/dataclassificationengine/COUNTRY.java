package com.adventnet.dataclassificationengine;

/**
 * Names and 1-based indexes of Country's columns. Callers inline these constants when they
 * compile.
 */
public final class COUNTRY
{
	private  COUNTRY()
	{
		
	}
	/**Table Name**/
	public static final String TABLE = "Country";
	/**Table Column Name**/
	public static final String COUNTRY_ID = "COUNTRY_ID";
	/**Table Column Index**/
	public static final int COUNTRY_ID_IDX = 1;
	/**Table Column Name**/
	public static final String COUNTRY_NAME = "COUNTRY_NAME";
	/**Table Column Index**/
	public static final int COUNTRY_NAME_IDX = 2;
}
