/*
 * Sends device commands to Android resources by splitting the given resource IDs by management
 * type and routing each command name to the matching group. The constructor sorts the IDs into an
 * ME-agent list and a Google-agent list. Each added command is then checked against three name
 * lists, which decide which groups receive it and under which repository type. Every resource that
 * received a command is recorded in one shared set, which getResourceList returns.
 */
package com.adventnet.sym.server.mdm.command;

import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AndroidCommandRepository extends DeviceCommandRepository{
    public Logger logger = Logger.getLogger("MDMLogger");
    
    private List<Long> resourceList = new ArrayList<>();
    private List<Long> meAgentResourceList = new ArrayList<>();
    private List<Long> googleAgentResourceList = new ArrayList<>();
    /**
     * Union of every resource targeted by any command added so far; a set, so a device hit by
     * several commands appears once.
     */
    private Set<Long> resultantList = new HashSet<>();
    /**
     * Replaced only by the two-argument constructor, so the single-list constructor leaves the
     * container-scan, restriction and certificate commands working on this freshly created
     * instance.
     */
    private DeviceDetails deviceDetails = new DeviceDetails();
    
    public static final List<String> ADP_ONLY_COMMANDS_LIST = Arrays.asList(new String[0]);
    public static final List<String> COMMON_COMMANDS_LIST = Arrays.asList(new String[0]);
    public static final List<String> MDM_IN_ADP_COMMANDS_LIST = Arrays.asList(new String[0]);
 
    public AndroidCommandRepository(DeviceDetails deviceDetails,  List<Long> resourceList){
        this.deviceDetails = deviceDetails;
        initializeLists(resourceList);
    }
    public AndroidCommandRepository(List<Long> resourceList) {
        initializeLists(resourceList);
    }

    private void initializeLists(List<Long> resourceList) {
        this.resourceList = resourceList;
        // Both lists come from the same lookup, so later routing only ever sees the IDs this
        // handler places under the two keys below.
        Map<Integer, List<Long>> resourceListMap = ManagedDeviceHandler.getInstance().getAndroidResourceListOnMgmtType(resourceList, null);
        // management type 10: ME agent devices, 9: Google agent devices
        this.meAgentResourceList = resourceListMap.get(10) != null ? resourceListMap.get(10) : new ArrayList<Long>();
        // Absent keys become empty lists, so the handlers' addAll calls and the validity check
        // never meet null.
        this.googleAgentResourceList = resourceListMap.get(9) != null ? resourceListMap.get(9) : new ArrayList<Long>();
    }
    
    private List<String> getADPOnlyApplicableCommands()
    {
        return ADP_ONLY_COMMANDS_LIST;
    }
    private List<String> getMDMInADPApplicableCommands()
    {
    	return MDM_IN_ADP_COMMANDS_LIST;
    }
    private List<String> getCommonAgentCommandsList()
    {
    	return COMMON_COMMANDS_LIST;
    }
    /**
     * Returns a new list copied from the set, so its order follows the HashSet and callers cannot
     * change the recorded set through it.
     */
    public List<Long> getResourceList() {
    	List<Long> resourceList = new ArrayList<>(resultantList);
		return resourceList;
	}
    public void addDeviceCommands(List<String> commands)
    {
        for(String command : commands){
            addDeviceCommand(command);
        }
    }

    public void addDeviceCommand(String command){
        addDeviceCommand(command, null);
    }
    /**
     * Names in the ADP-only list are dropped with nothing recorded. The common list is checked
     * before the MDM-in-ADP list, so a name in both is handled as common. A null repository type
     * falls back to 1 in the handlers that use it.
     */
    public void addDeviceCommand(String command, Integer commandRepositoryType){
        if(isADPOnlyApplicableCommand(command)) {
            return;
        }
        if(isCommonAgentCommand(command))
            handleCommonAgentCommand(command, commandRepositoryType);
        else if (isMDMInADPApplicableCommand(command))
        	handleMDMInADPApplicableCommand(command);
        else
            handleMDMCommand(command, commandRepositoryType);
    }

    private boolean isADPOnlyApplicableCommand(String command) {
        return getADPOnlyApplicableCommands().contains(command);
    }
    private boolean isCommonAgentCommand(String command){
        return getCommonAgentCommandsList().contains(command);
    }
    private boolean isMDMInADPApplicableCommand(String command) {
        return getMDMInADPApplicableCommands().contains(command);
    }
    private void handleCommonAgentCommand(String command, Integer commandRepositoryType){
        // Records the whole original resource list, including IDs that matched neither management
        // type, even though only the two typed lists are sent the command.
        resultantList.addAll(resourceList);
        int repoType = commandRepositoryType != null ? commandRepositoryType : 1;
        assignCommandToResourceList(command, meAgentResourceList, repoType);
        // The Google-agent group always uses repository type 6, ignoring any type the caller
        // passed.
        assignCommandToResourceList(command, googleAgentResourceList, 6);
    }
    private void handleMDMInADPApplicableCommand(String command) {
        // Only Google-agent devices are recorded and sent this command.
        resultantList.addAll(googleAgentResourceList);
        assignCommandToResourceList(command, googleAgentResourceList, 6);
    }
    private void handleMDMCommand(String command, Integer commandRepositoryType){
        // Default route: only ME-agent devices are recorded and sent the command, so Google-agent
        // devices never get it.
        resultantList.addAll(meAgentResourceList);
        int repoType = commandRepositoryType != null ? commandRepositoryType : 1;
        assignCommandToResourceList(command, meAgentResourceList, repoType);
    }
    
    protected boolean isValidResourceList(List resourceList) {
        if(resourceList == null || resourceList.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * Null or empty lists are skipped here, so a group with no devices creates no command. Most
     * cases pass the list and repository type on, but the agent-settings case drops the type, and
     * three cases use the stored device details instead of the list.
     */
    private void assignCommandToResourceList(String command, List resourceList, int repoType){
        if (isValidResourceList(resourceList)){
            switch(command){
                case "SyncPrivacySettings":
                    super.addSyncPrivacySettingsCommand(resourceList, repoType);
                    break;
                case "SyncDownloadSettings":
                    super.addSyncDownloadSettingsCommand(resourceList, repoType);
                    break;
                case "SecurityInfo":
                    super.addSecurityInfoCommand(resourceList, repoType);
                    break;
                case "SyncAnnouncement":
                    super.addAnnouncementSyncCommand(resourceList, repoType);
                    break;
                case "SyncDocuments":
                    super.addContentSyncCommand(resourceList, repoType);
                    break;
                case "TermsOfUse":
                    super.addTermsSyncCommand(resourceList, repoType);
                    break;
                case "BATTERY_CONFIGURATION":
                    super.addBatteryConfigurationCommand(resourceList, repoType);
                    break;
                case "LocationConfiguration":
                    super.addLocationConfigurationCommand(resourceList, repoType);
                    break;
                case "SyncAgentSettings":
                    super.addSyncAgentSettingsCommandForAndroid(resourceList);
                    break;
                case "AssetScanContainer":
                    super.addContainerScanCommand(deviceDetails);
                    break;
                case "Restrictions":
                    super.addRestrictionCommandToDevice(deviceDetails);
                    break;
                case "CertificateList":
                    super.addCertificateCommandToDevice(deviceDetails);
                    break;
                case "MigrateAppToContainer":
                case "UpdateUserInfo":
                    super.addSecurityCommand(resourceList, command, repoType);
                    break;
                default:
                    // Unlisted names go to the private three-argument overload, which builds a
                    // generic command rather than calling this method again.
                    addDeviceCommand(command, resourceList, repoType);
            }
        }
    }

    private void addDeviceCommand(String commandname, List resourceList, int commandMode) {
        if (resourceList ==null || resourceList.isEmpty()){
            return;
        }
        logger.log(Level.INFO, "addDeviceCommand(): resourceList: {0} for Command: {1}", new Object[]{resourceList, commandname});
        Long commandID=null;
        DeviceCommand deviceCommand = new DeviceCommand();
        deviceCommand.commandUUID = commandname;
        deviceCommand.commandType = commandname;
        // The UUID and type are both set to the command name, so the name alone identifies the
        // command.
        deviceCommand.commandStr = "--";
        try {
            // The command must be stored first to obtain the ID that the device assignment needs.
            commandID = addCommand(deviceCommand);
            super.assignCommandToDevices(commandID, resourceList, commandMode);
        }
        catch (Exception exception) {
            // Failures from either step are logged and not rethrown, so callers cannot tell that a
            // command was not assigned.
            logger.log(Level.SEVERE,"Exception in addDeviceCommand  {0}", exception);
        }
    }
    
    
}
