package com.adventnet.dataclassificationengine;

/**
 * Column names and 1-based positions for DataRules, with indexes 1 to 8 in declaration order.
 * DATARULE_ID is the column name reused by every rule-detail table and by DataCategoryToRuleRel.
 */
public final class DATARULES
{
	private  DATARULES()
	{
		
	}
	/**Table Name**/
	public static final String TABLE = "DataRules";
	/**Table Column Name**/
	public static final String DATARULE_ID = "DATARULE_ID";
	/**Table Column Index**/
	public static final int DATARULE_ID_IDX = 1;
	/**Table Column Name**/
	public static final String DATARULE_NAME = "DATARULE_NAME";
	/**Table Column Index**/
	public static final int DATARULE_NAME_IDX = 2;
	/**Table Column Name**/
	public static final String DATARULE_DESCRIPTION = "DATARULE_DESCRIPTION";
	/**Table Column Index**/
	public static final int DATARULE_DESCRIPTION_IDX = 3;
	/**Table Column Name**/
	public static final String COUNTRY_ID = "COUNTRY_ID";
	/**Table Column Index**/
	public static final int COUNTRY_ID_IDX = 4;
	/**Table Column Name**/
	public static final String RULE_TYPE = "RULE_TYPE";
	/**Table Column Index**/
	public static final int RULE_TYPE_IDX = 5;
	/**Table Column Name**/
	public static final String LAST_MODIFIED = "LAST_MODIFIED";
	/**Table Column Index**/
	public static final int LAST_MODIFIED_IDX = 6;
	/**Table Column Name**/
	public static final String NO_OF_OCCURRENCES = "NO_OF_OCCURRENCES";
	/**Table Column Index**/
	public static final int NO_OF_OCCURRENCES_IDX = 7;
	/**Table Column Name**/
	public static final String DATASUB_RULE_TYPEID = "DATASUB_RULE_TYPEID";
	/**Table Column Index**/
	public static final int DATASUB_RULE_TYPEID_IDX = 8;
}
