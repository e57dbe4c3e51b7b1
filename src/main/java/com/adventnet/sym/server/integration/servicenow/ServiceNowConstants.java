/*
 * Shared constants for the ServiceNow integration: SOAP operation and response element names,
 * table namespace URIs and their SOAP POST paths, settings and status keys, user-facing messages,
 * and, in the service graph connector block, REST import paths, payload field names and the
 * numeric data-type codes that ServiceNowDataProcessor uses to route queued inventory. Interface
 * fields are implicitly public, static and final, so callers read them with no instance.
 */
package com.adventnet.sym.server.integration.servicenow;

public interface ServiceNowConstants {
    
    /**
     * Operation names for SOAP calls; INSERT_RECORD here and UPDATE_RECORD further down complete
     * the insert and update set.
     */
    public String GET_RECORDS = "getRecords";
    public String INSERT_MULTIPLE = "insertMultiple";
    public String INSERT_RECORD = "insert";

    public String SYS_ID = "sys_id";
    /**
     * These parameter names start with a double underscore, unlike column names such as sys_id;
     * LIMIT further down is in the same group.
     */
    public String ENCODED_QUERY = "__encoded_query";
    public String EXCLUDE_COLUMNS = "__exclude_columns";
    public String FIRST_ROW = "__first_row";
    public String LAST_ROW = "__last_row";
    public String ORDER_BY = "__order_by";
    
    
    public String RECORD = "record";
    public String DELETE_RECORD = "deleteRecord";
    public String CMDB = "cmdb";
    /**
     * The constant name is singular but the value is plural, as with GET_RECORD_RESULT, so match
     * on the value.
     */
    public String GET_RECORD_RESPONSE = "getRecordsResponse";

    
    /**
     * Name of the error element, followed by the names of its code and message fields.
     */
    public String ERROR_RESPONSE = "errorResponse";
    public String ERROR_CODE = "errorCode";
    public String ERROR_STRING = "errorString";
    
    public String GET_RECORD_RESULT = "getRecordsResult";
    public String INSERT_MULTIPLE_RESPONSE = "insertMultipleResponse";
    public String INSERT_RESPONSE = "insertResponse";
    public String UPDATE_RESPONSE = "updateResponse";
    public String DELETE_RECORD_RESPONSE = "deleteRecordResponse";
    public String DELETE_MULTIPLE_RESPONSE = "deleteMultipleResponse";
    
    
    /**
     * Each table identifier is the service-now.com namespace plus the table name; the CLASSNAME
     * constants hold the bare table name for the computer and Windows server tables.
     */
    public String COMPUTER_TABLE = "http://www.service-now.com/cmdb_ci_computer";
    public String COMPUTER_CLASSNAME = "cmdb_ci_computer";
    public String DB_OBJECT = "http://www.service-now.com/sys_db_object";
    public String SERVER_TABLE = "http://www.service-now.com/cmdb_ci_server";
    public String WINDOWS_SERVER_TABLE = "http://www.service-now.com/cmdb_ci_win_server";
    public String WINDOWS_SERVER_CLASSNAME = "cmdb_ci_win_server";
    public String SOFTWARE_TABLE = "http://www.service-now.com/cmdb_ci_spkg";
    public String SOFTWARE_MODEL_TABLE = "http://www.service-now.com/cmdb_software_product_model";
    public String SOFTWARE_INSTALLATIONS_TABLE = "http://www.service-now.com/cmdb_software_instance";
    public String MANUFACTURER_TABLE = "http://www.service-now.com/core_company";
    public String USERTABLE = "http://www.service-now.com/sys_user";
    public String USER_RECORD = "sys";
    public String USER_POST_URI = "/sys_user.do?SOAP";
    public String USERMAPPING_TABLE = "http://www.service-now.com/cmdb";
    public String ASSIGNED_TO = "u_assigned_to";
    public String NETWORK_ADAPTER_TABLE = "http://www.service-now.com/cmdb_ci_network_adapter";
    public String UPDATE_RECORD = "update";
    /**
     * COMPUTER_POST_URI is /cmdb_ci_computer.do?SOAP, the POST path for the table named in
     * COMPUTER_TABLE.
     */
    public String COMPUTER_POST_URI = "/cmdb_ci_computer.do?SOAP";
    public String DB_OBJECT_POST_URI = "/sys_db_object.do.do?SOAP";
    public String MANUFACTURER_POST_URI = "/core_company.do?SOAP";
    public String SOFTWARE_POST_URI = "/cmdb_ci_spkg.do?SOAP";
    public String SOFTWARE_INS_POST_URI = "/cmdb_software_instance.do?SOAP";
    public String NETWORK_ADAPTER_POST_URI = "/cmdb_ci_network_adapter.do?SOAP";
    public String LIMIT = "__limit";
    
