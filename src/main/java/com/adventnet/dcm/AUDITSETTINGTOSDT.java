package com.adventnet.dcm;

/**
 * Column names and 1-based positions for AuditSettingToSDT; each index must match the column's
 * place in the table.
 */
public final class AUDITSETTINGTOSDT
{

   //table for the relation between AuditSetting and SelectedDeviceTypes

   private AUDITSETTINGTOSDT()
   {
   }
   
   // table relation attributes
   public static final String TABLE          = "AuditSettingToSDT";
   
   public static final String AUDIT_SETTING_ID    = "AUDIT_SETTING_ID";
  
   public static final int    AUDIT_SETTING_ID_IDX  =    1;
    
   public static final String SELECTED_DEVICE_TYPES  = "SELECTED_DEVICE_TYPES";
   
   public static final int    SELECTED_DEVICE_TYPES_IDX  =    2;

    
}
