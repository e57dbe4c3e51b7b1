/*
 * Hands out agent installers by reading a whole file from the installation's agent folder into
 * memory on each call. The validation step only resolves the branch office to its name. The
 * package getters pick a file from the platform flags alone.
 */
package com.me.dconpremise.server.som;

import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.dc.som.factory.AgentSettingsService;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The agent packages are the files of the server's agent folder: AgentLauncher.exe, Agent.exe and
 * the macOS and Linux zips named in AgentConstants.
 */
public class AgentSettingsServiceImpl implements AgentSettingsService {
    private static Logger logger = Logger.getLogger("AgentServerAuthLogger");

    /** The branch office's name, which names its download; throws for an unknown branch office. */
    public String validateDownloadAgent(Long branchOfficeId, Long customerID, boolean isMac, boolean isLinux, boolean isDSAgent, String domainName, String processor) throws Exception {
        String branchName = BranchOfficeUtil.getBranchNameFromBranchId(branchOfficeId);
        // A branch office that the lookup doesn't know ends the download here with an exception,
        // instead of returning a null name.
        if (branchName == null) {
            throw new Exception("Unknown branch office " + branchOfficeId);
        }
        logger.log(Level.INFO, "Agent download validated for branch office {0} of customer {1}", new Object[]{branchOfficeId, customerID});
        return branchName;
    }

    public byte[] getAgentInstallerExe(Long customerID) throws Exception {
        return readAgentFile("AgentLauncher.exe");
    }

    public byte[] getAgentExe(Long branchOfficeId, Long customerID, boolean isMac, boolean isLinux, boolean isAgentExe, boolean isDSAgent, String domainName, String processor) throws Exception {
        return readAgentFile("Agent.exe");
    }

    public byte[] getAgentZip(Long branchOfficeId, Long customerID, boolean isMac, boolean isLinux, String domainName, String processor, boolean isDSAgent) throws Exception {
        // The macOS flag wins: when it is set, isLinux is not read, and when it is not set, a
        // Linux zip is returned whatever isLinux says.
        if (isMac) {
            return readAgentFile(AgentConstants.MACAGENTZIP);
        }
        // Only the exact, case-sensitive string ARM picks the ARM build; arm, null or any other
        // value gives the x86 Linux zip.
        return readAgentFile("ARM".equals(processor) ? AgentConstants.LINUXARMAGENTZIP : AgentConstants.LINUXAGENTZIP);
    }

    private byte[] readAgentFile(String fileName) throws Exception {
        // A missing or unreadable file makes Files.readAllBytes throw an IOException, which
        // reaches the caller unchanged.
        return Files.readAllBytes(new File(SyMUtil.getInstallationDir() + File.separator + "agent" + File.separator + fileName).toPath());
    }
}
