/*
 * Holds the table name "EventRules" and its eight column names as string constants, each paired
 * with an int index counting from 1 in declaration order, so callers can refer to a column by
 * constant rather than by a retyped literal.
 */
package com.adventnet.dlp;

public final  class EVENTRULES { 

  /**
   * The constructor is private so the class cannot be instantiated and serves only as a holder of
   * static constants.
   */
  private EVENTRULES() {   
  } 
 
  public static final  String TABLE = "EventRules" ;
 
  public static final  String EVENT_RULE_ID = "EVENT_RULE_ID" ;
  public static final  int EVENT_RULE_ID_IDX = 1;
 
  public static final  String FILE_ID = "FILE_ID" ;
  public static final  int FILE_ID_IDX = 2;
 
  public static final  String CLASSIFICATION_TYPE = "CLASSIFICATION_TYPE" ;
  public static final  int CLASSIFICATION_TYPE_IDX = 3;
 
  public static final  String DATARULE_ID = "DATARULE_ID" ;
  public static final  int DATARULE_ID_IDX = 4;
 
  public static final  String NO_OF_OCCURRENCES = "NO_OF_OCCURRENCES" ;
  public static final  int NO_OF_OCCURRENCES_IDX = 5;
 
  public static final  String SOURCE_TYPE = "SOURCE_TYPE" ;
  public static final  int SOURCE_TYPE_IDX = 6;
 
  public static final  String SOURCE_VALUE = "SOURCE_VALUE" ;
  public static final  int SOURCE_VALUE_IDX = 7;
 
  public static final  String PRIORITY = "PRIORITY" ;
  public static final  int PRIORITY_IDX = 8;
}
