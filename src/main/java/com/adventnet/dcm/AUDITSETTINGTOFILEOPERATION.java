/*
 * Holds the AuditSettingToFileOperation table name and three column names. Each column name has an
 * index constant, numbered 1 to 3 in declaration order. The class only supplies constants.
 */
package com.adventnet.dcm;

public final class AUDITSETTINGTOFILEOPERATION
{
   private AUDITSETTINGTOFILEOPERATION()
   {
   }
   
   // table relation attributes
   public static final String TABLE          = "AuditSettingToFileOperation";
   
   public static final String AUDIT_FILE_OPT_ID    = "AUDIT_FILE_OPT_ID";
  
   public static final int    AUDIT_FILE_OPT_ID_IDX  =    1;
    
   public static final String AUDIT_SETTING_ID  = "AUDIT_SETTING_ID";
   
   public static final int    AUDIT_SETTING_ID_IDX  =    2;

   public static final String FILEAUDIT_TYPE_ID  = "FILEAUDIT_TYPE_ID";
    
   public static final int    FILEAUDIT_TYPE_ID_IDX  =    3;

   
}