    /**
     * Each value repeats its constant's name, giving one creation-time key per synced record kind.
     */
    public String COMPUTER_CREATED_TIME = "COMPUTER_CREATED_TIME";
    public String SOFTWARE_CREATED_TIME = "SOFTWARE_CREATED_TIME";
    public String SOFTWARE_INSTALLATION_CREATED_TIME = "SOFTWARE_INSTALLATION_CREATED_TIME";
    public String MANUFACTURER_CREATED_TIME = "MANUFACTURER_CREATED_TIME";
    public String NETWORK_ADAPTER_CREATED_TIME = "NETWORK_ADAPTER_CREATED_TIME";

    /**
     * Field names for software, component and manufacturer records, mostly snake_case with no
     * prefix.
     */
    public String PACKAGE_NAME = "package_name";
    public String SOFTWARE_ID = "software_id";
    public String SOFTWARE = "software";
    public String NAME = "name";
    public String SYS_UPDATED_ON = "sys_updated_on";

    public String COMPONENT_ID = "component_id";
    public String COMPONENT_TYPE = "component_type";
    public String SOFTWARE_NAME = "software_name";
    public String OS_NAME = "os_name";
    public String SOFTWARE_VERSION = "software_version";
    public String INSTALLED_DATE = "installed_date";
    public String UNINSTALL_STRING = "uninstall_string";
    
    public String INSTALLED_ON = "installed_on";
    public String SERVICENOW_SW_SYS_ID = "servicenow_sw_sys_id";
    public String SERVICENOW_COMPONENT_SYS_ID = "servicenow_component_sys_id";
    
    public String SERVICENOW_MANUFACTURER_SYS_ID = "servicenow_manufacturer_sys_id";
    public String MANUFACTURER_NAME = "manufacturer_name";
    public String MANUFACTURER_ID = "manufacturer_id";
    
    /**
     * Message shown when ServiceNow rejects the credentials; RESTRICTED_PRIVILEGE below covers a
     * user who logs in but may not change records.
     */
    public String UNAUTHORIZED_ACCESS = "Unauthorized access to ServiceNow database. Please provide a valid servicenow credentials..";
    /**
     * Plain status strings; INSERT_MULTIPLE_SUCCESSFUL_ACCESS is a separate success value for bulk
     * inserts.
     */
    public String SUCCESSFUL_ACCESS = "Success";
    public String FAILED_ACCESS = "Failed";
    public String SGC_PLUGIN_VALIDATION_FAILED = "sgcPluginValidationFailed";
    public String SGC_VALIDATION_FAILED = "sgcValidationFailed";
    public String SHOW_SGC_BANNER = "showSGCBanner";
    public String WS_ACCESS = "ws_access";
    public String INSERT_MULTIPLE_SUCCESSFUL_ACCESS = "MultipleSuccess";
    public String RESTRICTED_PRIVILEGE = "User successfully authenticated but does not have access to create, modify and delete records using SOAP model.";
    /**
     * Record counts are kept as strings, not ints, so a caller must parse them: RECORD_LIMIT is
     * 1000 and DEFAULT_RECORD_LIMIT 2500.
     */
    public String RECORD_LIMIT = "1000";
    public String DEFAULT_RECORD_LIMIT = "2500";
    
    /**
     * Flag and setting keys whose values repeat the constant names.
     */
    public String USER_VALIDATION = "USER_VALIDATION";
    public String PRIVILEGE_VALIDATION = "PRIVILEGE_VALIDATION";
    public String MULTIPLE_PLUGIN = "MULTIPLE_PLUGIN";
    public String IS_DATA_SYNC_FAILED = "IS_DATA_SYNC_FAILED";
    public String IS_SERVICE_NOW_ENABLED = "IS_SERVICE_NOW_ENABLED";
    public String MODELID_POSTING_NEWFLOW = "MODELID_POSTING_NEWFLOW";
    public String ASSET_LIMIT = "ASSET_LIMIT";
    public String IS_SWITCH_TO_SERVER = "IS_SWITCH_TO_SERVER";
    public String MODIFY_PERIODIC_TIME = "MODIFY_PERIODIC_TIME";
    
