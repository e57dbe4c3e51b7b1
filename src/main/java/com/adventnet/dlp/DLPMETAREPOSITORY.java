/*
 * Names the DLPMetaRepository table and its six columns as static constants, with 1-based indices
 * in declaration order.
 */
package com.adventnet.dlp;

public final class DLPMETAREPOSITORY {
    
    
	
	private DLPMETAREPOSITORY() {
	}

	public static final String TABLE = "DLPMetaRepository";

	public static final String DLP_META_ID =  "DLP_META_ID";

	public static final int DLP_META_ID_IDX =1;
	/**
	 * METADATA_FILE_PATH, METADATA_FILE_NAME, METADATA_VERSION and METADATA_GROUP_ID take indices
	 * 2 to 5, which leaves CUSTOMER_ID last at 6.
	 */
	public static final String METADATA_FILE_PATH =  "METADATA_FILE_PATH";

	public static final int METADATA_FILE_PATH_IDX =2;
	public static final String METADATA_FILE_NAME =  "METADATA_FILE_NAME";

	public static final int METADATA_FILE_NAME_IDX =3;
	public static final String METADATA_VERSION =  "METADATA_VERSION";

	public static final int METADATA_VERSION_IDX =4;
	public static final String METADATA_GROUP_ID =  "METADATA_GROUP_ID";

	public static final int METADATA_GROUP_ID_IDX =5;
	public static final String CUSTOMER_ID =  "CUSTOMER_ID";

	public static final int CUSTOMER_ID_IDX =6;
}
