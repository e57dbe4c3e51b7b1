/*
 * Names the DLPEventReportData table and its two columns, REPORT_ID at index 1 and FILE_AUDIT_PATH
 * at index 2.
 */
package com.adventnet.dlp;

public final class DLPEVENTREPORTDATA {
    
    
	
	private DLPEVENTREPORTDATA() {
	}

	public static final String TABLE = "DLPEventReportData";

	public static final String REPORT_ID =  "REPORT_ID";

	public static final int REPORT_ID_IDX =1;
	public static final String FILE_AUDIT_PATH =  "FILE_AUDIT_PATH";

	public static final int FILE_AUDIT_PATH_IDX =2;
}
