/*
 * Holds the shared integer and string codes used by the patch code: action kinds, status and error
 * codes, platform, flavor and scan-type numbers, stored setting keys and report ids. Most members
 * are static final literals. The arrays, the boxed Integer and Long values and the map are built
 * when the class initializes, and the static block fills FLAVOR_NAMES at that time. Groups reuse
 * small numbers freely, so a value means something only within the group its caller reads. For
 * example, 1 is WINDOWS_PLATFORM, EXTRACT_ACTION and PUBLIC_GENERATION at once.
 */
package com.adventnet.sym.server.patch.util;

import java.util.HashMap;

/**
 * Every member is static, so the class is used only through its name. Its int and String fields
 * set from literals are compile-time constants that javac copies into each class using them, so
 * changing one also needs those classes recompiled.
 */
public class PatchConstants {

    /**
     * Action kinds run from 1 to 12 with no gaps or repeats. SERVER_ACTION further down is built
     * from four of them.
     */
    public static final int EXTRACT_ACTION = 1;
    public static final int DOWNLOAD_ACTION = 2;
    public static final int RUN_ACTION = 3;
    public static final int ZIP_ACTION = 4;
    public static final int UPDATEXML_ACTION = 5;
    public static final int DELETEDIR_ACTION = 6;
    public static final int CREATEDIR_ACTION = 7;
    public static final int DELETEFILE_ACTION = 8;
    public static final int STOREFILE_ACTION = 9;
    public static final int CHECKSUM_ACTION = 10;
    public static final int UPDATELANG_ACTION = 11;
    public static final int DOWNLOAD_FILE = 12;

    /**
     * These error codes sit in the 5100 range, while the other error codes in this class use 301
     * to 302 and 7110 to 7112, so no two of them share a value.
     */
    public static final int NW_PROVIDER_ERROR = 5102;
    public static final int TIMEOUT_ERROR = 5104;
    public static final int LOCK_ERROR = 5105;
    public static final int OS_ERROR = 5106;

    /**
     * Each value is the field name letter for letter. Renaming a field leaves the key alone, but
     * changing the string changes the key itself.
     */
    public static final String PACTH_DOWNLOAD_STARTTIME = "PACTH_DOWNLOAD_STARTTIME";
    public static final String LINUX_DEP_DOWNLOAD_STARTTIME = "LINUX_DEP_DOWNLOAD_STARTTIME";
    public static final String GENERATE_APD_XML = "GENERATE_APD_XML";
    public static final String REDHAT_DEP_DOWNLOAD_STARTTIME = "REDHAT_DEP_DOWNLOAD_STARTTIME";
    public static final String PATCH_PRODUCT_ZIP_CREATED_TIME = "PATCH_PRODUCT_ZIP_CREATED_TIME";
    public static final String NATIVE_MESSAGE_DOWNLOAD_STARTTIME = "NATIVE_MESSAGE_DOWNLOAD_STARTTIME";

    /**
     * The value is a mixed-case display word, unlike the upper-case keys around it, and equals
     * compares it case-sensitively.
     */
    public static final String PATCH_STATUS_DECLINED = "Declined" ;
    //Patch Download Percentage Details
    public static final String CONNECTING_TO_SERVER = "CONNECT_TO_SERVER";
    /**
     * Unlike CONNECTING_TO_SERVER just above, whose stored value drops the -ING and reads
     * CONNECT_TO_SERVER, this value and the next are the field names themselves.
     */
    public static final String DOWNLOADING_ALL_REQUIRED_FILES = "DOWNLOADING_ALL_REQUIRED_FILES";
    public static final String FAILED_TO_DOWNLOAD_FILES = "FAILED_TO_DOWNLOAD_FILES";


