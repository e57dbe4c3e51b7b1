/*
 * Names the DeviceInstancePattern table and its two columns: DEVICE_INSTANCE_PATTERN_ID at
 * position 1 and DEVICE_INSTANCE_PATTERN at 2. Only static constants are exposed.
 */
package com.adventnet.dcm;

public final class DEVICEINSTANCEPATTERN
{
   private DEVICEINSTANCEPATTERN()
   {
   }
   
   // table relation attributes
   public static final String TABLE          = "DeviceInstancePattern";
   
   public static final String DEVICE_INSTANCE_PATTERN_ID    = "DEVICE_INSTANCE_PATTERN_ID";
  
   public static final int    DEVICE_INSTANCE_PATTERN_ID_IDX  =    1;
    
   public static final String DEVICE_INSTANCE_PATTERN   = "DEVICE_INSTANCE_PATTERN";
   
   public static final int    DEVICE_INSTANCE_PATTERN_IDX  =    2;
   
}
