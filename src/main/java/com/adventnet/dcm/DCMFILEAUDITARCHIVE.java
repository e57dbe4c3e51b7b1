/*
 * Names the DCMFileAuditArchive table and its twenty-one columns. Each column name is a String
 * equal to the constant's identifier, paired with an _IDX position that runs from 1 to 21 in
 * declaration order. Code that reads or writes an archive row by position depends on that order.
 * The class holds no state, and its private constructor leaves only the static constants usable.
 */
package com.adventnet.dcm;

//table with archive attributes related to File Audit

public final class DCMFILEAUDITARCHIVE
{
	 private DCMFILEAUDITARCHIVE()
	   {
	   }
	   
	   // table relation attributes
	   public static final String TABLE          = "DCMFileAuditArchive";
	  
	   /**
	    * ARCHIVE_ID, CUSTOMER_ID and LOGIN_ID take positions 1 to 3 here, just as in
	    * DCMDEVICEAUDITARCHIVE, so the two archive tables share their leading columns.
	    */
	   public static final String ARCHIVE_ID		      = "ARCHIVE_ID";
	   public static final int    ARCHIVE_ID_IDX          =  1;
	   
	   public static final String CUSTOMER_ID                 = "CUSTOMER_ID";
	   public static final int    CUSTOMER_ID_IDX                 =  2;
	    
	   public static final String LOGIN_ID                   = "LOGIN_ID";
	   public static final int    LOGIN_ID_IDX                   =  3;
	   
	   public static final String FILEAUDIT_ID		      	= "FILEAUDIT_ID";
	   public static final int    FILEAUDIT_ID_IDX              =  4;

	   public static final String FILENAME		      	= "FILENAME";
	   public static final int    FILENAME_IDX        =  5;
	   		  
	   
	   public static final String EXTENSION		      	= "EXTENSION";
	   public static final int    EXTENSION_IDX	  =  6;
	   
	   public static final String PROCESSNAME		      	= "PROCESSNAME";
	   public static final int    PROCESSNAME_IDX              =  7;
	   	   
	   public static final String DEVICE_NAME		      = "DEVICE_NAME";
	   public static final int    DEVICE_NAME_IDX          =  8;
		   
	   public static final String DEVICE_INSTANCE_ID		      	= "DEVICE_INSTANCE_ID";
	   public static final int    DEVICE_INSTANCE_ID_IDX          =  9;
	   
	   public static final String FILESIZE	      	= "FILESIZE";
	   public static final int    FILESIZE_IDX          =  10;
	   
	   public static final String NEW_FILENAME		      	= "NEW_FILENAME";
	   public static final int    NEW_FILENAME_IDX        =  11;
		   
	   public static final String OPERATION_BLOCKED   = "OPERATION_BLOCKED";
	   public static final int    OPERATION_BLOCKED_IDX  =  12;
	   
	   public static final String IS_DIRECTORY	      	= "IS_DIRECTORY";
	   public static final int    IS_DIRECTORY_IDX     =  13;
		   
	   public static final String CREATED_TIME	      	= "CREATED_TIME";
	   public static final int    CREATED_TIME_IDX        =  14;
	   
	   public static final String MODIFIED_TIME	      	= "MODIFIED_TIME";
	   public static final int    MODIFIED_TIME_IDX       =  15;
		   
	   public static final String ACCESSED_TIME	      	= "ACCESSED_TIME";	   
	   public static final int    ACCESSED_TIME_IDX       =  16;
	   
	   public static final String EVENT_NOTIFIED_TIME      = "EVENT_NOTIFIED_TIME";
       /**
        * EVENT_NOTIFIED_TIME is 17, after the created, modified and accessed times at 14 to 16. A
        * column inserted anywhere in this run shifts every later index.
        */
       public static final int    EVENT_NOTIFIED_TIME_IDX =  17;
	   
	   public static final String FILEAUDIT_OPERATION      = "FILEAUDIT_OPERATION";
	   public static final int    FILEAUDIT_OPERATION_IDX =  18;
				   
	   /**
	    * RESOURCE_NAME, USER_RESOURCE_NAME and DOMAIN_NETBIOS_NAME end the table at 19 to 21. In
	    * DCMDEVICEAUDITARCHIVE the same three names are at 5 to 7, so positions cannot be copied
	    * between the two archives.
	    */
	   public static final String RESOURCE_NAME		= "RESOURCE_NAME";
	   public static final int    RESOURCE_NAME_IDX    =  19;
	   
	   public static final String USER_RESOURCE_NAME		= "USER_RESOURCE_NAME";
	   public static final int    USER_RESOURCE_NAME_IDX  =  20;
		   
	   public static final String DOMAIN_NETBIOS_NAME		= "DOMAIN_NETBIOS_NAME";
	   public static final int    DOMAIN_NETBIOS_NAME_IDX =  21;
}
