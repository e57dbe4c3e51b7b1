/*
 * Names the "ResPolicyToFileExtensionRel" table, with RESOURCE_ID at index 1 and EXTENSION_ID at
 * index 2, as static constants of a class that cannot be instantiated.
 */
package com.adventnet.dlp;

public final  class RESPOLICYTOFILEEXTENSIONREL { 

  private RESPOLICYTOFILEEXTENSIONREL() {   
  } 
 
  public static final  String TABLE = "ResPolicyToFileExtensionRel" ;
 
  public static final  String RESOURCE_ID = "RESOURCE_ID" ;
  public static final  int RESOURCE_ID_IDX = 1;
 
  public static final  String EXTENSION_ID = "EXTENSION_ID" ;
  public static final  int EXTENSION_ID_IDX = 2;
}
