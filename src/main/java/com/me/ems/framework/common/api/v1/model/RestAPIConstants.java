/*
 * Holds shared string constants and has no behavior. They cover HTTP header and method names, a
 * link relation, and the JSON or property key names used to describe admin home page sections,
 * pages, report files and integration modules. Callers match these keys by exact string value, so
 * changing a value changes what is read or written.
 */
package com.me.ems.framework.common.api.v1.model;

public class RestAPIConstants {

	/**
	 * X-Customer, X-Total-Count and X-FileName are custom headers. Accept, Content-Disposition and
	 * content-type are standard HTTP headers, and HTTP treats header names without regard to case.
	 */
	public static final String CUSTOMER_HEADER 			 	            = "X-Customer";
	public static final String ACCEPT_HEADER 						    = "Accept";
	public static final String GET_METHOD_TYPE 				 	        = "GET";

	/**
	 * The value carries a leading underscore, so link maps must use _self and not self.
	 */
	public static final String LINK_SELF_REL_TYPE                           = "_self";

	public static final String TOTAL_COUNT_HEADER                           = "X-Total-Count";
	public static final String CONTENT_TYPE_HEADER                          = "content-type";

	public static final String CONTENT_DISPOSITION                          = "Content-Disposition";
	public static final String FILENAME_HEADER                              = "X-FileName";

	/**
	 * FILE_NAME_STARTING is a file name prefix, while ADMIN_HOME_PAGE_FILES is a key.
	 */
	public static final String ADMIN_HOME_PAGE                              = "admin-homepage";
	public static final String ADMIN_HOME_PAGE_FILES                        = "adminHomePageFiles";
	public static final String FILE_NAME_STARTING                           = "adminhome-";
	/**
	 * The keys from here down describe one section or page entry and the conditions attached to
	 * it.
	 */
	public static final String SECTION_DETAILS								= "sectionDetails";
	public static final String SECTION_PAGES                                = "sectionPages";
	public static final String NAME											= "name";
	public static final String DISPLAY_NAME									= "displayName";
	public static final String PAGE_ICON                                    = "pageIcon";
	public static final String PAGE_URL										= "pageURL";
	public static final String SECTION_ICON				                    = "sectionIcon";
	public static final String ROLES										= "roles";
	public static final String MULTI_ROLE_CHECK								= "multiRoleCheck";
	/**
	 * Each *Negation or is*Negation key pairs with the key just before it, such as productType
	 * with isProductTypeNegation.
	 */
	public static final String ROLES_NEGATION								= "rolesNegation";
	public static final String FOR_DEMO										= "forDemo";
	public static final String FOR_SAS										= "forSAS";
	public static final String FOR_MSP										= "forMSP";
	public static final String REMOVED_TAG									= "removedTag";
	public static final String PRODUCT_TYPE									= "productType";
	public static final String IS_PRODUCT_TYPE_NEGATION						= "isProductTypeNegation";
	public static final String PRODUCT_CODE									= "productCode";
	public static final String IS_PRODUCT_CODE_NEGATION						= "isProductCodeNegation";
	public static final String LICENSE_TYPE									= "licenseType";
	public static final String IS_LICENSE_TYPE_NEGATION						= "isLicenseTypeNegation";
	public static final String LICENSE_VERSION								= "licenseVersion";
	public static final String IS_LICENSE_VERSION_NEGATION					= "isLicenseVersionNegation";
	/**
	 * These two keys name a class and a method as strings.
	 */
	public static final String CUSTOM_CHECK_CLASS							= "customCheckClass";
	public static final String CUSTOM_CHECK_METHOD							= "customCheckMethod";
	/**
	 * The key value is isSpiceworksEnabled, which is spelled differently from the constant's name,
	 * and lookups use that value.
	 */
	public static final String IS_SPICEWORK_ENABLED							= "isSpiceworksEnabled";
	public static final String PAGE_NAME										= "pageName";
	public static final String ICON											= "icon";
	public static final String PAGES										= "pages";
	public static final String URL											= "url";
	public static final String ROUTE											= "route";
	public static final String ENABLED										= "enabled";
	public static final String IS_NEW										= "isNew";
	/**
	 * movedToTab and isRemoved are page entry keys, separate from REMOVED_TAG above.
	 */
	public static final String MOVED_TO_TAB                                  =  "movedToTab";
	public static final String IS_REMOVED                                  =  "isRemoved";
	
	
	public static final String REPORTS                                      = "reports";


	/**
	 * id, properties and children are generic node keys, unlike the page-specific keys above.
	 */
	public static final String ID											= "id";
	public static final String PROPERTIES									= "properties";
	public static final String CHILDREN										= "children";


	/**
	 * REPORT_FILES_STARTING_TEXT is a file name prefix, like FILE_NAME_STARTING, and
	 * SCHEDULE_REPORT_FILES is its matching key.
	 */
	public static final String REPORT_FILES_STARTING_TEXT                   = "schedulereports";
	public static final String SCHEDULE_REPORT_FILES	                    = "scheduleReportsFiles";

	/**
	 * subFileNames, filePath and emsServerType are key names, not paths or values.
	 */
	public static final String SUB_FILE_NAMES							    = "subFileNames";
	public static final String FILE_PATH									= "filePath";
	public static final String EMS_SERVER_TYPE								= "emsServerType";
	
	//Integration constants
	public static final String USER_MGMT =  "User_Mgmt";
	/**
	 * User_Mgmt and Security_Mgmt are mixed-case values, so comparisons against them depend on
	 * that exact case.
	 */
	public static final String SECURITY_MGMT = "Security_Mgmt";

}
