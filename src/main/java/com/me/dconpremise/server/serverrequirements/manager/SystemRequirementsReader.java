/*
 * Loads the minimum requirements from a JSON file under the server home, where the top-level keys
 * are computer-count tiers plus a Distribution Server entry. The result is turned into Properties
 * that use the same keys as the SystemConfigurations output. getInstance creates the single reader
 * lazily, and its constructor parses the file into a static JSONObject and records the numeric
 * tier thresholds in a sorted map. setComputerCount must run before calcRequiredBasedOnCompCount
 * or getRawInfoFromJson, because it picks the tier and caches that tier's DetailedInfo and RawInfo
 * objects; until then both lookups return null.
 */
package com.me.dconpremise.server.serverrequirements.manager;

import com.me.dconpremise.server.serverrequirements.constants.SystemRequirementsConstants;
import com.me.dconpremise.server.serverrequirements.utils.ServerRequirementsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.NavigableMap;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * Reads the minimum system requirements for each module from a json configuration file.
 */
public class SystemRequirementsReader {

    private static Logger logger = Logger.getLogger("SysStatusLogger");
    private static SystemRequirementsReader systemRequirementsReader;
    private static JSONObject systemRequirements;
    private int computerCount;
    private JSONObject detailedJson = null;
    private JSONObject rawJson = null;
    /**
     * The value starts at 250, is raised to the largest tier key found, and serves as the fallback
     * lookup when a count exceeds every tier.
     */
    private static int maxComputerCount = 250;
    /**
     * The map goes from the numeric threshold to the original key string, so ceiling lookups
     * compare numbers and not text, where "1000" would sort before "250".
     */
    private static final NavigableMap<Integer, String> KEYS_MAP = new TreeMap<>();

    /**
     * The value is read once when the class loads, so a later change to the server.home property
     * is not seen.
     */
    private static final String SERVER_HOME = System.getProperty("server.home");
    private static final String SYSTEM_REQ_FILE_PATH = File.separator+"conf" + File.separator + "SystemRequirements.json";

    public static SystemRequirementsReader getInstance() throws Exception{
        // If the constructor throws, the field stays null and the next call tries to load the file
        // again.
        if (systemRequirementsReader==null){
            systemRequirementsReader = new SystemRequirementsReader();
        }
        return systemRequirementsReader;
    }

    /**
     * Parses the file into the static systemRequirements and indexes its keys. Every top-level key
     * other than Distribution Server must parse as an integer, or NumberFormatException
     * propagates. An IOException is logged and rethrown.
     */
    public SystemRequirementsReader() throws Exception{
        File systemReqJsonFile = new File(SERVER_HOME + SYSTEM_REQ_FILE_PATH);
        if(!systemReqJsonFile.exists()){
            logger.log(Level.SEVERE,"System Requirements file is not found");
            throw new Exception("System Requirements File not found");
        }
        try (InputStream is = new FileInputStream(systemReqJsonFile)){
            JSONTokener tokener = new JSONTokener(is);
            systemRequirements = new JSONObject(tokener);
            logger.log(Level.INFO, "System request json file : {0}", systemRequirements);
            for(String key : systemRequirements.keySet()){
                // The Distribution Server entry is skipped, ignoring case, because it is not a
                // count tier and would fail Integer.parseInt.
                if(!key.equalsIgnoreCase("Distribution Server")) {
                    int keyInt = Integer.parseInt(key);
                    // Putting by key means a second reader built from the same file overwrites the
                    // existing entries instead of adding duplicates.
                    KEYS_MAP.put(keyInt, key);
                    maxComputerCount = Math.max(keyInt, maxComputerCount);
                }
            }
            logger.log(Level.INFO, "computers count map: {0} and current maximum computer count: {1}", new Object[]{KEYS_MAP, maxComputerCount});
        }catch (IOException e){
            logger.log(Level.INFO , "Exception raised in system requirement json reader:", e);
            throw e;
        }
    }