    /**
     * Unlike the keys above, these values carry a SERVICENOW_ prefix that the constant names lack,
     * so look them up by constant, not by spelling the name.
     */
    public String IS_SAM_ENABLED = "SERVICENOW_IS_SAM_ENABLED";
    public String LAST_SOFTWARE_USAGE_UPDATE = "SERVICENOW_LAST_SOFTWARE_USAGE_UPDATE";
    
    //===========================Service graph connector===============================//
    public String SERVICE_GRAPH_CONNECTOR_ENABLED_TIME = "SERVICE_GRAPH_CONNECTOR_ENABLED_TIME";
    public String IS_SOFTWARE_DATA_POSTED = "IS_SOFTWARE_DATA_POSTED";
    public String TABLE_ACCESS = "TABLE_ACCESS";
    public String IS_DISABLED = "IS_DISABLED";
    /**
     * Booleans held as strings; compare them with equals, since == on strings compares references.
     */
    public String TRUE = "true";
    public String FALSE = "false";
    public String COMPUTER_ACCESS_NOT_ENABLED = "ComputerAccessNotEnabled";
    public String IS_SERVICE_GRAPH_CONNECTOR = "IS_SERVICE_GRAPH_CONNECTOR";
    /**
     * Each connector data source posts in bulk to its own insertMultiple import path; software
     * usage and the SAM check use paths under /api/x_manen_sgec/software_usage instead.
     */
    public String COMPUTER_INSERT_MULTIPLE_URI = "/api/now/import/x_manen_sgec_meec_computer/insertMultiple";
    public String NETWORK_ADAPTER_INSERT_MULTIPLE_URI = "/api/now/import/x_manen_sgec_meec_network_adapter/insertMultiple";
    public String SOFTWARE_INSERT_MULTIPLE_URI = "/api/now/import/x_manen_sgec_meec_software/insertMultiple";
    public String REMOVED_SOFTWARE_INSERT_MULTIPLE_URI = "/api/now/import/x_manen_sgec_meec_removed_software/insertMultiple";
    public String SOFTWARE_USAGE_INSERT_MULTIPLE_URI = "/api/x_manen_sgec/software_usage/updateSoftwareUsage";
    public String SAM_ENABLED_URI = "/api/x_manen_sgec/software_usage/isSAMEnabled";
    /**
     * Every payload field name from here through VERSION starts with u_; the two CUSTOM_ keys
     * after VERSION repeat their own names instead.
     */
    public String COMPUTER_DNS_DOMAIN = "u_computer_dns_domain";
    public String COMPUTER_NAME = "u_computer_name";
    public String CUSTOM_COLUMN = "u_custom_column";
    public String DISCOVERY_SOURCE = "u_discovery_source";
    public String RESOURCE_ID = "u_resource_id";
    public String SERIAL_NUMBER = "u_serial_number";
    public String DNS_DOMAIN = "u_dns_domain";
    public String ASSET_TAG = "u_asset_tag";
    public String BASE_BOARD_SERIAL_NUMBER = "u_base_board_serial_number";
    public String CPU_CORE_COUNT = "u_cpu_core_count";
    public String CPU_COUNT = "u_cpu_count";  
    public String CPU_MANUFACTURER = "u_cpu_manufacturer"; 
    public String CPU_NAME = "u_cpu_name"; 
    public String CPU_SPEED = "u_cpu_speed"; 
    public String CPU_TYPE = "u_cpu_type";
    public String CHASSIS_TYPE = "u_chassis_type"; 
    public String DISK_SPACE = "u_disk_space"; 
    public String FIRST_DISCOVERED = "u_first_discovered";
    public String IP_ADDRESS = "u_ip_address";
    public String LAST_DISCOVERED = "u_last_discovered"; 
    public String MAC_ADDRESS = "u_mac_address"; 
    public String MANUFACTURER = "u_manufacturer";
    public String MODEL = "u_model"; 
    public String NAME_SGC = "u_name"; 
    public String OS = "u_os"; 
    public String OS_DOMAIN = "u_os_domain"; 
    public String OS_SERVICE_PACK = "u_os_service_pack"; 
    public String OS_VERSION = "u_os_version"; 
    public String RAM = "u_ram"; 
    public String WARRANTY_EXPIRATION = "u_warranty_expiration";
    public String DHCP_ENABLED = "u_dhcp_enabled"; 
    public String IP_DEFAULT_GATEWAY = "u_ip_default_gateway"; 
    public String MAC_MANUFACTURER = "u_mac_manufacturer"; 
    public String NETMASK = "u_netmask";
    public String SOFTWARE_INSTALLED_DATE = "u_installed_date";
    public String SOFTWARE_UNINSTALL_STRING = "u_uninstall_string";
    public String VERSION = "u_version";
    public String CUSTOM_ASSET_TAG_FIELD = "CUSTOM_ASSET_TAG_FIELD";
    public String CUSTOM_ASSIGNED_TO_FIELD = "CUSTOM_ASSIGNED_TO_FIELD";
    
