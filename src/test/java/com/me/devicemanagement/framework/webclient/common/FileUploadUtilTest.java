package com.me.devicemanagement.framework.webclient.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FileUploadUtilTest {

    @Test
    void namesThatLeaveTheirFolderOrHaveAnotherExtensionAreRejected() {
        assertFalse(FileUploadUtil.hasVulnerabilityInFileName("windows10.0-kb5001234-x64.msu"));
        assertTrue(FileUploadUtil.hasVulnerabilityInFileName("../../conf/server.xml"));
        assertTrue(FileUploadUtil.hasVulnerabilityInFileName("sub\\agent.log"));
        assertFalse(FileUploadUtil.hasVulnerabilityInFileName("primary.sqlite", "bz2|xml|gz|sqlite"));
        assertTrue(FileUploadUtil.hasVulnerabilityInFileName("repomd.jsp", "bz2|xml|gz|sqlite"));
    }
}
