package com.adventnet.sym.server.patch.factory;

/**
 * Generates the patch reports; the factory picks the summary, probe or standalone implementation from the server role.
 */
public interface PatchReportGenerationTask {
}
