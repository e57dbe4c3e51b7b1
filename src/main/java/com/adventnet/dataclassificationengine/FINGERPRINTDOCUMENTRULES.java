package com.adventnet.dataclassificationengine;

/**
 * Each row stores a FINGERPRINT_FILE_LOCATION for the rule in DATARULE_ID. The table string spells
 * FingerPrint with a capital P.
 */
public final class FINGERPRINTDOCUMENTRULES
{
	private  FINGERPRINTDOCUMENTRULES()
	{
		
	}
	/**Table Name**/
	public static final String TABLE = "FingerPrintDocumentRules";
	/**Table Column Name**/
	public static final String FINGERPRINT_ID = "FINGERPRINT_ID";
	/**Table Column Index**/
	public static final int FINGERPRINT_ID_IDX = 1;
	/**Table Column Name**/
	public static final String DATARULE_ID = "DATARULE_ID";
	/**Table Column Index**/
	public static final int DATARULE_ID_IDX = 2;
	/**Table Column Name**/
	public static final String FINGERPRINT_FILE_LOCATION = "FINGERPRINT_FILE_LOCATION";
	/**Table Column Index**/
	public static final int FINGERPRINT_FILE_LOCATION_IDX = 3;
}
