/*
 * Holds the labels and keys shared by the system requirements code, and getValue returns each
 * constant's string. Some values are looked up as keys in the requirements JSON file, and others
 * are the Properties keys under which the current hardware and the required hardware are stored
 * and compared.
 */
package com.me.dconpremise.server.serverrequirements.constants;

public enum SystemRequirementsConstants {
    
    /**
     * SystemRequirementsReader uses the values from here through SQL_SERVER_EDITION as JSON keys,
     * so they must match the requirements file exactly, including spaces and case.
     */
    DESKTOP_CENTRAL_SERVER("Endpoint Central Server"),
    DISTRIBUTION_SERVER("Endpoint Central Distribution Server"),
    SQL_SERVER("SQL Server"),
    NETWORK_REQUIREMENT("Network Bandwidth Requirements"),
    PROCESSOR_INFO("Processor"),
    PROCESSOR_CORE("Core"),
    PROCESSOR_THREAD("Thread"),
    RAM("RAM size"),
    HARD_DISK("Hard Drive Space"),
    SQL_SERVER_EDITION("Edition"),
    
    LICENSE_UPGRADE("License upgrade"),
    SERVER_MIGRATION("Server Migration"),
    DB_SERVER_CHANGE("Db Server Change"),
    
    /**
     * SystemConfigurations and SystemRequirementsReader both write their Properties under these
     * values, so changing one changes which entries line up when the two sets are compared.
     */
    COMPUTER_COUNT("computerCount"),
    SERVER_CORE_COUNT("cores"),
    SERVER_THREAD_COUNT("threads"),
    SERVER_RAM("RAM"),
    SERVER_DISK_SPACE("diskSpace"),
    SERVER_IS_VM("isVM"),
    SQL_SERVER_CORE_COUNT("sqlServerCores"),
    SQL_SERVER_THREAD_COUNT("sqlServerThreads"),
    SQL_SERVER_RAM("sqlServerRAM"),
    SQL_SERVER_DISK("sqlServerDiskSpace"),
    SQL_SERVER_IS_VM("issqlServerVM"),
    IS_REMOTE_DB("isRemoteDB"),
    IS_REMOTE_PG("isRemotePg"),
    IS_MSSQL("isMSSQL"),

    LAST_DB_MIGRATION_UPDATED_TIME("last_db_migration_updated_time"),
    LAST_SERVER_MIGRATION_UPDATED_TIME("last_server_migration_updated_time"),

    /**
     * These name the two sections inside each computer-count entry of the requirements file.
     */
    RAW_INFO("RawInfo"),
    DETAILED_INFO("DetailedInfo"),
    IS_FEATURE_ENABLED("IsFeatureEnabled"),
    STATUS("Status");

    String value;

    SystemRequirementsConstants(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