    //MSSync Status
    public static final String CHECKING_FOR_UPDATES = "CHECK_FOR_UPDATES";
    /**
     * Most values in this group drop the -ING of the field name; for example, CHECKING_FOR_UPDATES
     * holds CHECK_FOR_UPDATES. DOWNLOADING_NETWORKDEVICE_SQLS and
     * DOWNLOADING_LINUX_VULNERABLE_SCAN_DATA keep it, so never derive a value from its field name.
     */
    public static final String CHECKING_FOR_MAC_UPDATES = "CHECK_FOR_MAC_UPDATES";
    public static final String CHECKING_FOR_LINUX_UPDATES = "CHECK_FOR_LINUX_UPDATES";
    public static final String DOWNLOADING_SQLS = "DOWNLOAD_SQLS";
    public static final String DOWNLOADING_MAC_SQLS = "DOWNLOAD_MAC_SQLS";
    public static final String DOWNLOADING_LINUX_SQLS = "DOWNLOAD_LINUX_SQLS";
    public static final String DOWNLOADING_NETWORKDEVICE_SQLS = "DOWNLOADING_NETWORKDEVICE_SQLS";
    public static final String DOWNLOADING_DEBIAN_SQLS = "DOWNLOAD_DEBIAN_SQLS";
    public static final String DOWNLOADING_SCAN_DATA = "DOWNLOAD_SCAN_DATA";
    public static final String DOWNLOADING_MAC_SCAN_DATA = "DOWNLOAD_MAC_SCAN_DATA";
    public static final String DOWNLOADING_LINUX_SCAN_DATA = "DOWNLOAD_LINUX_SCAN_DATA";
    public static final String DOWNLOADING_DEBIAN_SCAN_DATA = "DOWNLOAD_DEBIAN_SCAN_DATA";
    public static final String DOWNLOADING_VULNERABLE_SCAN_DATA = "DOWNLOAD_VULNERABLE_SCAN_DATA";
    public static final String DOWNLOADING_NETWORKDEVICE_SCAN_DATA = "DOWNLOAD_NETWORKDEVICE_SCAN_DATA";
    public static final String DOWNLOADING_COMPLIANCE_SCAN_DATA = "DOWNLOAD_COMPLIANCE_SCAN_DATA";
    public static final String DOWNLOADING_LINUX_COMPLIANCE_SCAN_DATA = "DOWNLOAD_LINUX_COMPLIANCE_SCAN_DATA";
    public static final String DOWNLOADING_LINUX_VULNERABLE_SCAN_DATA = "DOWNLOADING_LINUX_VULNERABLE_SCAN_DATA";
    public static final String DOWNLOAD_SYNC_WINDOWS_DATA = "DOWNLOAD_SYNC_WINDOWS_DATA";
    public static final String DOWNLOAD_SYNC_MAC_DATA = "DOWNLOAD_SYNC_MAC_DATA";
    public static final String DOWNLOAD_SYNC_LINUX_DATA = "DOWNLOAD_SYNC_LINUX_DATA";
    public static final String DOWNLOAD_SYNC_NETWORKDEVICE_DATA = "DOWNLOAD_SYNC_NETWORKDEVICE_DATA";
    public static final String DOWNLOAD_SYNC_DEBIAN_DATA = "DOWNLOAD_SYNC_DEBIAN_DATA";
    public static final String SYNCING_SECURE_UPDATE = "SYNC_SECURE_UPDATE";
    public static final String SYNCING_NON_SECURE_UPDATE = "SYNC_NON_SECURE_UPDATE";
    public static final String SYNCING_TU = "SYNC_TU";
    public static final String SYNCING_DEF_UPDATE = "SYNC_DEF_UPDATE";
    public static final String SYNCING_MAC_UPDATE = "SYNC_MAC_UPDATE";
    public static final String SYNCING_SP_UPDATE = "SYNC_SP_UPDATE";
    public static final String SYNCING_LINUX_UPDATE = "SYNC_LINUX_UPDATE";
    public static final String SYNCING_DEBIAN_UPDATE = "SYNC_DEBIAN_UPDATE";
    public static final String PREPAREING_PATCH_SCAN = "PREPARE_PATCH_SCAN";
    /**
     * The four values from here on are readable phrases with spaces and mixed case, not key-style
     * codes.
     */
    public static final String UPDATE_DB_STATUS = "Sync Status";
    public static final String COMPLETE_STATUS = "Completed";
    public static final String INPROGRESS_STATUS = "In progress";
    public static final String FAIL_STATUS = "Failed";

    /**
     * Platform numbers run from 1 to 4. LINUX_PLATFORM shares the value 3 with COMMON_FLAVOR and
     * MAC_OS_TYPE, so a platform value must not be read as a flavor or OS type.
     */
    public static final int WINDOWS_PLATFORM = 1;
    public static final int MAC_PLATFORM = 2;
    public static final int LINUX_PLATFORM =3;
    public static final int NETWORKDEVICE_PLATFORM =4;
    public static final String TOTAL_SYSTEM = "TOTAL_SYSTEM";
    public static final String SCANNED_SYSTEM = "SCANNED_SYSTEM";
    public static final String MISSING_SYSTEM = "MISSING_SYSTEM";
    public static final String INSTALLED_SYSTEM = "INSTALLED_SYSTEM";
    public static final String FAILED_SYSTEM = "FAILED_SYSTEM";


