/*
 * Names the "ResBusinessOverride" table and its three columns, FILE_ID, JUSTICATION_ID and
 * OVERRIDE_COMMENT, with indices 1 to 3 in declaration order.
 */
package com.adventnet.dlp;

public final  class RESBUSINESSOVERRIDE { 

  /**
   * The constructor is private, so no instance is ever created.
   */
  private RESBUSINESSOVERRIDE() {   
  } 
 
  public static final  String TABLE = "ResBusinessOverride" ;
 
  public static final  String FILE_ID = "FILE_ID" ;
  public static final  int FILE_ID_IDX = 1;
 
  public static final  String JUSTICATION_ID = "JUSTICATION_ID" ;
  public static final  int JUSTICATION_ID_IDX = 2;
 
  public static final  String OVERRIDE_COMMENT = "OVERRIDE_COMMENT" ;
  public static final  int OVERRIDE_COMMENT_IDX = 3;
}
