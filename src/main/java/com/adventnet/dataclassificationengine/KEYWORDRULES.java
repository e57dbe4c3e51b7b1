package com.adventnet.dataclassificationengine;

/**
 * Keyword rows carry a CASE_SENSITIVE column and a KEYWORD_FILE_LOCATION for the rule in
 * DATARULE_ID. With four columns, the indexes run 1 to 4.
 */
public final class KEYWORDRULES
{
	private  KEYWORDRULES()
	{
		
	}
	/**Table Name**/
	public static final String TABLE = "KeywordRules";
	/**Table Column Name**/
	public static final String KEYWORD_ID = "KEYWORD_ID";
	/**Table Column Index**/
	public static final int KEYWORD_ID_IDX = 1;
	/**Table Column Name**/
	public static final String DATARULE_ID = "DATARULE_ID";
	/**Table Column Index**/
	public static final int DATARULE_ID_IDX = 2;
	/**Table Column Name**/
	public static final String CASE_SENSITIVE = "CASE_SENSITIVE";
	/**Table Column Index**/
	public static final int CASE_SENSITIVE_IDX = 3;
	/**Table Column Name**/
	public static final String KEYWORD_FILE_LOCATION = "KEYWORD_FILE_LOCATION";
	/**Table Column Index**/
	public static final int KEYWORD_FILE_LOCATION_IDX = 4;
}