    public void setComputerCount(int computerCount){
        this.computerCount = computerCount;
        logger.log(Level.INFO, "setting computer count: {0} in JsonReader file",computerCount);
        String countKey = getKeyBasedOnComputerCount(computerCount);
        logger.log(Level.INFO, "count key : {0}", countKey);
        // org.json's get throws JSONException for a missing key, so a tier without DetailedInfo or
        // RawInfo aborts this method partway through.
        JSONObject countJson = (JSONObject) systemRequirements.get(countKey);
        logger.log(Level.INFO, "count_json : {0}", countJson);
        String detailedJsonValue = SystemRequirementsConstants.DETAILED_INFO.getValue();
        detailedJson = (JSONObject) countJson.get(detailedJsonValue);
        logger.log(Level.INFO,"detailed json: {0}" , detailedJson);
        rawJson = (JSONObject) countJson.get(SystemRequirementsConstants.RAW_INFO.getValue());
        logger.log(Level.INFO, "raw json: {0}", rawJson);
    }

    /**
     * With tiers 250, 1000 and 5000, a count of 600 maps to "1000", a count of exactly 1000 maps
     * to "1000", and a count of 8000 has no ceiling, so the lookup falls back to maxComputerCount
     * and returns "5000", the largest tier.
     */
    private String getKeyBasedOnComputerCount(int computerCount){
        if(KEYS_MAP.ceilingEntry(computerCount) != null){
            return KEYS_MAP.ceilingEntry(computerCount).getValue();
        }else{
            return KEYS_MAP.ceilingEntry(maxComputerCount).getValue();
        }
    }

    /*
     * returns the minimum requirements of server (including sql server) based on the computer count value given
     */
    public Properties calcRequiredBasedOnCompCount(){

        // Each entry is added only when its lookup is not null, so a missing module or an unset
        // tier leaves that key absent and does not store a null value.
        Properties requirementProps = new Properties();

        String cores = getDetailedInfoFromJson(SystemRequirementsConstants.DESKTOP_CENTRAL_SERVER,SystemRequirementsConstants.PROCESSOR_CORE);
        if(cores!= null){
            requirementProps.put(SystemRequirementsConstants.SERVER_CORE_COUNT.getValue(),cores);
        }

        String threads = getDetailedInfoFromJson(SystemRequirementsConstants.DESKTOP_CENTRAL_SERVER,SystemRequirementsConstants.PROCESSOR_THREAD);
        if(threads!= null){
            requirementProps.put(SystemRequirementsConstants.SERVER_THREAD_COUNT.getValue(),threads);
        }

        String ram = getDetailedInfoFromJson(SystemRequirementsConstants.DESKTOP_CENTRAL_SERVER,SystemRequirementsConstants.RAM);
        if(ram!= null){
            requirementProps.put(SystemRequirementsConstants.SERVER_RAM.getValue(),ram);
        }

        String diskSpace = getDetailedInfoFromJson(SystemRequirementsConstants.DESKTOP_CENTRAL_SERVER,SystemRequirementsConstants.HARD_DISK);
        if(diskSpace!= null){
            requirementProps.put(SystemRequirementsConstants.SERVER_DISK_SPACE.getValue(),diskSpace);
        }

        String sqlServerCores = getDetailedInfoFromJson(SystemRequirementsConstants.SQL_SERVER,SystemRequirementsConstants.PROCESSOR_CORE);
        if(sqlServerCores!= null){
            requirementProps.put(SystemRequirementsConstants.SQL_SERVER_CORE_COUNT.getValue(),sqlServerCores);
        }

        String sqlServerThreads = getDetailedInfoFromJson(SystemRequirementsConstants.SQL_SERVER,SystemRequirementsConstants.PROCESSOR_THREAD);
        if(sqlServerThreads!= null){
            requirementProps.put(SystemRequirementsConstants.SQL_SERVER_THREAD_COUNT.getValue(),sqlServerThreads);
        }

        String sqlServerRAM = getDetailedInfoFromJson(SystemRequirementsConstants.SQL_SERVER,SystemRequirementsConstants.RAM);
        if(sqlServerRAM!= null){
            requirementProps.put(SystemRequirementsConstants.SQL_SERVER_RAM.getValue(),sqlServerRAM);
        }

        String sqlServerDiskSpace = getDetailedInfoFromJson(SystemRequirementsConstants.SQL_SERVER,SystemRequirementsConstants.HARD_DISK);
        if(sqlServerDiskSpace!= null){
            requirementProps.put(SystemRequirementsConstants.SQL_SERVER_DISK.getValue(),sqlServerDiskSpace);
        }

        String sqlServerEdition = getDetailedInfoFromJson(SystemRequirementsConstants.SQL_SERVER,SystemRequirementsConstants.SQL_SERVER_EDITION);
        if(sqlServerEdition!= null){
            requirementProps.put(SystemRequirementsConstants.SQL_SERVER_EDITION.getValue(),sqlServerEdition);
        }
        return requirementProps;
    }

