package com.adventnet.dataclassificationengine;

/**
 * Column names and 1-based positions for DataClass. The same DATACLASS_ID name appears in
 * DataCategoryToClassRel.
 */
public final class DATACLASS
{
	private  DATACLASS()
	{
		
	}
	/**Table Name**/
	public static final String TABLE = "DataClass";
	/**Table Column Name**/
	public static final String DATACLASS_ID = "DATACLASS_ID";
	/**Table Column Index**/
	public static final int DATACLASS_ID_IDX = 1;
	/**Table Column Name**/
	public static final String DATACLASS_NAME = "DATACLASS_NAME";
	/**Table Column Index**/
	public static final int DATACLASS_NAME_IDX = 2;
}
