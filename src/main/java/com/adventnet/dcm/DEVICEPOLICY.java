/*
 * Names the DevicePolicy table and its nine columns. Each String equals its identifier, and each
 * _IDX gives a position from 1 to 9 in declaration order. The class has no state or methods.
 */
package com.adventnet.dcm;

public final class DEVICEPOLICY
{
   private DEVICEPOLICY()
   {
   }
   
   public static final String TABLE      = "DevicePolicy";
    
   public static final String DEVICE_POLICY_ID               = "DEVICE_POLICY_ID";  
   public static final int DEVICE_POLICY_ID_IDX              =    1;
   
   public static final String POLICY_ID                      = "POLICY_ID"; 
   public static final int POLICY_ID_IDX                     =    2;
   
   /**
    * ENABLED_DEVICES, DISABLED_DEVICES, NO_CHANGE_DEVICES and READONLY_DEVICES occupy positions 3
    * to 6 in that order, and code that reads by position must keep this order.
    */
   public static final String ENABLED_DEVICES                = "ENABLED_DEVICES";                  
   public static final int ENABLED_DEVICES_IDX               =    3;
   
   public static final String DISABLED_DEVICES               = "DISABLED_DEVICES"; 
   public static final int DISABLED_DEVICES_IDX              =    4;
   
   public static final String NO_CHANGE_DEVICES              = "NO_CHANGE_DEVICES";
   public static final int NO_CHANGE_DEVICES_IDX             =    5;
   
   public static final String READONLY_DEVICES               = "READONLY_DEVICES"; 
   public static final int READONLY_DEVICES_IDX              =    6;
   
   public static final String DISABLE_AUTORUN                 = "DISABLE_AUTORUN"; 
   public static final int DISABLE_AUTORUN_IDX              =    7;
   
   public static final String ENABLE_MONITORING              = "ENABLE_MONITORING"; 
   public static final int ENABLE_MONITORING_IDX              =    8;
   
   /**
    * TYPE_OF_CONFIG is last at 9, after DISABLE_AUTORUN at 7 and ENABLE_MONITORING at 8.
    */
   public static final String TYPE_OF_CONFIG                 = "TYPE_OF_CONFIG"; 
   public static final int TYPE_OF_CONFIG_IDX                =    9;
   

}
