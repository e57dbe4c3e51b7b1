/*
 * Names the DataCategoryReport table and its five columns as static constants, numbered 1 to 5 in
 * the order they are declared.
 */
package com.adventnet.dlp;

public final class DATACATEGORYREPORT {
    
    
	
	private DATACATEGORYREPORT() {
	}

	public static final String TABLE = "DataCategoryReport";

	public static final String CATEGORY_REPORT_ID =  "CATEGORY_REPORT_ID";

	public static final int CATEGORY_REPORT_ID_IDX =1;
	/**
	 * RESOURCE_ID sits at position 2 here, as in EMAILDLP, while DLPEVENTMETRACKDATA puts the same
	 * column name at position 1.
	 */
	public static final String RESOURCE_ID =  "RESOURCE_ID";

	public static final int RESOURCE_ID_IDX =2;
	public static final String LABEL_ID =  "LABEL_ID";

	public static final int LABEL_ID_IDX =3;
	public static final String CATEGORY_ID =  "CATEGORY_ID";

	public static final int CATEGORY_ID_IDX =4;
	public static final String CATEGORY_FILE_COUNT =  "CATEGORY_FILE_COUNT";

	public static final int CATEGORY_FILE_COUNT_IDX =5;
}
