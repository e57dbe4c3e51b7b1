/*
 * Names the "ResPolicyToClassificationRel" table, with RESOURCE_ID at index 1 and DATARULE_ID at
 * index 2; the same column name sits at index 4 in EventRules.
 */
package com.adventnet.dlp;

public final  class RESPOLICYTOCLASSIFICATIONREL { 

  private RESPOLICYTOCLASSIFICATIONREL() {   
  } 
 
  public static final  String TABLE = "ResPolicyToClassificationRel" ;
 
  public static final  String RESOURCE_ID = "RESOURCE_ID" ;
  public static final  int RESOURCE_ID_IDX = 1;
 
  public static final  String DATARULE_ID = "DATARULE_ID" ;
  public static final  int DATARULE_ID_IDX = 2;
}
