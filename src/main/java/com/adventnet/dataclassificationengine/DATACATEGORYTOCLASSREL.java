package com.adventnet.dataclassificationengine;

/**
 * Relation rows join DATACLASS_ID to DATACATEGORY_ID. Indexes are per table: DATACATEGORY_ID is 3
 * here but 2 in DataCategoryToRuleRel.
 */
public final class DATACATEGORYTOCLASSREL
{
	private  DATACATEGORYTOCLASSREL()
	{
		
	}
	/**Table Name**/
	public static final String TABLE = "DataCategoryToClassRel";
	/**Table Column Name**/
	public static final String DATACATEGORYTOCLASS_REL_ID = "DATACATEGORYTOCLASS_REL_ID";
	/**Table Column Index**/
	public static final int DATACATEGORYTOCLASS_REL_ID_IDX = 1;
	/**Table Column Name**/
	public static final String DATACLASS_ID = "DATACLASS_ID";
	/**Table Column Index**/
	public static final int DATACLASS_ID_IDX = 2;
	/**Table Column Name**/
	public static final String DATACATEGORY_ID = "DATACATEGORY_ID";
	/**Table Column Index**/
	public static final int DATACATEGORY_ID_IDX = 3;
}
