/*
 * Names the "ResFPDataClassification" table with EVENT_RULE_ID at index 1, the same column name
 * that EventRules also holds at index 1, followed by OVERRIDE_TYPE, LAST_UPDATED_TIME and
 * HANDLED_BY at indices 2 to 4.
 */
package com.adventnet.dlp;

public final  class RESFPDATACLASSIFICATION { 

  private RESFPDATACLASSIFICATION() {   
  } 
 
  public static final  String TABLE = "ResFPDataClassification" ;
 
  public static final  String EVENT_RULE_ID = "EVENT_RULE_ID" ;
  public static final  int EVENT_RULE_ID_IDX = 1;
 
  public static final  String OVERRIDE_TYPE = "OVERRIDE_TYPE" ;
  public static final  int OVERRIDE_TYPE_IDX = 2;
 
  public static final  String LAST_UPDATED_TIME = "LAST_UPDATED_TIME" ;
  public static final  int LAST_UPDATED_TIME_IDX = 3;
 
  public static final  String HANDLED_BY = "HANDLED_BY" ;
  public static final  int HANDLED_BY_IDX = 4;
}