    /*
     * returns the parameter values from detailed json file
     */
    private String getDetailedInfoFromJson(SystemRequirementsConstants module, SystemRequirementsConstants parameter) {
        String answer = null;
        if(detailedJson == null){
            logger.log(Level.INFO, "detailed json is null ");
            return null;
        }
        JSONObject moduleJson = (JSONObject) detailedJson.get(module.getValue());
        if(null == moduleJson){
            logger.log(Level.INFO,"module: {0} json is null", module);
            return null;
        }
        JSONObject currentModuleDetails = null;
        // Core and thread counts sit inside the module's Processor object, while the edition is
        // read straight off the module object, which leaves currentModuleDetails null; RAM and
        // disk each have their own object named by the parameter value.
        if(SystemRequirementsConstants.PROCESSOR_CORE == parameter || SystemRequirementsConstants.PROCESSOR_THREAD == parameter)
            currentModuleDetails = moduleJson.getJSONObject(SystemRequirementsConstants.PROCESSOR_INFO.getValue());
        else if(SystemRequirementsConstants.SQL_SERVER_EDITION == parameter) {
            logger.log(Level.INFO,"Edition parameter");
        }
        else
            currentModuleDetails = moduleJson.getJSONObject(parameter.getValue());

        if (parameter == SystemRequirementsConstants.PROCESSOR_CORE || parameter == SystemRequirementsConstants.PROCESSOR_THREAD)
            answer = Integer.parseInt((String) currentModuleDetails.get(parameter.getValue()))+"";
        else if (parameter == SystemRequirementsConstants.SQL_SERVER_EDITION)
            answer= moduleJson.get(parameter.getValue())+"";
        else if (parameter == SystemRequirementsConstants.RAM || parameter == SystemRequirementsConstants.HARD_DISK) {
            // The value and unit are concatenated, for example "8" and "GB" become "8GB", then
            // converted by ServerRequirementsHelper and stored as a decimal string so they line up
            // with the long readings from SystemConfigurations.
            String unit = (String) currentModuleDetails.get("unit");
            String value = (String) currentModuleDetails.get("value");
            answer = ServerRequirementsHelper.convertReadableSizeToBytes(value + unit)+"";
        }else{
            logger.log(Level.SEVERE,"parameter: {0} not found", parameter.getValue());
            return null;
        }
        return answer;
    }

    /**
     * The module is passed as a raw key string, not a constant, and the value must be a JSON
     * string or the cast throws ClassCastException.
     */
    public String getRawInfoFromJson(String module, SystemRequirementsConstants parameter){
        if(rawJson==null){
            logger.log(Level.INFO,"raw json is null");
            return null;
        }
        JSONObject moduleJson = (JSONObject) rawJson.get(module);
        if(moduleJson == null){
            logger.log(Level.SEVERE,"Exception raised in taking sql server configuration for module: {0}",module);
            return null;
        }
        String result = (String)moduleJson.get(parameter.getValue());
        return result;
    }
}
