/*
 * Names the DirectoryFile table and its seven columns, each paired with a position from 1 to 7 in
 * declaration order. The class offers only static constants.
 */
package com.adventnet.dcm;

public final class DIRECTORYFILE
{
   private DIRECTORYFILE()
   {
   }
   
   // table relation attributes
   public static final String TABLE          = "DirectoryFile";
    
   public static final String DIR_FILE_ID                = "DIR_FILE_ID";  
   public static final int DIR_FILE_ID_IDX           =       1;
    
   /**
    * ROOT_DIRECTORY_ID at 2 and SUB_DIRECTORY_ID at 7 are the two directory columns. The file
    * name, extension, size and size unit fill positions 3 to 6 between them.
    */
   public static final String ROOT_DIRECTORY_ID          = "ROOT_DIRECTORY_ID";                   
   public static final int ROOT_DIRECTORY_ID_IDX          =    2;
   
   public static final String FILE_NAME          = "FILE_NAME";
   public static final int    FILE_NAME_IDX          =    3;
   
   public static final String FILE_EXTENSION     = "FILE_EXTENSION"; 
   public static final int    FILE_EXTENSION_IDX          =    4;

   public static final String FILE_SIZE          = "FILE_SIZE"; 
   public static final int    FILE_SIZE_IDX          =    5;
   
   public static final String FILE_SIZE_UNIT          = "FILE_SIZE_UNIT"; 
   public static final int    FILE_SIZE_UNIT_IDX          =    6;

   public static final String SUB_DIRECTORY_ID          = "SUB_DIRECTORY_ID"; 
   public static final int    SUB_DIRECTORY_ID_IDX          =    7;

}
