/*
 * Names the "LeakPrevention" table and its thirteen columns as string constants, each paired with
 * an int index running from 1 to 13 in declaration order; every column string equals the name of
 * its own constant.
 */
package com.adventnet.dlp;

public final  class LEAKPREVENTION { 

  /**
   * The constructor is private, which keeps the class from being instantiated; it exists only for
   * its static constants.
   */
  private LEAKPREVENTION() {   
  } 
 
  public static final  String TABLE = "LeakPrevention" ;
 
  public static final  String PREVENTION_ID = "PREVENTION_ID" ;
  public static final  int PREVENTION_ID_IDX = 1;
 
  public static final  String PREVENTION_NAME = "PREVENTION_NAME" ;
  public static final  int PREVENTION_NAME_IDX = 2;
 
  public static final  String CUSTOMER_ID = "CUSTOMER_ID" ;
  public static final  int CUSTOMER_ID_IDX = 3;
 
  public static final  String CREATED_USERID = "CREATED_USERID" ;
  public static final  int CREATED_USERID_IDX = 4;
 
  public static final  String MODIFIED_USERID = "MODIFIED_USERID" ;
  public static final  int MODIFIED_USERID_IDX = 5;
 
  public static final  String CREATED_TIME = "CREATED_TIME" ;
  public static final  int CREATED_TIME_IDX = 6;
 
  public static final  String MODIFIED_TIME = "MODIFIED_TIME" ;
  public static final  int MODIFIED_TIME_IDX = 7;
 
  /**
   * The six action columns from here on share their names with those in ResLeakPrevention, but
   * their indices differ. For example, FILE_ACCESS_ACTION is 8 here and 2 there, so an index is
   * only meaningful with its own table.
   */
  public static final  String FILE_ACCESS_ACTION = "FILE_ACCESS_ACTION" ;
  public static final  int FILE_ACCESS_ACTION_IDX = 8;
 
  public static final  String FILE_UPLOAD_ACTION = "FILE_UPLOAD_ACTION" ;
  public static final  int FILE_UPLOAD_ACTION_IDX = 9;
 
  public static final  String USB_ACTION = "USB_ACTION" ;
  public static final  int USB_ACTION_IDX = 10;
 
  public static final  String PRINT_ACTION = "PRINT_ACTION" ;
  public static final  int PRINT_ACTION_IDX = 11;
 
  public static final  String SCREEN_CAPTURE_ACTION = "SCREEN_CAPTURE_ACTION" ;
  public static final  int SCREEN_CAPTURE_ACTION_IDX = 12;
 
  public static final  String EMAIL_ACTION = "EMAIL_ACTION" ;
  public static final  int EMAIL_ACTION_IDX = 13;
}