  //PATCH STATUS
    public static final String INSTALLED="Installed";
    /**
     * INSTALLED_ID to UNKNOWN_ID further down carry the same four status names with the numbers
     * 201 to 204, in the same order.
     */
    public static final String MISSING="Missing";
    public static final String PARTIAL="Partial";
    public static final String UNKNOWN="Unknown";

    public static final String ENABLE_DIFF_SCAN="ENABLE_DIFF_SCAN";
    public static final String ENABLE_ONE_TIME_FULL_SCAN="ENABLE_ONE_TIME_FULL_SCAN";
    public static final String FULL_SCAN_UPDATED_TIME="FULL_SCAN_UPDATED_TIME";
    public static final String LAST_TECH_SUMMARY_TASK_TIME = "LAST_TECH_SUMMARY_TASK_TIME";
    public static final String IS_FULL_SUMMARY_REQUIRED = "IS_FULL_SUMMARY_REQUIRED";
    public static final String WIN10_FEATURE_PACK_LIST = "windows10_feature_packs";

	public static final String CHECKSUM_GENERATION_FAILED_COUNT = "ChecksumGenerationFailedCount";

    //Patch Technician report module ids.
	public static final int TECH_PATCH_REPORTS = 11;
	/**
	 * Report module ids 11 to 13 share their numbers with INV_TYPE and the Windows scan types, so
	 * they only mean a report module where report modules are read.
	 */
	public static final int TECH_SYSTEM_REPORTS = 12;
	public static final int TECH_FULL_REPORTS = 13;
	
	// Report Constants
	public static final int INSTALLED_ID = 201;
	public static final int MISSING_ID = 202;
	public static final int PARTIAL_ID = 203;
	public static final int UNKNOWN_ID = 204;
	
	/**
	 * Error codes 301 and 302 stay clear of the report ids 201 to 204 just above.
	 */
	public static final int UNSUPPORTED_OS_ERROR = 301;
	public static final int DB_SYNC_FAILURE = 302;
	
	//System health threat level
    public static final int HIGHLY_VULNERABLE = 3;
    /**
     * By name, the numbers rise with the threat: HEALTH_UNAVAILABLE is 0, HEALTHY 1, VULNERABLE 2
     * and HIGHLY_VULNERABLE 3.
     */
    public static final int VULNERABLE = 2;
    public static final int HEALTHY = 1;
    public static final int HEALTH_UNAVAILABLE = 0;

	//severity constants
	public static final int MAX_LIMIT = 999;
	public static final int MIN_LIMIT = 0;
	
	//Severity names
	public static final String CRITICAL = "critical";
	/**
	 * The severity names are lower case, while the count keys near the end, LOWCOUNTS to
	 * CRITICALCOUNTS, are upper case, so the two sets never compare equal as strings.
	 */
	public static final String IMPORTANT = "important";
	public static final String MODERATE = "moderate";
	public static final String LOW = "low";

	
	
	//DC Intergration Constants
	public static final int PUBLIC_GENERATION = 1;
	/**
	 * LOCAL_GENERATION, declared after PATCH_MGMT, completes the sequence, so the three generation
	 * kinds are 1, 2 and 3 even though they are not declared together.
	 */
	public static final int PRIVATE_GENERATION = 2;
	public static final String PATCH_MGMT="PatchMgmt";
	public static final int LOCAL_GENERATION = 3;
	/**
	 * The supersede pair is 0 for NOT_SUPERSEDED and 1 for SUPERCEDED_PATCH.
	 */
	public static final int NOT_SUPERSEDED = 0;
	public static final int SUPERCEDED_PATCH = 1;
	public static final String PATCH_CLEANUP_MODULE_FOR_PUSH_NOTIFICATION = "PatchStoreCleanup_PushNotification";
	/**
	 * Values 1 and 2 here repeat PUBLIC_GENERATION and PRIVATE_GENERATION and are told apart only
	 * by where they are read.
	 */
	public static final int GET_PATCH_STORE_DIR_SIZE = 1;
	public static final int PATCH_DB_SETTINGS_UPDATE = 2;
	public static final String PATCH_DB_UPDATE = "Patch Vulnerability Database Report";
	public static final String PATCH_DB_SYNC_MODULE_FOR_PUSH_NOTIFICATION = "AutoUpdateDBTask";
	//Patch Download Status
	public static final int PATCH_DOWNLOAD_FAILED = 223;
	/**
	 * Declaration order is not value order: INPROGRESS is 220, SUCCESS 222, FAILED 223,
	 * YETTODOWNLOAD 224, REDOWNLOAD 225 and REQUESTED 246. No status here uses 221.
	 */
	public static final int PATCH_DOWNLOAD_SUCCESS  = 222;
	public static final int PATCH_DOWNLOAD_INPROGRESS = 220;
	public static final int PATCH_DOWNLOAD_YETTODOWNLOAD = 224;
	public static final int PATCH_DOWNLOAD_REDOWNLOAD = 225;
	public static final int PATCH_DOWNLOAD_REQUESTED = 246;
	