    public String MEDIA_TYPE = "u_media_type";
    public String VOLUME_ID = "u_volume_id";
    public String TYPE = "u_type";
    public String SECONDARY_NAME = "u_secondary_name";
    public String SERIAL_NO = "u_serial_no";
    public String SERIAL_NO_TYPE = "u_serial_no_type";
    public String BIOS = "bios";
    public String BASE_BOARD = "baseboard";
    public String IP_VERSION = "u_ip_version";
    public String IPV4 = "ipv4";
    public String IPV6 = "ipv6";
    
    // Data Source 
    public int DEFAULT_BATCH_SIZE = 1000;
    /**
     * Data source names, one for each import path above.
     */
    public String COMPUTER_DATA_SOURCE = "computer";
    public String NETWORK_DATA_SOURCE = "network";
    public String SOFTWARE_DATA_SOURCE = "software";
    public String REMOVED_SOFTWARE_DATA_SOURCE = "removedSoftware";
    public String SOFTWARE_USAGE_DATA_SOURCE = "usage";
    public String HW_UPDATED_MAP = "hwUpdatedMap";
    public String MAPPED_NW_ADAPTERS = "mappedNwAdapters";
    /**
     * HH is the 24-hour hour, MM the month and mm the minutes.
     */
    public String FULL_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Record kind codes 1 to 5.
     */
    public int COMPUTER_DATA = 1;
    public int SOFTWARE_DATA = 2;
    public int SOFTWARE_INSTALLATION_DATA = 3;
    public int MANUFACTURER_DATA = 4;
    public int NETWORK_ADAPTER_DATA = 5;
    /**
     * These codes reuse the numbers of the record kind codes: XML_FULL_DATA and DELETE are 1 like
     * COMPUTER_DATA, ADD_OR_UPDATE is 2 like SOFTWARE_DATA, and JSON_DIFF_DATA is 3 like
     * SOFTWARE_INSTALLATION_DATA, so a bare int cannot tell these apart. ServiceNowDataProcessor
     * reads 1 and 2 as XML.
     */
    public int XML_FULL_DATA = 1;
    public int JSON_FULL_DATA = 6;
    public int JSON_DIFF_DATA = 3;
    public int ADD_OR_UPDATE = 2;
    public int DELETE = 1;
    // Data Source 
    
    //===========================Service graph connector===============================//
    
    //Push Configuration Details
    public String LAST_POSTED_USER = "LAST_POSTED_USER";
    
    //ServiceNow additional inputs
    public String SERVICENOW_SERVER_DETAILS = "SERVICENOW_SERVER_DETAILS";
    /**
     * Keys for the ServiceNow base URL and the encrypted auth key.
     */
    public String BASE_URL = "baseURL";
    public String ENCRYPTED_AUTH_KEY = "encryptedAuthKey";
    
    
    /**
     * %1$s is a java.util.Formatter placeholder for the first argument, so formatting with "admin"
     * yields user_name=admin.
     */
    public String USER_DEFAULT_CRITERIA = "user_name=%1$s";
    /**
     * Column list, comma-separated with no spaces, with sys_id first.
     */
    public String USER_DEFAULT_FIELDS = "sys_id,user_name,first_name,last_name,email";    
    
}
