package com.adventnet.dataclassificationengine;

/**
 * Each row holds a DICTIONARY_WORD and the DATARULE_ID of its rule. The indexes are 1-based
 * positions 1 to 3.
 */
public final class DICTIONARYWORDS
{
	private  DICTIONARYWORDS()
	{
		
	}
	/**Table Name**/
	public static final String TABLE = "DictionaryWords";
	/**Table Column Name**/
	public static final String DICTIONARY_WORD_ID = "DICTIONARY_WORD_ID";
	/**Table Column Index**/
	public static final int DICTIONARY_WORD_ID_IDX = 1;
	/**Table Column Name**/
	public static final String DATARULE_ID = "DATARULE_ID";
	/**Table Column Index**/
	public static final int DATARULE_ID_IDX = 2;
	/**Table Column Name**/
	public static final String DICTIONARY_WORD = "DICTIONARY_WORD";
	/**Table Column Index**/
	public static final int DICTIONARY_WORD_IDX = 3;
}
