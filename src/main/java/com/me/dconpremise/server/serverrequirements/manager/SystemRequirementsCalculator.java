/*
 * Checks the main server and the SQL server against hardware requirements by comparing figures in
 * two Properties sets: the measured values in the static availableProps and the required values in
 * requirementProps. Each get...Info method builds a RemarkStatus with a type, raw details from the
 * SystemRequirementsReader, a status code and, on shortfall, a localized remark; processor and RAM
 * checks share buildProcessorInfo and buildRamInfo. getServerStatusCode then folds three such
 * status codes into one HardwareStatus. updateProperty merges new measurements into memory and
 * into SystemInfo.conf, and the migration checks compare server-parameter timestamps with the
 * last-handled timestamps kept in availableProps.
 */
package com.me.dconpremise.server.serverrequirements.manager;

import com.me.dc.common.api.utils.I18N;
import com.me.dconpremise.server.serverrequirements.constants.HardwareStatus;
import com.me.dconpremise.server.serverrequirements.constants.StatusConstants;
import com.me.dconpremise.server.serverrequirements.constants.SystemRequirementsConstants;
import com.me.dconpremise.server.serverrequirements.entity.RemarkStatus;
import com.me.dconpremise.server.serverrequirements.utils.ServerRequirementsHelper;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class SystemRequirementsCalculator {
    private static final Logger LOGGER = Logger.getLogger("SysStatusLogger");
    private SystemRequirementsReader systemRequirementsReader;
    /**
     * Static, so every instance reads and writes the same measured values; each constructor call
     * replaces it, and updateProperty adds to it in place.
     */
    private static Properties availableProps = new Properties();
    private Properties requirementProps = new Properties();
    /**
     * Built once when the class loads, so server.home must already be set then; if it is missing,
     * string concatenation puts the text "null" at the start of the path.
     */
    private static final String SYS_INFO_FILE_PATH = System.getProperty("server.home") + File.separator + "conf" + File.separator + "SystemInfo.conf";
    private static SystemRequirementsCalculator systemRequirementsCalculator;

    /**
     * Assigns the static availableProps as well as the instance fields, so constructing any
     * instance changes the measured values seen by an existing singleton.
     */
    public SystemRequirementsCalculator(Properties availProps, Properties requirementProps, SystemRequirementsReader systemRequirementsReader) {
        availableProps = availProps;
        this.requirementProps = requirementProps;
        this.systemRequirementsReader = systemRequirementsReader;
    }

    public void setRequirementProps(Properties requirementProps) {
        this.requirementProps = requirementProps;
    }

    /**
     * Lazily creates the shared instance; once it exists, later calls return it and ignore their
     * arguments. Use setRequirementProps to change the requirement set afterwards.
     */
    public static SystemRequirementsCalculator getInstance(Properties availProps, Properties requirementProps, SystemRequirementsReader systemRequirementsReader) {
        if (systemRequirementsCalculator == null) {
            systemRequirementsCalculator = new SystemRequirementsCalculator(availProps, requirementProps, systemRequirementsReader);
        }
        return systemRequirementsCalculator;
    }

    /**
     * Any missing key makes Long.parseLong receive null and throw NumberFormatException, which is
     * caught here. The caller then gets a RemarkStatus that holds only its type and details, with
     * no status code set. If the reader itself throws, even those two fields stay unset.
     */
    public RemarkStatus getServerProcessorInfo() {
        RemarkStatus remarkStatus = new RemarkStatus();
        try {
            SystemRequirementsConstants type = SystemRequirementsConstants.PROCESSOR_INFO;
            String details = systemRequirementsReader.getRawInfoFromJson(SystemRequirementsConstants.DESKTOP_CENTRAL_SERVER.getValue(), type);
            remarkStatus.setType(type.getValue());
            remarkStatus.setDetails(details);

            StatusConstants processorStatus = StatusConstants.SUCCESS_STATUS;
            String coreStr = requirementProps.getProperty(SystemRequirementsConstants.SERVER_CORE_COUNT.getValue());
            String threadStr = requirementProps.getProperty(SystemRequirementsConstants.SERVER_THREAD_COUNT.getValue());

            String availCoreStr = availableProps.getProperty(SystemRequirementsConstants.SERVER_CORE_COUNT.getValue());
            String availThreadStr = availableProps.getProperty(SystemRequirementsConstants.SERVER_THREAD_COUNT.getValue());
            String isVMStr = availableProps.getProperty(SystemRequirementsConstants.SERVER_IS_VM.getValue());
            long availableCores = Long.parseLong(availCoreStr);
            long requiredCores = Long.parseLong(coreStr);
            long availableThreads = Long.parseLong(availThreadStr);
            long requiredThreads = Long.parseLong(threadStr);

            // Boolean.parseBoolean returns false for null or for any text other than "true" in any
            // letter case, so a missing VM flag is treated as physical hardware.
            boolean isVM = Boolean.parseBoolean(isVMStr);

            buildProcessorInfo(isVM,availableCores,requiredCores,availableThreads,requiredThreads,remarkStatus,processorStatus);

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getServerProcessorInfo", e);
        }

        return remarkStatus;
    }

    /**
     * processorStatus is the status to start from; callers pass SUCCESS, and it is kept only when
     * no branch reassigns it. Available counts of -1 or 0 mean unknown and give INFO with no
     * remark. A core count of -2 means the cores are judged on threads alone. On a VM, only a
     * shortage of both cores and threads is a failure. On physical hardware, a shortage of either
     * one is a failure.
     */
    public void buildProcessorInfo(boolean isVM, long availableCores, long requiredCores, long availableThreads, long requiredThreads, RemarkStatus remarkStatus, StatusConstants processorStatus) {
        String remarks = "";
        if (availableCores == -1 || availableThreads == -1 || availableCores == 0 || availableThreads == 0) {
            remarkStatus.setRemarksStatus(StatusConstants.INFO_STATUS.getStatusCode());
            return;
        } else if (availableCores == -2) {
            if (isVM && availableThreads < requiredThreads) {
                processorStatus = StatusConstants.INFO_STATUS;
                remarks = I18N.getMsg("dc.rest.api.server.system_requirement.sql_remarks_Processor",new Object[]{availableThreads});
            } else if (availableThreads < requiredThreads) {
                processorStatus = StatusConstants.FAILURE_STATUS;
                remarks = I18N.getMsg("dc.rest.api.server.system_requirement.sql_remarks_Processor",new Object[]{availableThreads});
            } else {
                // When there are enough threads this branch still gives INFO, never SUCCESS,
                // because the cores could not be counted.
                processorStatus = StatusConstants.INFO_STATUS;
            }
            if (isVM) {
                remarks += I18N.getMsg("dc.rest.api.server.system_requirement.remarks_VM",new Object[0]);
            }
            remarkStatus.setRemarksStatus(processorStatus.getStatusCode());
            remarkStatus.setRemarks(remarks);
            return;
        } else if (isVM) {
            remarks = "";
            // Example VM: 2 of 4 cores and 4 of 8 threads gives FAILURE; 8 of 4 cores with 4 of 8
            // threads gives INFO with the thread remark.
            if (availableCores < requiredCores && availableThreads < requiredThreads) {
                processorStatus = StatusConstants.FAILURE_STATUS;
                remarks = I18N.getMsg("dc.rest.api.server.system_requirement.remarks_Processor",new Object[]{availableCores,availableThreads});
            } else if (availableThreads < requiredThreads) {
                processorStatus = StatusConstants.INFO_STATUS;
                remarks += I18N.getMsg("dc.rest.api.server.system_requirement.sql_remarks_Processor",new Object[]{availableThreads});
            }
            remarks += I18N.getMsg("dc.rest.api.server.system_requirement.remarks_VM",new Object[0]);
            remarkStatus.setRemarks(remarks);
        } else {
            // Example physical: 4 of 8 cores with 16 of 8 threads still fails, because either
            // shortage is enough.
            if (availableCores < requiredCores || availableThreads < requiredThreads) {
                processorStatus = StatusConstants.FAILURE_STATUS;
                remarks = I18N.getMsg("dc.rest.api.server.system_requirement.remarks_Processor",new Object[]{availableCores,availableThreads});
                remarkStatus.setRemarks(remarks);
            }
        }
        // Only the VM and physical branches reach here; the sentinel and -2 branches set their
        // status and return early.
        remarkStatus.setRemarksStatus(processorStatus.getStatusCode());

    }

    public RemarkStatus getServerRAMInfo() {
        RemarkStatus remarkStatus = new RemarkStatus();
        try {
            SystemRequirementsConstants type = SystemRequirementsConstants.RAM;
            String details = systemRequirementsReader.getRawInfoFromJson(SystemRequirementsConstants.DESKTOP_CENTRAL_SERVER.getValue(), type);
            remarkStatus.setType(type.getValue());
            remarkStatus.setDetails(details);

            StatusConstants ramStatus = StatusConstants.SUCCESS_STATUS;
            SystemRequirementsConstants serverRam = SystemRequirementsConstants.SERVER_RAM;

            String availRAMString = availableProps.getProperty(serverRam.getValue());
            String ramStr = requirementProps.getProperty(serverRam.getValue());

            long availableRAM = Long.parseLong(availRAMString);
            long requiredRAM = Long.parseLong(ramStr);

            buildRamInfo(remarkStatus, ramStatus, availableRAM, requiredRAM);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception in getServerRAMInfo", e);
        }
        return remarkStatus;
    }

    /**
     * The measured value is rounded by ServerRequirementsHelper before both the sentinel test and
     * the comparison, so requiredRAM must be in the same unit as the rounded value. The remark
     * shows the rounded figure converted to GB or MB. The ramStatus parameter is the starting
     * status and is only overwritten on a shortfall.
     */
    private void buildRamInfo(RemarkStatus ramInfo, StatusConstants ramStatus, long availableRAM, long requiredRAM) {
        availableRAM = ServerRequirementsHelper.getRoundedValue(availableRAM);
        if (availableRAM == -1 || availableRAM == 0) {
            ramInfo.setRemarksStatus(StatusConstants.INFO_STATUS.getStatusCode());
            return;
        }
        if (availableRAM < requiredRAM) {
            ramStatus = StatusConstants.FAILURE_STATUS;
            String availRAMStr = SYMClientUtil.convertBytesToGBorMB(availableRAM);
            String remarks = I18N.getMsg("dc.rest.api.server.system_requirement.remarks_RAM",new Object[]{availRAMStr});
            ramInfo.setRemarks(remarks);
        }
        ramInfo.setRemarksStatus(ramStatus.getStatusCode());
    }

    /**
     * The main-server disk check does not use the stored free-space figure. It measures the free
     * space of the partition holding server.home and how much the installation already uses. It
     * then asks whether the free space covers the rest of the requirement. Errors while measuring
     * are caught by the inner handler and leave the status unset.
     */
    public RemarkStatus getServerHardDiskInfo() {
        RemarkStatus remarkStatus = new RemarkStatus();
        try {
            SystemRequirementsConstants type = SystemRequirementsConstants.HARD_DISK;
            String details = systemRequirementsReader.getRawInfoFromJson(SystemRequirementsConstants.DESKTOP_CENTRAL_SERVER.getValue(), type);
            remarkStatus.setType(type.getValue());
            remarkStatus.setDetails(details);

            StatusConstants diskStatus = StatusConstants.SUCCESS_STATUS;
            SystemRequirementsConstants serverDiskSpace = SystemRequirementsConstants.SERVER_DISK_SPACE;
            String availableDiskStr = availableProps.getProperty(serverDiskSpace.getValue());
            String diskStr = requirementProps.getProperty(serverDiskSpace.getValue());

            // parsed only to validate the stored value
            Long.parseLong(availableDiskStr);
            long requiredDisk = Long.parseLong(diskStr);

            String serverHome = "";
            try {
                // If server.home is not set, new File(null) throws NullPointerException; the inner
                // catch logs it at SEVERE level.
                serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
                File serverFile = new File(serverHome);
                long freeSpace = serverFile.getFreeSpace();
                long serverUsedSpace = sizeOfDirectory(serverFile);
                LOGGER.log(Level.INFO, "Server Used Space : {0}", new Object[]{serverUsedSpace});

                // Space the install already takes counts toward the requirement. Example: 100 GB
                // required and 30 GB used needs only 70 GB free. If sizeOfDirectory returned -1,
                // this becomes requiredDisk + 1.
                long requiredRemain = requiredDisk - serverUsedSpace;

                if (freeSpace < requiredRemain) {
                    diskStatus = StatusConstants.FAILURE_STATUS;
                    String freeSpaceStr = SYMClientUtil.convertBytesToGBorMB(freeSpace);
                    String remarks = I18N.getMsg("dc.rest.api.server.system_requirement.remarks_hardDisk2",new Object[]{freeSpaceStr});
                    remarkStatus.setRemarks(remarks);
                }
                remarkStatus.setRemarksStatus(diskStatus.getStatusCode());
            }catch (Exception e){
                LOGGER.log(Level.SEVERE, "Exception in getting hardDisk props :", e);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception in getServerHardDiskInfo", e);
        }
        return remarkStatus;
    }

    /**
     * RAM is checked first because a RAM failure below 70% of the requirement returns CRITICAL at
     * once, whatever the other two results are. Parsing errors here are not caught and reach the
     * caller. The comparison uses the raw stored RAM value, not the rounded one used by
     * buildRamInfo.
     */
    public HardwareStatus getServerStatusCode(int ramStatus, int processorStatus, int hardDiskStatus) {
        int failedCount = 0;
        if (StatusConstants.valueOfCode(ramStatus) == StatusConstants.FAILURE_STATUS) {
            failedCount++;
            String availRAMStr = availableProps.getProperty(SystemRequirementsConstants.SERVER_RAM.getValue());
            String RAMStr = requirementProps.getProperty(SystemRequirementsConstants.SERVER_RAM.getValue());

            long availableRAM = Long.parseLong(availRAMStr);
            long requiredRAM = Long.parseLong(RAMStr);
            // The long is widened to double for the comparison. Example: with 8192 required, 0.7 ×
            // 8192 = 5734.4, so 5000 available is CRITICAL and 6000 only counts as one failure.
            if(availableRAM < 0.7 * requiredRAM) {
                LOGGER.log(Level.INFO, "ram is less than 70% of requirement properties");
                return HardwareStatus.CRITICAL;
            }
        }
        if (StatusConstants.valueOfCode(processorStatus) == StatusConstants.FAILURE_STATUS) {
            LOGGER.log(Level.INFO, "process requirement is failed");
            failedCount++;
        }
        if (StatusConstants.valueOfCode(hardDiskStatus) == StatusConstants.FAILURE_STATUS) {
            LOGGER.log(Level.INFO, "disk requirement is failed ");
            failedCount++;
        }
        // Two or three failed checks give CRITICAL, exactly one gives NEED_ATTENTION, and none
        // gives SUFFICIENT.
        if (failedCount >= 2) {
            return HardwareStatus.CRITICAL;
        }
        if (failedCount == 1) {
            return HardwareStatus.NEED_ATTENTION;
        }
        return HardwareStatus.SUFFICIENT;
    }

    /**
     * Follows the same path as getServerProcessorInfo but reads the SQL_SERVER_* keys and the
     * SQL_SERVER details section. It also logs the resulting RemarkStatus.
     */
    public RemarkStatus getSQLServerProcessorInfo() {
        RemarkStatus remarkStatus = new RemarkStatus();
        try {

            SystemRequirementsConstants type = SystemRequirementsConstants.PROCESSOR_INFO;
            String details = systemRequirementsReader.getRawInfoFromJson(SystemRequirementsConstants.SQL_SERVER.getValue(), type);
            remarkStatus.setType(type.getValue());
            remarkStatus.setDetails(details);

            StatusConstants processorStatus = StatusConstants.SUCCESS_STATUS;
            String availSQLCore = availableProps.getProperty(SystemRequirementsConstants.SQL_SERVER_CORE_COUNT.getValue());
            String sqlCore = requirementProps.getProperty(SystemRequirementsConstants.SQL_SERVER_CORE_COUNT.getValue());
            String availSQLThread = availableProps.getProperty(SystemRequirementsConstants.SQL_SERVER_THREAD_COUNT.getValue());
            String sqlThread = requirementProps.getProperty(SystemRequirementsConstants.SQL_SERVER_THREAD_COUNT.getValue());
            String isSqlServerVMStr = availableProps.getProperty(SystemRequirementsConstants.SQL_SERVER_IS_VM.getValue());

            long availableCores = Long.parseLong(availSQLCore);
            long requiredCores = Long.parseLong(sqlCore);
            long availableThreads = Long.parseLong(availSQLThread);
            long requiredThreads = Long.parseLong(sqlThread);

            boolean isSqlServerVM = Boolean.parseBoolean(isSqlServerVMStr);

            buildProcessorInfo(isSqlServerVM,availableCores,requiredCores,availableThreads,requiredThreads,remarkStatus,processorStatus);
            LOGGER.log(Level.INFO, "Processor Info == {0}", remarkStatus);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getSQLServerProcessorInfo ", e);
        }
        return remarkStatus;
    }

    /**
     * Same flow as getServerRAMInfo, but with the SQL server RAM keys; rounding and the -1/0
     * handling come from buildRamInfo.
     */
    public RemarkStatus getSQLServerRAMInfo() {
        RemarkStatus ramInfo = new RemarkStatus();
        try {
            SystemRequirementsConstants type = SystemRequirementsConstants.RAM;
            String details = systemRequirementsReader.getRawInfoFromJson(SystemRequirementsConstants.SQL_SERVER.getValue(), type);
            ramInfo.setType(type.getValue());
            ramInfo.setDetails(details);

            StatusConstants ramStatus = StatusConstants.SUCCESS_STATUS;
            String availRAMString = availableProps.getProperty(SystemRequirementsConstants.SQL_SERVER_RAM.getValue());
            String ramStr = requirementProps.getProperty(SystemRequirementsConstants.SQL_SERVER_RAM.getValue());
            long availableRAM = Long.parseLong(availRAMString);
            long requiredRAM = Long.parseLong(ramStr);

            buildRamInfo(ramInfo, ramStatus, availableRAM, requiredRAM);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getSQLServerRAMInfo ", e);
        }

        return ramInfo;
    }

    /**
     * Unlike the main-server disk check, this one trusts the stored available disk figure. It
     * rounds that figure and compares it directly with the requirement. A value of -1 skips the
     * check and leaves the status unset rather than INFO. The remark shows both the available and
     * the required sizes.
     */
    public RemarkStatus getSQLServerHardDiskInfo() {
        RemarkStatus hardDiskInfo = new RemarkStatus();
        try {

            SystemRequirementsConstants type = SystemRequirementsConstants.HARD_DISK;
            String details = systemRequirementsReader.getRawInfoFromJson(SystemRequirementsConstants.SQL_SERVER.getValue(), type);
            hardDiskInfo.setType(type.getValue());
            hardDiskInfo.setDetails(details);

            StatusConstants diskStatus = StatusConstants.SUCCESS_STATUS;
            String availDiskStr = availableProps.getProperty(SystemRequirementsConstants.SQL_SERVER_DISK.getValue());
            String diskStr = requirementProps.getProperty(SystemRequirementsConstants.SQL_SERVER_DISK.getValue());

            long availableDisk = Long.parseLong(availDiskStr);
            long requiredDisk = Long.parseLong(diskStr);

            // Only -1 is treated as unknown here; a stored 0 is rounded and compared, so it
            // normally ends as a FAILURE.
            if (availableDisk != -1) {
                availableDisk = ServerRequirementsHelper.getRoundedValue(availableDisk);
                if (availableDisk < requiredDisk) {
                    diskStatus = StatusConstants.FAILURE_STATUS;
                    String availHDStr = SYMClientUtil.convertBytesToGBorMB(availableDisk);
                    String reqHDStr = SYMClientUtil.convertBytesToGBorMB(requiredDisk);
                    String remarks = I18N.getMsg("dc.rest.api.server.system_requirement.remarks_hardDisk1",new Object[]{availHDStr,reqHDStr});
                    hardDiskInfo.setRemarks(remarks);
                }
                hardDiskInfo.setRemarksStatus(diskStatus.getStatusCode());
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getSQLServerHardDiskInfo ", e);
        }
        return hardDiskInfo;
    }

    /**
     * Only reports the edition details, with no status and no remark. There is no try block, so an
     * exception from the reader reaches the caller.
     */
    public RemarkStatus getSQLServerEditionInfo() {
        RemarkStatus editionInfo = new RemarkStatus();
        SystemRequirementsConstants type = SystemRequirementsConstants.SQL_SERVER_EDITION;
        String details = systemRequirementsReader.getRawInfoFromJson(SystemRequirementsConstants.SQL_SERVER.getValue(), SystemRequirementsConstants.SQL_SERVER_EDITION);
        editionInfo.setType(type.getValue());
        editionInfo.setDetails(details);

        return editionInfo;
    }

    /**
     * Merges into the in-memory static props first, so memory is updated even when the file cannot
     * be written. The file is then read, overlaid with every key in availableProps (not only the
     * new ones) and rewritten in full. Every exception, including failure to create the file, is
     * logged and not rethrown.
     */
    public void updateProperty(Properties properties) {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            availableProps.putAll(properties);
            File sysInfoFile = new File(SYS_INFO_FILE_PATH);
            // createNewFile throws IOException when the conf directory does not exist; that is
            // caught below and the file is left unchanged.
            if(!sysInfoFile.exists()) {
                sysInfoFile.createNewFile();
            }
            // A read-only file is skipped silently, with no log entry.
            if(!sysInfoFile.canWrite()) {
                return;
            }
            // The file is loaded and its input stream closed before a FileOutputStream is opened
            // on the same path, because opening the output stream truncates the file.
            fis = new FileInputStream(SYS_INFO_FILE_PATH);
            Properties existingProps = new Properties();
            existingProps.load(fis);
            fis.close();
            // Keys present only in the file survive; keys also held in memory are overwritten by
            // the in-memory values.
            existingProps.putAll(availableProps);
            fos = new FileOutputStream(SYS_INFO_FILE_PATH);
            // Passing null as the comment still makes Properties.store write its timestamp header
            // line.
            existingProps.store(fos, null);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while updateProperty:", e);
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if(fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Exception while updateProperty:", e);
            }
        }
    }

    /**
     * The result always holds SERVER_MIGRATION as "true" or "false".
     * LAST_SERVER_MIGRATION_UPDATED_TIME is added only when a recalculation is due, and its value
     * is the new migration time for the caller to store. Example: migration time 2000 and stored
     * time 1500 gives true plus the key with value 2000.
     */
    public Map<SystemRequirementsConstants, String> checkForServerMigration() {
        Map<SystemRequirementsConstants, String> resultMap = new HashMap<>();
        boolean isCalculationNeeded = false;
        try {
            boolean isServerMigrated = Boolean.parseBoolean(SyMUtil.getServerParameter("isMigratedSetup"));
            if (!isServerMigrated) {
                resultMap.put(SystemRequirementsConstants.SERVER_MIGRATION, String.valueOf(false));
                return resultMap;
            }
            String lastServerMigrationTime = SyMUtil.getServerParameter("servermigration_time");
            String lastServerMigrationUpdatedTime = availableProps.getProperty(SystemRequirementsConstants.LAST_SERVER_MIGRATION_UPDATED_TIME.getValue());

            LOGGER.log(Level.INFO, "last_server_migration_time : {0} | last server migration updated time: {1}", new Object[]{lastServerMigrationTime, lastServerMigrationUpdatedTime});

            if (lastServerMigrationTime == null) {
                resultMap.put(SystemRequirementsConstants.SERVER_MIGRATION, String.valueOf(false));
                return resultMap;
            }
            // The literal text "null" counts as never handled, the same as a missing key.
            if (lastServerMigrationUpdatedTime == null || lastServerMigrationUpdatedTime.equals("null")) {
                isCalculationNeeded = true;
            } else {
                // A non-numeric timestamp throws here and is caught; the flag stays false and the
                // final put still records it.
                isCalculationNeeded = Long.parseLong(lastServerMigrationTime) > Long.parseLong(lastServerMigrationUpdatedTime);
            }
            if (isCalculationNeeded) {
                resultMap.put(SystemRequirementsConstants.LAST_SERVER_MIGRATION_UPDATED_TIME, lastServerMigrationTime);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checkForServerMigration ", e);
        }
        // Runs after the try block, so even on an exception the map holds SERVER_MIGRATION, then
        // false unless the flag was already set.
        resultMap.put(SystemRequirementsConstants.SERVER_MIGRATION, String.valueOf(isCalculationNeeded));
        return resultMap;
    }

    /**
     * Same pattern as checkForServerMigration, except there is no migrated-setup flag: a missing
     * or "0" migration time means no DB migration. DB_SERVER_CHANGE is always present, and
     * LAST_DB_MIGRATION_UPDATED_TIME is added only when the change is new.
     */
    public Map<SystemRequirementsConstants, String> checkForDBMigration() {
        Map<SystemRequirementsConstants, String> resultMap = new HashMap<>();
        boolean isDBServerChanged = false;
        try {
            String lastDbMigrationTime = SyMUtil.getServerParameter("last_db_migration_time");
            String lastDbMigrationUpdatedTime = availableProps.getProperty(SystemRequirementsConstants.LAST_DB_MIGRATION_UPDATED_TIME.getValue());
            if (lastDbMigrationTime != null && !lastDbMigrationTime.equalsIgnoreCase("0")) {
                if (lastDbMigrationUpdatedTime == null || lastDbMigrationUpdatedTime.equals("null")) {
                    isDBServerChanged = true;
                } else {
                    isDBServerChanged = Long.parseLong(lastDbMigrationTime) > Long.parseLong(lastDbMigrationUpdatedTime);
                }
            }
            LOGGER.log(Level.INFO, "last_db_migration_time : {0} | last db migration updated time: {1}", new Object[]{lastDbMigrationTime, lastDbMigrationUpdatedTime});
            if (isDBServerChanged) {
                resultMap.put(SystemRequirementsConstants.LAST_DB_MIGRATION_UPDATED_TIME, lastDbMigrationTime);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checkForDBMigration ", e);
        }
        resultMap.put(SystemRequirementsConstants.DB_SERVER_CHANGE, isDBServerChanged + "");
        return resultMap;
    }

    /**
     * Returns the shared live object, so changes a caller makes are seen by every instance and are
     * written out by the next updateProperty.
     */
    public static Properties getAvailableProps() {
        return availableProps;
    }

    public Properties getRequirementProps() {
        return requirementProps;
    }

    /**
     * Returns -1 when the walk fails, including an unreadable entry met during the stream, so
     * callers must treat a negative value as unknown.
     */
    public static long sizeOfDirectory(File directory) {
        long dirSize = -1L;
        try {
            Path directoryPath = Paths.get(directory.getAbsolutePath());
            dirSize = getDirectorySize(directoryPath);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred in calculating directory size: ", e);
        }
        return dirSize;
    }

    /**
     * Sums the lengths of regular files only; directories add nothing. The try-with-resources
     * closes the stream, which releases the directory handles that Files.walk holds open.
     */
    public static long getDirectorySize(Path directory) throws IOException {
        try (Stream<Path> paths = Files.walk(directory)) {
            return paths
                .filter(p -> p.toFile().isFile())
                .mapToLong(p -> p.toFile().length())
                .sum();
        }
    }

    /**
     * Joins the lines with "\n" and adds no trailing newline; empty input gives "". Whatever line
     * terminators the source used, the result always uses "\n".
     */
    public static String getStrFromBuffer(BufferedReader bufferedReader) throws IOException {
        boolean firstLine = true;
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            if (firstLine) {
                firstLine = false;
                stringBuilder.append(line);
            } else {
                stringBuilder.append("\n");
                stringBuilder.append(line);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Runs a PowerShell pipeline in the given directory that sums the lengths of all files below
     * it. Returns a map holding the standard output text, the error text and the exit code under
     * "process.*" keys. The output is text, so callers must parse the sum themselves.
     */
    private static Map<String, Object> getDirSizeUsingProcessBuilder(File directory) throws IOException, InterruptedException {
        ProcessBuilder processBuilder = new ProcessBuilder();
        processBuilder.command("powershell.exe", "/c", "(Get-ChildItem -Recurse | Measure-Object -Sum Length).Sum");
        processBuilder.directory(directory);

        Map<String, Object> result = new HashMap<>();
        Process process = processBuilder.start();

        BufferedReader consoleOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));
        BufferedReader errorOutput = new BufferedReader(new InputStreamReader(process.getErrorStream()));

        result.put("process.output", getStrFromBuffer(consoleOutput));
        result.put("process.error", getStrFromBuffer(errorOutput));
        // waitFor runs only after both streams have been read to the end, so the exit code is
        // collected once the process has finished writing.
        result.put("process.exitCode", process.waitFor());
        return result;
    }
}
