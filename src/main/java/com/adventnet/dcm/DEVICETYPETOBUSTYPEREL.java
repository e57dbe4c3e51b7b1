/*
 * Names the DeviceTypeToBusTypeRel table and three columns at positions 1 to 3.
 * SUPPORTED_DEVICETYPE_ID is 2 here, as in DEVICETYPESTOPLATFORMREL, and BUSTYPE_ID is 3.
 */
package com.adventnet.dcm;

public final class DEVICETYPETOBUSTYPEREL
{
   private DEVICETYPETOBUSTYPEREL()
   {
   }
   
   public static final String TABLE          = "DeviceTypeToBusTypeRel";
    
   public static final String DEVTOBUS_ID                   = "DEVTOBUS_ID";  
   public static final int DEVTOBUS_ID_IDX                  =   1;
    
   public static final String SUPPORTED_DEVICETYPE_ID       = "SUPPORTED_DEVICETYPE_ID";                   
   public static final int SUPPORTED_DEVICETYPE_ID_IDX      =   2;
   
   public static final String BUSTYPE_ID                    = "BUSTYPE_ID";
   public static final int BUSTYPE_ID_IDX                   = 3;
   

}
