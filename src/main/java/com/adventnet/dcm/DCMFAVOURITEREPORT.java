/*
 * Supplies the DCMFavouriteReport table name and its four column names. Each has a position
 * constant, from 1 for DCM_FR_ID to 4 for VIEW_ID. Nothing can instantiate the class.
 */
package com.adventnet.dcm;

public final class DCMFAVOURITEREPORT {

	private DCMFAVOURITEREPORT(){
		
	}
	public static final String TABLE  ="DCMFavouriteReport";
	
	public static final String DCM_FR_ID = "DCM_FR_ID";
	public static final int DCM_FR_ID_IDX = 1;
	
	public static final String USER_ID = "USER_ID";
	public static final int USER_ID_IDX = 2;
	
	public static final String MODULE_ID = "MODULE_ID";
	public static final int MODULE_ID_IDX = 3;
	
	public static final String VIEW_ID = "VIEW_ID";
	public static final int VIEW_ID_IDX = 4;
	
}
