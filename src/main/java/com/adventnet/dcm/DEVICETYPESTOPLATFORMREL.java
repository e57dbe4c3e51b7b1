/*
 * Names the DeviceTypesToPlatformRel table and three columns at positions 1 to 3. It matches
 * DEVICETYPETOBUSTYPEREL position for position, with SUPPORTED_DEVICETYPE_ID at 2 in both. It ends
 * with PLATFORM_ID where that class has BUSTYPE_ID.
 */
package com.adventnet.dcm;

public final class DEVICETYPESTOPLATFORMREL
{
   private DEVICETYPESTOPLATFORMREL()
   {
   }
   
   public static final String TABLE          = "DeviceTypesToPlatformRel";
    
   public static final String DEVTOPLATFORM_ID              = "DEVTOPLATFORM_ID";  
   public static final int DEVTOPLATFORM_ID_IDX             =    1;
    
   public static final String SUPPORTED_DEVICETYPE_ID       = "SUPPORTED_DEVICETYPE_ID";                   
   public static final int SUPPORTED_DEVICETYPE_ID_IDX      =    2;
   
   public static final String PLATFORM_ID          = "PLATFORM_ID";
   public static final int    PLATFORM_ID_IDX        = 3;
   

}