	/**
	 * OS and third-party types alternate per platform: Windows is 1 and 2, Mac is 3 and 4.
	 */
	public static final int WIN_OS_TYPE = 1;
	public static final int WIN_TP_TYPE = 2;
	public static final int MAC_OS_TYPE = 3;
	public static final int MAC_TP_TYPE = 4;
	
	public static final int INV_TYPE = 11;
	public static final int MDM_TYPE = 21;
	
	/**
	 * The codes do not follow progress order: SUCCESS is 1, FAILED 2, PROGRESS 3 and READY 4.
	 */
	public static final int DOMAIN_ACCESS_FAILED = 2;
	public static final int DOMAIN_ACCESS_SUCCESS = 1;
	public static final int DOMAIN_ACCESS_PROGRESS = 3;
	public static final int DOMAIN_ACCESS_READY = 4;
	
	//Linux Flavors
	public static final int COMMON_FLAVOR = 3;
    /**
     * Each named distribution from UBUNTU to ROCKY is a distinct power of two, from 4 through
     * 1024, so no two share a bit. UNKNOWN_FLAVOUR 0, COMMON_FLAVOR 3 and NETWORKDEVICE 5 are not
     * powers of two, and 5 has UBUNTU's bit 4 set. ROCKY 1024 is declared before PARDUS 256 and
     * ORACLE 512.
     */
    public static final int UNKNOWN_FLAVOUR = 0;
    public static final int UBUNTU = 4;
    public static final int DEBIAN = 8;
    public static final int CENTOS = 16;
    public static final int REDHAT = 32;
    public static final int OPENSUSE = 64;
    public static final int SUSE = 128;
    public static final int ROCKY = 1024; //No I18N
    public static final int PARDUS = 256; //No I18N
    public static final int ORACLE = 512; //No I18N
    public static final int NETWORKDEVICE = 5;
	
	
    public static final int COMMON_LANGUAGE_ID = 0; //United States
    
    /**
     * The array holds the eight named distributions and leaves out OPENSUSE, UNKNOWN_FLAVOUR,
     * COMMON_FLAVOR and NETWORKDEVICE. final fixes only the array reference. The elements are
     * boxed Integers, so compare them with equals or intValue, since == on separately boxed values
     * such as 1024 compares references.
     */
    public static final Integer[] LINUX_FLAVORS = new Integer[]{PatchConstants.UBUNTU,PatchConstants.DEBIAN,PatchConstants.CENTOS,PatchConstants.REDHAT,PatchConstants.SUSE,PatchConstants.PARDUS,PatchConstants.ORACLE,PatchConstants.ROCKY};
    
    /**
     * These are seven boxed Long view ids. A contains check through Arrays.asList uses equals, so
     * the caller must pass a Long, because an Integer of the same number never equals a Long.
     */
    public static final Long[] VIEWS_WITH_NO_APPROVESTATUS_FILTER = new Long[]{17251L,17252L,17253L,
			17262L,17261L,15015L,15016L};
    
    /**
     * WINDOWS_OS_SCAN_TYPE 11 has the same value as INV_TYPE, and 12 and 13 match
     * TECH_SYSTEM_REPORTS and TECH_FULL_REPORTS.
     */
    public static final int COMMON_SCAN_TYPE = 0;
    public static final int WINDOWS_OS_SCAN_TYPE = 11;
    public static final int WINDOWS_TP_SCAN_TYPE = 12;
    public static final int WINDOWS_AV_SCAN_TYPE = 13;
    
    //patchstatus dashboard details constants
    public static final int TOP_5_VULNERABLE_PATCHES = 35;
    /**
     * The two dashboard ids are declared out of value order, 35 before 34.
     */
    public static final int SEVERITY_COUNTS = 34;
    
