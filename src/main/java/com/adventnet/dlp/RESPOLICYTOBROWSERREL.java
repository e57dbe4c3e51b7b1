/*
 * Names the "ResPolicyToBrowserRel" table, with RESOURCE_ID at index 1 and BROWSER_ID at index 2,
 * as constants only; the private constructor prevents instances.
 */
package com.adventnet.dlp;

public final  class RESPOLICYTOBROWSERREL { 

  private RESPOLICYTOBROWSERREL() {   
  } 
 
  public static final  String TABLE = "ResPolicyToBrowserRel" ;
 
  public static final  String RESOURCE_ID = "RESOURCE_ID" ;
  public static final  int RESOURCE_ID_IDX = 1;
 
  public static final  String BROWSER_ID = "BROWSER_ID" ;
  public static final  int BROWSER_ID_IDX = 2;
}
