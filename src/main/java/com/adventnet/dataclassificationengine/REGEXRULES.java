package com.adventnet.dataclassificationengine;

/**
 * Each row holds a REGEX_VALUE and a PRIORITY for the rule in DATARULE_ID. The indexes run 1 to 4
 * in declaration order.
 */
public final class REGEXRULES
{
	private  REGEXRULES()
	{
		
	}
	/**Table Name**/
	public static final String TABLE = "RegexRules";
	/**Table Column Name**/
	public static final String REGEX_ID = "REGEX_ID";
	/**Table Column Index**/
	public static final int REGEX_ID_IDX = 1;
	/**Table Column Name**/
	public static final String DATARULE_ID = "DATARULE_ID";
	/**Table Column Index**/
	public static final int DATARULE_ID_IDX = 2;
	/**Table Column Name**/
	public static final String REGEX_VALUE = "REGEX_VALUE";
	/**Table Column Index**/
	public static final int REGEX_VALUE_IDX = 3;
	/**Table Column Name**/
	public static final String PRIORITY = "PRIORITY";
	/**Table Column Index**/
	public static final int PRIORITY_IDX = 4;
}
