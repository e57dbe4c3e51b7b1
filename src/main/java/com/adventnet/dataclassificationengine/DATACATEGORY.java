package com.adventnet.dataclassificationengine;

/**
 * Column names and 1-based positions of DataCategory. Callers inline these constants, so changing
 * one means recompiling them.
 */
public final class DATACATEGORY
{
	private  DATACATEGORY()
	{
		
	}
	/**Table Name**/
	public static final String TABLE = "DataCategory";
	/**Table Column Name**/
	public static final String DATACATEGORY_ID = "DATACATEGORY_ID";
	/**Table Column Index**/
	public static final int DATACATEGORY_ID_IDX = 1;
	/**Table Column Name**/
	public static final String DATACATEGORY_NAME = "DATACATEGORY_NAME";
	/**Table Column Index**/
	public static final int DATACATEGORY_NAME_IDX = 2;
	/**Table Column Name**/
	public static final String DESCRIPTION = "DESCRIPTION";
	/**Table Column Index**/
	public static final int DESCRIPTION_IDX = 3;
}
