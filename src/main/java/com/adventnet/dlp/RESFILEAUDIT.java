/*
 * Names the "ResFileAudit" table and its seven columns, from FILE_AUDIT_ID at index 1 to
 * BOUNDARY_VALUE at index 7, with each string matching the name of its constant.
 */
package com.adventnet.dlp;

public final  class RESFILEAUDIT { 

  private RESFILEAUDIT() {   
  } 
 
  public static final  String TABLE = "ResFileAudit" ;
 
  public static final  String FILE_AUDIT_ID = "FILE_AUDIT_ID" ;
  public static final  int FILE_AUDIT_ID_IDX = 1;
 
  public static final  String RESOURCE_ID = "RESOURCE_ID" ;
  public static final  int RESOURCE_ID_IDX = 2;
 
  /**
   * The column string is literally USER, held as a plain string like the others, at index 3.
   */
  public static final  String USER = "USER" ;
  public static final  int USER_IDX = 3;
 
  public static final  String EVENT_TYPE = "EVENT_TYPE" ;
  public static final  int EVENT_TYPE_IDX = 4;
 
  public static final  String EVENT_TIME = "EVENT_TIME" ;
  public static final  int EVENT_TIME_IDX = 5;
 
  public static final  String BOUNDARY_TYPE = "BOUNDARY_TYPE" ;
  public static final  int BOUNDARY_TYPE_IDX = 6;
 
  public static final  String BOUNDARY_VALUE = "BOUNDARY_VALUE" ;
  public static final  int BOUNDARY_VALUE_IDX = 7;
}
