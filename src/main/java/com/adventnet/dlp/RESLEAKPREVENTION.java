/*
 * Names the "ResLeakPrevention" table: RESOURCE_ID at index 1, then six action columns at indices
 * 2 to 7, in the same order as in LeakPrevention.
 */
package com.adventnet.dlp;

public final  class RESLEAKPREVENTION { 

  private RESLEAKPREVENTION() {   
  } 
 
  public static final  String TABLE = "ResLeakPrevention" ;
 
  public static final  String RESOURCE_ID = "RESOURCE_ID" ;
  public static final  int RESOURCE_ID_IDX = 1;
 
  /**
   * Each action index here is six less than its counterpart in LeakPrevention. For example,
   * EMAIL_ACTION is 7 here and 13 there, so indices must not be shared across the two tables.
   */
  public static final  String FILE_ACCESS_ACTION = "FILE_ACCESS_ACTION" ;
  public static final  int FILE_ACCESS_ACTION_IDX = 2;
 
  public static final  String FILE_UPLOAD_ACTION = "FILE_UPLOAD_ACTION" ;
  public static final  int FILE_UPLOAD_ACTION_IDX = 3;
 
  public static final  String USB_ACTION = "USB_ACTION" ;
  public static final  int USB_ACTION_IDX = 4;
 
  public static final  String PRINT_ACTION = "PRINT_ACTION" ;
  public static final  int PRINT_ACTION_IDX = 5;
 
  public static final  String SCREEN_CAPTURE_ACTION = "SCREEN_CAPTURE_ACTION" ;
  public static final  int SCREEN_CAPTURE_ACTION_IDX = 6;
 
  public static final  String EMAIL_ACTION = "EMAIL_ACTION" ;
  public static final  int EMAIL_ACTION_IDX = 7;
}
