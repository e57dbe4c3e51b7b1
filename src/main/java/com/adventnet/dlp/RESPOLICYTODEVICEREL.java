/*
 * Names the "ResPolicyToDeviceRel" table, with RESOURCE_ID at index 1 and DEVICE_INSTANCE_ID at
 * index 2, as static constants of a class that cannot be instantiated.
 */
package com.adventnet.dlp;

public final  class RESPOLICYTODEVICEREL { 

  private RESPOLICYTODEVICEREL() {   
  } 
 
  public static final  String TABLE = "ResPolicyToDeviceRel" ;
 
  public static final  String RESOURCE_ID = "RESOURCE_ID" ;
  public static final  int RESOURCE_ID_IDX = 1;
 
  public static final  String DEVICE_INSTANCE_ID = "DEVICE_INSTANCE_ID" ;
  public static final  int DEVICE_INSTANCE_ID_IDX = 2;
}