    //Csv report for Top patches
    public static final int SYSTEM_HEALTH_GRAPH = 5;
    public static final int PATCH_STATUS_NETWORK = 6;
    
    /**
     * A boxed Long is not a compile-time constant, so unlike the int and String fields it is read
     * from this class at run time rather than copied into callers.
     */
    public static final Long PATCH_HOMEPAGE = 1202L;
    
    /**
     * The values of these setting keys mostly differ from their field names; for example,
     * DS_DIRECT_DOWNLOAD holds DirectDownloadEnabled. Search by value when tracing a stored
     * setting.
     */
    public static final String DS_DIRECT_DOWNLOAD ="DirectDownloadEnabled";
    public static final String FP_DIRECT_DOWNLOAD = "FPDirectDownload";
    public static final String PATCH_DIRECT_DOWNLOAD_DC = "Patch_Direct_Download_DC";
    public static final String PATCH_DIRECT_DOWNLOAD_DS = "Patch_Direct_Download_DS";
    public static final String RO_SUMMARY_ENABLED = "RoSummaryEnabled";
    public static final String BUILD_SPECIFIC_RO_SUMMARY_STATUS = "BuildSpecificROSummaryStatus";
    public static final String NEW_GZIP_FLOW = "NewGZipFlow";
    public static final String CUSTOMER_RO_SUMMARY_STAUTS = "CustomerRoSummaryValue";
    public static final String ENABLE_ONE_TIME_ROSUMMARY = "EnableOneTimeROSummary";
    public static final String DISABLE_DS_LOG_SWITCH = "DisableDSLogSwitch";
    public static final String BIOSPasswordProtectionSettings= "BIOSPasswordProtectionSettings";

    //Constants for Season file
    public static final String APD_COLLN_VER_CHANGES="101";
    /**
     * These are digit strings, not ints, so compare them with equals: "101" never equals the int
     * 101 or an Integer 101.
     */
    public static final String GENERATE_CPS_XML = "102";

    public static final String REDHAT_SERVER ="server";
    public static final String REDHAT_CLIENT ="client";
    public static final String REDHAT_WORKSTATION ="workstation";
    
    /**
     * Sync and subscription codes overlap. 6 is both REDHAT_SYNC_SUCCESS and
     * REDHAT_SUBS_VALID_TIMEOUT, and 7 is both REDHAT_SYNC_FAILURE and REDHAT_SUBS_NOT_REACHABLE,
     * so a stored status must be read with its group known. Sync codes also run 2, 3, 6 and 7, not
     * in declaration order.
     */
    public static final int REDHAT_SYNC_YETTOSYNC =2;
    public static final int REDHAT_SYNC_SUCCESS =6;
    public static final int REDHAT_SYNC_INPROGRESS =3;
    public static final int REDHAT_SYNC_FAILURE =7;
    
    public static final int REDHAT_SUBS_SUCCESS =1;
    public static final int REDHAT_SUBS_FAILURE =0;
    public static final int REDHAT_SUBS_VALID_INPROGRESS =5;
    public static final int REDHAT_SUBS_VALID_TIMEOUT =6;
    public static final int REDHAT_SUBS_NOT_REACHABLE =7;
    public static final int REDHAT_SUBS_VERSION_INCOMPATIBLE =8;

    //Patch Roadmap constants
    public static final String PATCH_ROADMAP_HOME_PAGE ="home";
    public static final String PATCH_ROADMAP_PATCH_PAGE ="patch";
    public static final String GREATER_THAN =">"; //No I18N
    public static final String LESS_EQUAL = "<="; //No I18N
    
    /**
     * Edition codes run from 1 to 6 in one sequence as plain ints, while the PRODUCT_FOR values
     * further down reuse 1 to 3 as boxed Integers.
     */
    public static final int DCEE = 1;
    public static final int PMP = 2;
    public static final int VMP = 3;
    public static final int VMPOD = 4;
    public static final int DCODEE = 5;
    public static final int PMPODEE = 6;

    //Scan response types
    public static final String LOWCOUNTS ="LOWCOUNTS"; //No I18N
    /**
     * There is one upper-case count key for each severity name, from LOW to CRITICAL.
     */
    public static final String MODERATECOUNTS ="MODERATECOUNTS"; //No I18N
    public static final String IMPORTANTCOUNTS ="IMPORTANTCOUNTS"; //No I18N
    public static final String CRITICALCOUNTS ="CRITICALCOUNTS"; //No I18N


