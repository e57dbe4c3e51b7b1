package com.adventnet.dataclassificationengine;

/**
 * Each row pairs a FILE_EXTENSION_VALUE with the DATARULE_ID of its rule. The 1-based indexes run
 * from 1 to 3.
 */
public final class FILEEXTENSIONRULES
{
	private  FILEEXTENSIONRULES()
	{
		
	}
	/**Table Name**/
	public static final String TABLE = "FileExtensionRules";
	/**Table Column Name**/
	public static final String FILE_EXTENSION_ID = "FILE_EXTENSION_ID";
	/**Table Column Index**/
	public static final int FILE_EXTENSION_ID_IDX = 1;
	/**Table Column Name**/
	public static final String DATARULE_ID = "DATARULE_ID";
	/**Table Column Index**/
	public static final int DATARULE_ID_IDX = 2;
	/**Table Column Name**/
	public static final String FILE_EXTENSION_VALUE = "FILE_EXTENSION_VALUE";
	/**Table Column Index**/
	public static final int FILE_EXTENSION_VALUE_IDX = 3;
}
