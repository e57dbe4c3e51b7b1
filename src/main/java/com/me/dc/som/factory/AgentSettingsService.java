/*
 * Contract for producing agent downloads. validateDownloadAgent checks a requested variant by
 * office, customer, platform flags, domain and processor and returns a string, while the three
 * getters return the installer, the agent file or the zip as raw bytes.
 */
package com.me.dc.som.factory;

/**
 * Agent packages for download (SoMServiceFactoryProvider.getAgentSettingsService()).
 */
public interface AgentSettingsService {

    String validateDownloadAgent(Long branchOfficeId, Long customerID, boolean isMac, boolean isLinux, boolean isDSAgent, String domainName, String processor) throws Exception;

    byte[] getAgentInstallerExe(Long customerID) throws Exception;

    byte[] getAgentExe(Long branchOfficeId, Long customerID, boolean isMac, boolean isLinux, boolean isAgentExe, boolean isDSAgent, String domainName, String processor) throws Exception;

    byte[] getAgentZip(Long branchOfficeId, Long customerID, boolean isMac, boolean isLinux, String domainName, String processor, boolean isDSAgent) throws Exception;
}
