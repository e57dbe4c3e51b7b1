/*
 * Reads the current hardware of the product server and of the SQL Server through ServerProfileUtil
 * and returns it as Properties keyed by SystemRequirementsConstants values, with every number and
 * boolean stored as a string. calculateServerInfo and calculateSQLServerInfo each build a
 * processor subset first and then merge it with RAM, disk and VM figures. getCurrentProcessor and
 * checkRamChanges return only the processor subset or the RAM subset for a chosen server type.
 * checkForHardwareChanges compares previously saved Properties with fresh readings to decide
 * whether the minimum requirements check must run again.
 */
package com.me.dconpremise.server.serverrequirements.manager;

import com.me.dconpremise.server.serverrequirements.constants.SystemRequirementsConstants;
import com.me.dconpremise.server.util.ServerProfileUtil;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemConfigurations {

    private static Logger logger = Logger.getLogger("SysStatusLogger");
    /**
     * The instance is fetched once when the class loads; the main server's core and thread counts
     * come from static ServerProfileUtil methods instead.
     */
    private static ServerProfileUtil serverProfileUtil = ServerProfileUtil.getInstance();

    public static Properties calculateServerInfo(){
        logger.log(Level.INFO, "finding server resource information");
        Properties properties = new Properties();

        Properties processorProps = calculateServerProcessorInfo();
        long ram = serverProfileUtil.getAvailableRAM();
        long diskSpace = serverProfileUtil.getAvailableHardDisk();
        boolean isVM = serverProfileUtil.isVirtualMachine();
        logger.log(Level.INFO, "available ram: {0}, available disk space: {1}, is this VM?: {2}", new Object[]{ram, diskSpace, isVM});

        properties.putAll(processorProps);
        // Writing the number as ram+"" gives a plain decimal string, which is the same form that
        // checkForHardwareChanges builds with String.valueOf, so saved values compare equal when
        // nothing has changed.
        properties.setProperty(SystemRequirementsConstants.SERVER_RAM.getValue(), ram+"");
        properties.setProperty(SystemRequirementsConstants.SERVER_DISK_SPACE.getValue(), diskSpace+"");
        properties.setProperty(SystemRequirementsConstants.SERVER_IS_VM.getValue(), isVM+"");

        return properties;
    }

    private static Properties calculateServerProcessorInfo() {
        Properties properties = new Properties();
        int core= ServerProfileUtil.cpuPhysicalCoreCount();
        int threads = ServerProfileUtil.cpuLogicalCoreCount();

        properties.setProperty(SystemRequirementsConstants.SERVER_CORE_COUNT.getValue(), core+"");
        properties.setProperty(SystemRequirementsConstants.SERVER_THREAD_COUNT.getValue(), threads+"");
        logger.log(Level.INFO, "Server processor details: {0}", properties);
        return properties;
    }

    public static Properties calculateSQLServerInfo() {
        Properties properties = new Properties();

        Properties processorProps = calculateSQLServerProcessorInfo();
        long sqlRAM = serverProfileUtil.getSQLServerRAMAvailability();
        long  sqlDiskSpace = serverProfileUtil.getSQLServerHardDiskAvailability();
        // If the database properties lack db.edition, the setProperty call on the edition below
        // throws NullPointerException, because Properties rejects null values.
        String edition = (String) DBUtil.getDBServerProperties().get("db.edition");
        boolean isSqlServerVM = serverProfileUtil.isSQLServerVirtualMachine();

        properties.putAll(processorProps);
        properties.setProperty(SystemRequirementsConstants.SQL_SERVER_RAM.getValue(), sqlRAM+"");
        properties.setProperty(SystemRequirementsConstants.SQL_SERVER_DISK.getValue(), sqlDiskSpace+"");
        properties.setProperty(SystemRequirementsConstants.SQL_SERVER_EDITION.getValue(), edition);
        properties.setProperty(SystemRequirementsConstants.SQL_SERVER_IS_VM.getValue(), isSqlServerVM+"");
        logger.log(Level.INFO, "SQL Server Info : {0}", properties);
        return properties;
    }

    private static Properties calculateSQLServerProcessorInfo() {
        Properties properties = new Properties();
        int sqlCores= serverProfileUtil.getSQLServerCoresCount();
        int sqlThreads = serverProfileUtil.getSQLServerThreadsCount();
        properties.setProperty(SystemRequirementsConstants.SQL_SERVER_CORE_COUNT.getValue(), sqlCores+"");
        properties.setProperty(SystemRequirementsConstants.SQL_SERVER_THREAD_COUNT.getValue(), sqlThreads+"");
        return properties;
    }

    /**
     * Any type other than DESKTOP_CENTRAL_SERVER, including constants that do not name a server,
     * gets the SQL Server processor figures.
     */
    public static Properties getCurrentProcessor(SystemRequirementsConstants serverType){
        Properties currProcessorProps;
        if(serverType == SystemRequirementsConstants.DESKTOP_CENTRAL_SERVER){
            currProcessorProps = calculateServerProcessorInfo();
        }else{
            currProcessorProps= calculateSQLServerProcessorInfo();
        }
        return currProcessorProps;
    }

    /**
     * Cores are checked first, then RAM, then disk, and the method returns true at the first
     * mismatch; a missing key also counts as a change, while threads and the VM flag are never
     * compared. For example, with saved cores "4" and 4 current cores but saved RAM "8589934592"
     * against a current 17179869184, it logs a RAM change and returns true. The comparison is on
     * strings, so a saved "08" would not match a current 8.
     */
    public static boolean checkForHardwareChanges(Properties availableProps) {
        if (availableProps.getProperty(SystemRequirementsConstants.SERVER_CORE_COUNT.getValue())!=null && availableProps.getProperty(SystemRequirementsConstants.SERVER_CORE_COUNT.getValue()).equalsIgnoreCase(String.valueOf(ServerProfileUtil.cpuPhysicalCoreCount()))) {
            if (availableProps.getProperty(SystemRequirementsConstants.SERVER_RAM.getValue())!=null && availableProps.getProperty(SystemRequirementsConstants.SERVER_RAM.getValue()).equalsIgnoreCase(String.valueOf(serverProfileUtil.getAvailableRAM()))) {
                if(availableProps.getProperty(SystemRequirementsConstants.SERVER_DISK_SPACE.getValue())!=null && availableProps.getProperty(SystemRequirementsConstants.SERVER_DISK_SPACE.getValue()).equalsIgnoreCase(String.valueOf(serverProfileUtil.getAvailableHardDisk()))){
                    logger.log(Level.INFO, "No hardware changes found");
                    return false;
                }
                logger.log(Level.INFO, "Server Disk changed - going to check for Minimum System Requirements");
                return true;
            }
            logger.log(Level.INFO, "Server RAM changed - going to check for Minimum System Requirements");
            return true;
        }
        logger.log(Level.INFO, "Server core changed - going to check for Minimum System Requirements");
        return true;
    }

    /**
     * This method compares nothing; it only returns the current RAM reading for the type, and any
     * type other than DESKTOP_CENTRAL_SERVER is treated as the SQL Server.
     */
    public static Properties checkRamChanges(SystemRequirementsConstants serverType){
        Properties currProcessorProps;
        if(serverType == SystemRequirementsConstants.DESKTOP_CENTRAL_SERVER){
            currProcessorProps = calculateServerRamInfo();
        }else{
            currProcessorProps= calculateSqlServerRamInfo();
        }
        return currProcessorProps;
    }

    private static Properties calculateSqlServerRamInfo() {
        Properties properties = new Properties();
        long ram = serverProfileUtil.getSQLServerRAMAvailability();
        properties.setProperty(SystemRequirementsConstants.SQL_SERVER_RAM.getValue(), ram+"");
        logger.log(Level.INFO, "Server processor details: {0}", properties);
        return properties;
    }

    private static Properties calculateServerRamInfo() {
        Properties properties = new Properties();
        long ram = serverProfileUtil.getAvailableRAM();
        properties.setProperty(SystemRequirementsConstants.SERVER_RAM.getValue(), ram+"");
        logger.log(Level.INFO, "Server processor details: {0}", properties);
        return properties;
    }
}
