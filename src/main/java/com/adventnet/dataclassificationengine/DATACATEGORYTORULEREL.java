package com.adventnet.dataclassificationengine;

/**
 * Relation rows join DATACATEGORY_ID (index 2) to DATARULE_ID (index 3).
 */
public final class DATACATEGORYTORULEREL
{
	private  DATACATEGORYTORULEREL()
	{
		
	}
	/**Table Name**/
	public static final String TABLE = "DataCategoryToRuleRel";
	/**Table Column Name**/
	public static final String DATA_CATEGORYTORULE_REL_ID = "DATA_CATEGORYTORULE_REL_ID";
	/**Table Column Index**/
	public static final int DATA_CATEGORYTORULE_REL_ID_IDX = 1;
	/**Table Column Name**/
	public static final String DATACATEGORY_ID = "DATACATEGORY_ID";
	/**Table Column Index**/
	public static final int DATACATEGORY_ID_IDX = 2;
	/**Table Column Name**/
	public static final String DATARULE_ID = "DATARULE_ID";
	/**Table Column Index**/
	public static final int DATARULE_ID_IDX = 3;
}