    /**
     * These boxed values overlap across groups. HEALTH_BY_VULN and CRITICAL_THREATS_BY_PATCH are
     * both 1, and the health kinds start at 0 while the threat kinds start at 1.
     */
    public static final Integer HEALTH_BY_PATCH = 0;
    public static final Integer HEALTH_BY_VULN = 1;
    public static final Integer CRITICAL_THREATS_BY_PATCH = 1;
    public static final Integer CRITICAL_THREATS_BY_VULN = 2;
    public static final Integer CRITICAL_THREATS_BY_MISCONFIGID = 3;

    /**
     * Product scan kinds 1 to 7 are boxed Integers, so they cannot serve as switch case labels,
     * which need constant expressions.
     */
    public static final Integer PRODUCT_SCAN_MS = 1;
    public static final Integer PRODUCT_SCAN_OFFICE_DOTNET = 2;
    public static final Integer PRODUCT_SCAN_CUMULATIVE= 3;
    public static final Integer PRODUCT_SCAN_WEB_SERVER= 4;
    public static final Integer PRODUCT_SCAN_DB_SERVER= 5;
    public static final Integer PRODUCT_SCAN_P2P= 6;
    public static final Integer PRODUCT_SCAN_RDS= 7;

	public static final Integer PRODUCT_FOR_DC = 1;
	public static final Integer PRODUCT_FOR_DC_AND_VMP = 2;
	public static final Integer PRODUCT_FOR_VMP = 3;

	public static final Integer VUL_SUPERSEDED_ADV = 1;
	public static final Integer VUL_CUMULATIVE_ADV = 2;

	// Patch Mgmr for DCEE
	public static final String COMPONENTS_ENABLED_KEY = "ComponentsEnabled";
	/**
	 * The component flags are the one-character strings "0" and "1", not numbers, so a check is a
	 * string equals.
	 */
	public static final String COMPONENENT_DISABLED = "0";
	public static final String COMPONENENT_ENABLED = "1";
	public static final String VULNERABILITY_MODULE = "vulnerability";

	public static final String ENABLE_BIOS_FOR_APD = "ENABLE_BIOS_FOR_APD";
	public static final String DISPLAY_COMBINED_PATCH_LIST = "DISPLAY_COMBINED_PATCH_LIST";
	public static final String SHOW_PRE_POST_INFO_DIALOG = "SHOW_PRE_POST_INFO_DIALOG";

	public static final String DISABLE_ROADMAP = "disableRoadMap";

    // Linux vendor DB update
    public static final int UPDATE_DB_FAILURE_NO_INTERNET_ERROR_CODE = 7110;
    public static final int UPDATE_DB_FAILURE_SSL_FAILED_ERROR_CODE = 7111;
    public static final int UPDATE_DB_FAILURE_DB_CORRUPTED = 7112;

	public static final String STATIC_FILE_SERVER_BASE_URL = "STATIC_FILE_SERVER_BASE_URL";

    public static final String HIDE_SECURITY_FEEDS = "Hide_Security_Feeds";

    public static final String DOWNLOAD_WINDOW_ENABLED = "DOWNLOAD_WINDOW_ENABLED";

    public static final String DOWNLOAD_APPROVED_MISSING_PATCHES = "DOWNLOAD_APPROVED_MISSING_PATCHES";
    public static final String DOWNLOAD_ALL_MISSING_PATCHES = "DOWNLOAD_ALL_MISSING_PATCHES";
    public static final String PATCH_NOW_MINI_WINDOW= "PatchNowMiniWindow";
    public static final String ADVANCE_POSTPONE_OPTION= "AdvancePostponeOption";

    public static final String CN_SUPPORT_SERVER = "CNSupportServer";
    /**
     * Built from the action codes, the array holds {0, 1, 3, 5, 7}. Its first element, 0, is none
     * of the action codes, since those start at 1. final fixes only the array reference.
     */
    public static final int[] SERVER_ACTION = new int[]{0,EXTRACT_ACTION,RUN_ACTION,UPDATEXML_ACTION,CREATEDIR_ACTION};

    public static final String OFFICE_CTR_PPM_PROMPT = "Office_CTR_PPM_Prompt";
    public static final String MICROSOFT_CDN = "microsoftCDN";
    /**
     * The three choices are the boxed Integers 0, 1 and 2. A switch must use intValue against
     * literals, because these fields are not constant expressions and cannot be case labels.
     */
    public static final Integer ASK_PERMISSION_FROM_USER =0;
	public static final Integer FORCE_CLOSE_OFFICE_APP =1;
	public static final Integer SKIP_INSTALLATION =2;
    
