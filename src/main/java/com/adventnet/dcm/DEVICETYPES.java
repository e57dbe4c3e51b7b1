/*
 * Names the DeviceTypes table and four columns at positions 1 to 4. CLASS_I18N is 4 here and 9 in
 * DCMDEVICEAUDITARCHIVE. DEVICE_TYPE_ID also names column 4 of DEVICEINSTANCEDETAILS.
 */
package com.adventnet.dcm;

public final class DEVICETYPES
{
   private DEVICETYPES()
   {
   }
   
   public static final String TABLE                 = "DeviceTypes";

   public static final String DEVICE_TYPE_ID           = "DEVICE_TYPE_ID";  
   public static final int    DEVICE_TYPE_ID_IDX           = 1;
    
   public static final String CLASS                 = "CLASS";                   
   public static final int    CLASS_IDX                 = 2;
   
   public static final String CLASS_GUID            = "CLASS_GUID";
   public static final int    CLASS_GUID_IDX            = 3;
   
   public static final String CLASS_I18N            = "CLASS_I18N"; 
   public static final int    CLASS_I18N_IDX            = 4;
   

}
