/*
 * Names the "ResFPCorporateBoundary" table, keyed by FILE_ID at index 1 and followed by
 * OVERRIDE_TYPE, LAST_UPDATED_TIME and HANDLED_BY at indices 2 to 4; ResFPDataClassification has
 * the same last three columns at the same indices.
 */
package com.adventnet.dlp;

public final  class RESFPCORPORATEBOUNDARY { 

  private RESFPCORPORATEBOUNDARY() {   
  } 
 
  public static final  String TABLE = "ResFPCorporateBoundary" ;
 
  public static final  String FILE_ID = "FILE_ID" ;
  public static final  int FILE_ID_IDX = 1;
 
  public static final  String OVERRIDE_TYPE = "OVERRIDE_TYPE" ;
  public static final  int OVERRIDE_TYPE_IDX = 2;
 
  public static final  String LAST_UPDATED_TIME = "LAST_UPDATED_TIME" ;
  public static final  int LAST_UPDATED_TIME_IDX = 3;
 
  public static final  String HANDLED_BY = "HANDLED_BY" ;
  public static final  int HANDLED_BY_IDX = 4;
}
