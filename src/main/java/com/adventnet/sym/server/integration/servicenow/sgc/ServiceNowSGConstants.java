/*
 * Holds the string keys that the ServiceNow sync code passes around, grouped by role: data source
 * names, import endpoint paths and property template names. In each postData call the sync handler
 * pairs a data source with the endpoint of the same kind, for example DISK with
 * DISK_INSERT_MULTIPLE_URI.
 */
package com.adventnet.sym.server.integration.servicenow.sgc;

public class ServiceNowSGConstants {

    /**
     * Data source keys passed to postData and postDataInBatches that label the kind of record a
     * batch holds.
     */
    public static class DataSources {
        public static final String COMPUTER = "computer";
        public static final String NETWORK = "network";
        public static final String SOFTWARE = "software";
        public static final String REMOVED_SOFTWARE = "removedSoftware";
        public static final String DISK = "disk";
        public static final String FILE_SYSTEM = "fileSystem";
        public static final String MEMORY_MODULE = "memoryModule";
        public static final String IP_ADDRESS = "ipAddress";
        public static final String SERIAL_NUMBER = "serialNumber";
    }

    /**
     * Paths with no host part, each of which receives a JSONArray batch; the database-driven syncs
     * send at most 1000 rows per call.
     */
    public static class Endpoints {
        public static final String COMPUTER_INSERT_MULTIPLE_URI = "/api/now/import/x_manen_sgec_meec_computer/insertMultiple";
        public static final String NETWORK_ADAPTER_INSERT_MULTIPLE_URI = "/api/now/import/x_manen_sgec_meec_network_adapter/insertMultiple";
        public static final String SOFTWARE_INSERT_MULTIPLE_URI = "/api/now/import/x_manen_sgec_meec_software/insertMultiple";
        public static final String REMOVED_SOFTWARE_INSERT_MULTIPLE_URI = "/api/now/import/x_manen_sgec_meec_removed_software/insertMultiple";
        public static final String DISK_INSERT_MULTIPLE_URI = "/api/now/import/x_manen_sgec_meec_disk/insertMultiple";
        public static final String FILE_SYSTEM_INSERT_MULTIPLE_URI = "/api/now/import/x_manen_sgec_meec_file_system/insertMultiple";
        public static final String MEMORY_MODULE_INSERT_MULTIPLE_URI = "/api/now/import/x_manen_sgec_meec_memory_module/insertMultiple";
        public static final String IP_ADDRESS_INSERT_MULTIPLE_URI = "/api/now/import/x_manen_sgec_meec_ip_address/insertMultiple";
        public static final String SERIAL_NUMBER_INSERT_MULTIPLE_URI = "/api/now/import/x_manen_sgec_meec_serial_number/insertMultiple";
    }

    /**
     * The DB templates are looked up through getPropertyColumnMapping. The JSON object it returns
     * has result-set column names as keys and ServiceNow property names as values, and
     * constructJSON writes each column under its value.
     */
    public static class Templates {
        public static final String COMPUTER_TEMPLATE = "computerProps";
        public static final String DISKS_TEMPLATE = "disks";
        public static final String FILE_SYSTEMS_TEMPLATE = "fileSystems";
        public static final String MEMORY_MODULES_TEMPLATE = "memoryModules";
        public static final String IP_ADDRESSES_TEMPLATE = "ipAddresses";
        public static final String SERIAL_NUMBERS_TEMPLATE = "serialNumbers";
        public static final String DISKS_DB_TEMPLATE = "disksDB";
        public static final String FILE_SYSTEMS_DB_TEMPLATE = "fileSystemsDB";
        public static final String MEMORY_MODULES_DB_TEMPLATE = "memoryModulesDB";
    }

}