	public static final String IS_PATCH_DATA_FOLDER_PRESENT = "IS_PATCH_DATA_FOLDER_PRESENT";
	public static final String PATCH_DATA_FOLDER_CHECK = "PATCH_DATA_FOLDER_CHECK";

	/**
	 * Change-event codes 1 to 24 are spread across the PATCH_USER, SOM, PATCH_SOM, CG and
	 * CREDENTIALS groups without repeats, but not in declaration order: SOM_DOMAINS_MANAGED 23 and
	 * SOM_ALL_DOMAIN_SYNC_COMPLETED 24 come before SOM_COMPUTERS_MANAGED 9.
	 */
	public static final int PATCH_USER_ADDED = 1;
	public static final int PATCH_USER_DELETED = 2;
	public static final int PATCH_USER_MANAGED_COMPUTER_CHANGED = 3;
	public static final int PATCH_USER_MODIFIED = 4;

	public static final int SOM_COMPUTERS_ADDED = 5;
	public static final int SOM_COMPUTERS_DELETED = 6;
	public static final int SOM_DOMAINS_ADDED = 7;
	public static final int SOM_DOMAINS_DELETED = 8;

	public static final int SOM_DOMAINS_MANAGED = 23;
	public static final int SOM_ALL_DOMAIN_SYNC_COMPLETED = 24;
	public static final int SOM_COMPUTERS_MANAGED = 9;
	public static final int SOM_COMP_AGENT_STATUS_CHANGED = 10;
	public static final int SOM_COMPUTERS_NOT_MANAGED = 11;
	public static final int SOM_COMPUTERS_AGENT_MOVED = 12;

	public static final int PATCH_SOM_COMP_AGENT_MOVED = 13;
	public static final int PATCH_SOM_COMP_NOT_MANAGED = 14;
	public static final int PATCH_SOM_COMP_DELETED = 15;
	public static final int PATCH_SOM_DOMAINS_ADDED = 16;

	public static final int CG_ADDED = 17;
	public static final int CG_DELETED = 18;
	public static final int CG_MODIFIED = 19;
	public static final int CG_MODIFIED_FOR_COMP_DELETED = 20;

	public static final int CREDENTIALS_ADDED = 21;
	public static final int CREDENTIALS_MODIFED = 22;
	
    // Subquery ids used by the system compliance report view
    public static final int SYSTEM_COMPLIANCE_REPORT_VIEW_STATIC_SUBQUERY = 41014;
    
    /**
     * The three subquery ids are consecutive, 41014 to 41016.
     */
    public static final int SYSTEM_COMPLIANCE_REPORT_VIEW_DYNAMIC_PATCH_SUBQUERY = 41015;
    
    public static final int SYSTEM_COMPLIANCE_REPORT_VIEW_DYNAMIC_PRODUCT_SUBQUERY = 41016;

    /**
     * final fixes only the reference. The map is a plain HashMap whose entries come from the
     * static block below, which runs once during class initialization, before any reader gets the
     * field through this class. get returns null for a key outside the eight distributions, such
     * as OPENSUSE or COMMON_FLAVOR.
     */
    public static final HashMap<Integer, String> FLAVOR_NAMES = new HashMap<Integer, String>();
    static{
    	// Keys are autoboxed from the int constants, so a lookup works with an int or Integer
    	// argument but finds nothing for a long, which boxes to a Long that never equals an
    	// Integer key. Iteration follows hash order, not this put order; LINUX_FLAVORS keeps the
    	// same eight keys in this order.
    	FLAVOR_NAMES.put(UBUNTU, "ubuntu");
		FLAVOR_NAMES.put(DEBIAN, "debian");
		FLAVOR_NAMES.put(CENTOS, "centos");
		FLAVOR_NAMES.put(REDHAT, "redhat");
		FLAVOR_NAMES.put(SUSE, "suse");
		FLAVOR_NAMES.put(PARDUS, "pardus");
		FLAVOR_NAMES.put(ORACLE, "oracle");
		FLAVOR_NAMES.put(ROCKY, "rocky");
    }
    
    public static final String DEPENDENCIES = "-dependencies";

