/*
 * Holds shared constants for the Rocks store: numeric installation status codes with matching
 * status texts, configuration property keys, key name parts, store names and short operation
 * labels. Nothing here computes anything. Each value matters only where other code reads or
 * compares it, so changing one changes every stored key or lookup that uses it.
 */
package com.me.devicemanagement.framework.server.rocksdb;

public class RocksConstants {
	
	/**
	 * Codes 1 to 4 have matching status text constants below; code 5 has no text counterpart here.
	 */
	public static final int ROCKS_SERVER_REQUIRED = 1;
	public static final int ROCKS_SERVER_NOT_REQUIRED = 2;
	public static final int ROCKS_SERVER_INSTALL_HANDLING_REQUIRED = 3;
	public static final int ROCKS_SERVER_REVERT_HANDLING_REQUIRED = 4;
	public static final int ROCKS_SERVER_INITIAL_INSTALLATION_FAILED = 5;
	
	/**
	 * These hold the names of keys to read, not the settings themselves.
	 */
	public static final String ROCKS_ENABLED = "enableRocks";
	public static final String ROCKS_FILE_WRITE_ENABLED = "enable_file_write_in_rocks";
	public static final String ROCKS_INSTALLATION_STATUS = "rocksInstallationStatus";
	public static final String ROCKS_SERVER_REQUIRED_STATUS = "Rocks Server Required";
	public static final String ROCKS_SERVER_NOT_REQUIRED_STATUS = "Rocks Server Not Required";
	public static final String ROCKS_SERVER_INSTALL_HANDLING_REQUIRED_STATUS = "Rocks Server Install Handling Required";
	public static final String ROCKS_SERVER_REVERT_HANDLING_REQUIRED_STATUS = "Rocks Server Revert Handling Required";
	public static final String ROCKS_FILE_LOCATION = "AGENTFILELOCATION";
	
	
	/**
	 * The separator is a single underscore, so a part that itself contains an underscore, like the
	 * value of ROCKS_Q_FILENAME, cannot be split back out of a joined key without ambiguity.
	 */
	public static final String  ROCKS_KEY_NAME_SEPARATOR ="_";
	public static final String  ROCKS_FILENAME = "FILENAME";
	public static final String  ROCKS_PROCESS = "PROCESS";
	public static final String  ROCKS_INPUT = "INPUT";
	public static final String  ROCKS_EXECUTION = "EXECUTION";
	public static final String  ROCKS_Q_FILENAME = "ROCKS_Q_FILENAME";
	public static final String  ROCKS_INPUT_PRIORITY = "PRIORITY";
	public static final String  ROCKS_EXTN_DATA = "EXTN_DATA";
	public static final String PROCESSED_PRIORITY_QUEUE_ROCKS = "PROCESSED_PRIORITY_QUEUE_ROCKS";
	
	/**
	 * Boxed Integer with value 1, unlike the primitive int status codes above.
	 */
	public static final Integer DEFAULT_ROCKS_MAX_BULK_SIZE = 1;
	public static final String ROCKS_PERIODIC_BACKUP_SCHEDULER = "RocksPeriodicBackupScheduler";
	
	/**
	 * Dotted lower-case keys, unlike the camelCase keys above; lookups match text exactly, so
	 * callers must use this spelling.
	 */
	public static final String ROCKS_MEMORY_MAX = "rocks.memory.maximum";
	public static final String ROCKS_LENGTH_MAX = "rocks.length.maximum";
	public static final String ROCKS_MAX_BULK_SIZE = "rocks.maximum.bulk.size";
	public static final String ROCKS_PERIODIC_NUMBER_OF_BACKUPS = "rocks.periodic.numberofbackups";
	public static final String ROCKS_PERIODIC_BACKUP_LOCATION = "rocks.periodic.backup.location";
	public static final String ROCKS_PERIODIC_BACKUP_INTERVAL = "rocks.periodic.backup.interval";
	public static final String ROCKS_BACKUP_FAILURE_THRESHOLD = "rocks.backup.failure.threshold";
	
	public static final String ROCKS_OPTIONS_BLOCK_CACHE_SIZE = "rocks.options.blockcachesize";
	public static final String ROCKS_OPTIONS_DB_WRITE_BUFFER = "rocks.options.dbwritebuffer";
	public static final String ROCKS_OPTIONS_INCREASE_PARALLELISM = "rocks.options.increaseparallelism";
	public static final String ROCKS_OPERATION_LOG_INTERVAL = "rocks.operation.log.interval";
	
	/**
	 * These four and NUMBER_OF_BACKUPS_FAILED are camelCase names, separate from the dotted
	 * configuration keys.
	 */
	public static final String NUMBER_OF_DATA_BACKUPS = "numberOfDataBackups";
	public static final String LAST_SUCCESSFUL_BACKUP_TIME = "latestSuccessfulBackupTime";	
	public static final String QUEUE_STORE_SIZE = "queueStoreSize";
	public static final String CACHE_STORE_SIZE = "cacheStoreSize";
	
	/**
	 * CACHE_DB and QUEUE_DB differ from CACHE and QUEUE below only by the suffix, so each pair
	 * holds distinct strings.
	 */
	public static final String CACHE_DB = "CACHE_DB";
	public static final String QUEUE_DB = "QUEUE_DB";
	public static final String NUMBER_OF_BACKUPS_FAILED = "numberOfRocksBackupsFailed";
	
	/**
	 * Operation labels; most equal their constant names, but SERIALIZE and DESERIALIZE hold the
	 * shorter texts SER and DESER.
	 */
	public static final String INIT = "INIT";
	public static final String HSET = "HSET";
	public static final String HGET = "HGET";
	public static final String DEL = "DEL";
	public static final String HDEL = "HDEL";
	public static final String HKEYS = "HKEYS";
	public static final String HLEN = "HLEN";
	public static final String LLEN = "LLEN";
	public static final String RPOP = "RPOP";
	public static final String RPUSH = "RPUSH";
	public static final String LPUSH = "LPUSH";
	public static final String RLO = "RLO";	//released any open resources from the store
	public static final String GFO = "GFO";
	public static final String LRANGE = "LRANGE";
	public static final String DELQ = "DELQ";
	public static final String SERIALIZE = "SER";
	public static final String DESERIALIZE = "DESER";
	
	public static final String CACHE = "CACHE";
	public static final String QUEUE = "QUEUE";
	/**
	 * A one-character hyphen, which cannot be told apart from a real value that is exactly "-".
	 */
	public static final String NO_VALUE = "-";
	
	
	/**
	 * Ends with a colon and a space, so text appended to it needs no extra separator.
	 */
	public static final String TRACE = "TRACE: ";
}
