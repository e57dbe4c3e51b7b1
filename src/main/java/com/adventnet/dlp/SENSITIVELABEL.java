/*
 * Names the "SensitiveLabel" table, with LABEL_ID at index 1 and LABEL_NAME at index 2; the class
 * holds constants only and cannot be instantiated.
 */
package com.adventnet.dlp;

public final  class SENSITIVELABEL { 

  private SENSITIVELABEL() {   
  } 
 
  public static final  String TABLE = "SensitiveLabel" ;
 
  public static final  String LABEL_ID = "LABEL_ID" ;
  public static final  int LABEL_ID_IDX = 1;
 
  public static final  String LABEL_NAME = "LABEL_NAME" ;
  public static final  int LABEL_NAME_IDX = 2;
}
