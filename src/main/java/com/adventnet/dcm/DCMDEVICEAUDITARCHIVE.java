/*
 * Names the DCMDeviceAuditArchive table and its sixteen columns for code that reads or writes its
 * rows by name or by position. Each column name is a String equal to the constant's own
 * identifier. Each _IDX companion gives that column's position, from 1 for ARCHIVE_ID to 16 for
 * DB_UPDATED_TIME, with no gaps. The class keeps no state and has no methods.
 */
package com.adventnet.dcm;

//table with archive attributes related to Device Audit

public final class DCMDEVICEAUDITARCHIVE
{
	 /**
	  * The private constructor and the final class mean no instance or subclass can exist, so the
	  * static constants are the only use.
	  */
	 private DCMDEVICEAUDITARCHIVE()
	   {
	   }
	   
	   // table relation attributes
	   public static final String TABLE          = "DCMDeviceAuditArchive";
	  
	   /**
	    * If a column is added between two others, every later _IDX must be renumbered so the
	    * sequence 1 to 16 stays unbroken.
	    */
	   public static final String ARCHIVE_ID		          = "ARCHIVE_ID";
	   public static final int    ARCHIVE_ID_IDX              = 1;
	   
	   public static final String CUSTOMER_ID                 = "CUSTOMER_ID";
	   public static final int    CUSTOMER_ID_IDX             = 2;
	    
	   public static final String LOGIN_ID                    = "LOGIN_ID";
	   public static final int    LOGIN_ID_IDX                = 3;
	   
	   /**
	    * DEVICEAUDIT_ID is index 4 here, 1 in DEVICEAUDITEVENTS and 2 in
	    * DEVICEAUDITTOUSERRESOURCEREL, so an index is valid only with the class that declares it.
	    */
	   public static final String DEVICEAUDIT_ID		      = "DEVICEAUDIT_ID";
	   public static final int    DEVICEAUDIT_ID_IDX          = 4;

	   public static final String RESOURCE_NAME		      	  = "RESOURCE_NAME";
	   public static final int    RESOURCE_NAME_IDX           = 5;		  
	   
	   public static final String USER_RESOURCE_NAME		  = "USER_RESOURCE_NAME";
	   public static final int    USER_RESOURCE_NAME_IDX      = 6;
	   	   
	   public static final String DOMAIN_NETBIOS_NAME		  = "DOMAIN_NETBIOS_NAME";
	   public static final int    DOMAIN_NETBIOS_NAME_IDX     = 7;
		   
	   public static final String PRODUCT_NAME		      	  = "PRODUCT_NAME";
	   public static final int    PRODUCT_NAME_IDX            = 8;
	   
	   public static final String CLASS_I18N		      	  = "CLASS_I18N";
	   public static final int    CLASS_I18N_IDX              = 9;
	   
	   public static final String VENDOR_NAME		      	  = "VENDOR_NAME";
	   public static final int    VENDOR_NAME_IDX             = 10;	   
	   
	   public static final String DEVICE_INSTANCE_PATH		  = "DEVICE_INSTANCE_PATH";
	   public static final int    DEVICE_INSTANCE_PATH_IDX    = 11;
	   
	   public static final String EVENT_TYPE		      	  = "EVENT_TYPE";
	   public static final int    EVENT_TYPE_IDX              = 12;
		   
	   public static final String DEVICE_INSERTED_TIME		  = "DEVICE_INSERTED_TIME";
	   public static final int    DEVICE_INSERTED_TIME_IDX    = 13;
	   
	   public static final String DEVICE_REMOVED_TIME		  = "DEVICE_REMOVED_TIME";
	   public static final int    DEVICE_REMOVED_TIME_IDX     = 14;
	   
	   public static final String TIME_DURATION		      	  = "TIME_DURATION";
	   public static final int    TIME_DURATION_IDX           = 15;
		   
	   public static final String DB_UPDATED_TIME		      = "DB_UPDATED_TIME";
	   public static final int    DB_UPDATED_TIME_IDX         = 16;
	      
}
