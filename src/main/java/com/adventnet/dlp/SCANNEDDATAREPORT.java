/*
 * Names the "ScannedDataReport" table, with RESOURCE_ID at index 1 and LABELED_FILE_COUNT at index
 * 2, as static constants of a class with a private constructor.
 */
package com.adventnet.dlp;

public final  class SCANNEDDATAREPORT { 

  private SCANNEDDATAREPORT() {   
  } 
 
  public static final  String TABLE = "ScannedDataReport" ;
 
  public static final  String RESOURCE_ID = "RESOURCE_ID" ;
  public static final  int RESOURCE_ID_IDX = 1;
 
  public static final  String LABELED_FILE_COUNT = "LABELED_FILE_COUNT" ;
  public static final  int LABELED_FILE_COUNT_IDX = 2;
}