    // Patch UI actions
    public static final Long UPDATE_SUPPORT_FOR_PATCH_ALONE = 1L;
    /**
     * These are boxed Long values 1, 2 and 3, where 3 covers both patch and software, so compare
     * them with equals.
     */
    public static final Long UPDATE_SUPPORT_FOR_SOFTWARE_ALONE = 2L;
    public static final Long UPDATE_SUPPORT_FOR_PATCH_AND_SOFTWARE = 3L;
    
    //Accept Patch from Patch Store
    public static final String ACCEPT_PATCH_FROM_STORE = "AccpetPatchFromStore";

    public static final String RESTRICT_COPY_PASTE_PATCH = "RestrictCopyPastePatch";

	/**
	 * Values do not follow name order: DEPLOY_ONLY is 0, PUBLISH_ONLY 1 and DEPLOY_AND_PUBLISH 2.
	 */
	public static final int PUBLISH_ONLY = 1;
	public static final int DEPLOY_ONLY = 0;
	public static final int DEPLOY_AND_PUBLISH= 2;
	
	public static final String OPERATING_SYSTEM = "Operating System";
	public static final String MICROSOFT_APPLICATIONS = "Microsoft Applications";
	public static final String BIOS = "BIOS";
	public static final String DRIVER = "DRIVER";
	public static final String THIRD_PARTY_APPLICATIONS = "Third Party Applications";

	/**
	 * Each file name pairs by prefix with the parameter keys below: the VM_ keys go with
	 * VM_FILE_NAME and the AV_ keys with AV_FILE_NAME.
	 */
	public static final String VM_FILE_NAME = "vmware-names.conf";
	public static final String AV_FILE_NAME = "antivirus_list.conf";

	public static final String VM_FILE_PATH_PARAM = "VM_Ware_Filepath";
	public static final String AV_FILE_PATH_PARAM = "AV_List_Filepath";
	public static final String VM_FILE_LAST_MODIFIED_PARAM = "VM_Ware_File_Last_Modified";
	public static final String AV_FILE_LAST_MODIFIED_PARAM = "AV_File_Last_Modified";

	/**
	 * This field is not final, so it is a mutable static read at run time rather than copied into
	 * callers as a compile-time constant, and an assignment anywhere changes it for all code that
	 * reads it afterward.
	 */
	public static int  SCOPEAFFPATCHSTATUS_SQL_ID =50048;

	public static final Integer scheduleOSUpdateResponse = 0;
	public static final Integer osUpdateResponse = 1;

	/**
	 * The enrollment values are 0, 2 and 4, so 1 and 3 match none of these names.
	 */
	public static final Integer NOT_ENROLLED_BY_ABM = 0;
	public static final Integer ENROLLED_NO_SEC_POLICY_CONFIGURED = 2;
	public static final Integer ENROLLED_WITH_DIFF_DOMAIN_VENDOR = 4;

  public static final String OFFLINE_META_DOWNLOAD_FREQUENCY = "OFFLINE_META_DOWNLOAD_FREQUENCY";
  /**
   * 0 means available, and by name 1 and 2 tell which side lacks the data, server or DS.
   */
  public static final int OFFLINE_META_AVAILABLE = 0;
  public static final int OFFLINE_META_NOT_AVAILABLE_SERVER = 1;
  public static final int OFFLINE_META_NOT_AVAILABLE_DS = 2;

  public static final String APD_TARGET_UPDATE_POST_AD_SYNC = "APD_TARGET_UPDATE_POST_AD_SYNC";

  public static final int AD_SYNC_APD_TARGET_UPDATE = 1;
  public static final int CUSTOMER_DB_SYNC_APD_TARGET_UPDATE = 2;
  public static final String REPORT_READ = "Report_Read";

public static final String IS_MANUAL_APPROVAL_ENABLED_FOR_CUSTOMER = "IS_MANUAL_APPROVAL_ENABLED_FOR_CUSTOMER";
    /**
     * These five Strings are not final, unlike the keys above. They are not compile-time
     * constants, cannot be switch case labels, and any assignment to one changes the value all
     * later readers see.
     */
    public static String DLOAD_STATUS_WITH_SYSTEM_USER_PROXY= "DLOAD_STATUS_WITH_SYSTEM_USER_PROXY";
    public static String SET_PROXY_STATUS= "SetProxyStatus";
    public static String RESET_PROXY_STATUS = "ResetProxyStatus";
    public static String SYSTEM_USER_PROXY_ALREADY_SET = "SYSTEM_USER_Proxy_Already_Set";
    public static String DLOAD_CMD_EXECUTION_STATUS = "DloadCmdExecutionStatus";
}
