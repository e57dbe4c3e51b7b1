/*
 * Checks the sizing rules on their own. SystemRequirementsReader picks requirements from
 * conf/SystemRequirements.json by computer count. SystemRequirementsCalculator turns available
 * memory and three check results into a HardwareStatus, and buildProcessorInfo writes a status and
 * a remark for processor counts into a RemarkStatus. The JSON file is copied from the test
 * classpath into the installation's conf folder before the reader is used.
 */
package com.me.dconpremise.server.serverrequirements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.dconpremise.server.serverrequirements.constants.HardwareStatus;
import com.me.dconpremise.server.serverrequirements.constants.StatusConstants;
import com.me.dconpremise.server.serverrequirements.constants.SystemRequirementsConstants;
import com.me.dconpremise.server.serverrequirements.entity.RemarkStatus;
import com.me.dconpremise.server.serverrequirements.manager.SystemRequirementsCalculator;
import com.me.dconpremise.server.serverrequirements.manager.SystemRequirementsReader;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class SystemRequirementsRulesTest {

    /**
     * Bytes in one gibibyte; memory values are compared as byte counts written as decimal strings.
     */
    private static final long GB = 1024L * 1024 * 1024;

    /**
     * Builds Properties from alternating keys and values; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Properties props(String... keysAndValues) {
        Properties props = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            props.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return props;
    }

    @Test
    void theTierIsTheSmallestAtOrAboveTheComputerCount() throws Exception {
        // The shipped file is copied into conf under SyMUtil's installation directory before the
        // reader is first called.
        Path conf = Files.createDirectories(Path.of(SyMUtil.getInstallationDir(), "conf"));
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/SystemRequirements.json")) {
            Files.write(conf.resolve("SystemRequirements.json"), in.readAllBytes());
        }
        SystemRequirementsReader reader = SystemRequirementsReader.getInstance();
        // 300 computers is sized by the smallest tier at or above that count: 4 cores, 8 GB given
        // in bytes (8589934592), and the Standard edition.
        reader.setComputerCount(300);
        Properties tier1000 = reader.calcRequiredBasedOnCompCount();
        assertEquals("4", tier1000.getProperty("cores"));
        assertEquals(String.valueOf(8 * GB), tier1000.getProperty("RAM"));
        assertEquals("Standard", tier1000.getProperty("Edition"));
        // 50000 computers needs 16 cores. getRawInfoFromJson returns the RAM text as written in
        // the file, "32 GB", not a byte count.
        reader.setComputerCount(50000);
        assertEquals("16", reader.calcRequiredBasedOnCompCount().getProperty("cores"));
        assertEquals("32 GB", reader.getRawInfoFromJson("Endpoint Central Server", SystemRequirementsConstants.RAM));
    }

    @Test
    void memoryBelowSeventyPercentIsCriticalOtherwiseFailuresAreCounted() {
        int fail = StatusConstants.FAILURE_STATUS.getStatusCode();
        int ok = StatusConstants.SUCCESS_STATUS.getStatusCode();
        // With 8 GB required, 5.5 GB available is 68.75 %, below seventy, so a failed first check
        // is CRITICAL. With 6 GB, or 75 %, the same failure only needs attention.
        SystemRequirementsCalculator calculator = new SystemRequirementsCalculator(props("RAM", String.valueOf(11 * GB / 2)), props("RAM", String.valueOf(8 * GB)), null);
        assertEquals(HardwareStatus.CRITICAL, calculator.getServerStatusCode(fail, ok, ok));
        calculator = new SystemRequirementsCalculator(props("RAM", String.valueOf(6 * GB)), props("RAM", String.valueOf(8 * GB)), null);
        assertEquals(HardwareStatus.NEED_ATTENTION, calculator.getServerStatusCode(fail, ok, ok));
        // Two failures are CRITICAL even with 75 % of the memory, while a single failure in the
        // third position only needs attention.
        assertEquals(HardwareStatus.CRITICAL, calculator.getServerStatusCode(fail, fail, ok));
        assertEquals(HardwareStatus.NEED_ATTENTION, calculator.getServerStatusCode(ok, ok, fail));
        // An INFO status counts as no failure, so this combination is SUFFICIENT.
        assertEquals(HardwareStatus.SUFFICIENT, calculator.getServerStatusCode(ok, StatusConstants.INFO_STATUS.getStatusCode(), ok));
    }

    @Test
    void processorShortfallFailsOnHardwareButOnlyInformsOnAVirtualMachine() {
        // buildProcessorInfo is given every count as an argument, so empty requirement and system
        // properties are enough here.
        SystemRequirementsCalculator calculator = new SystemRequirementsCalculator(new Properties(), new Properties(), null);
        RemarkStatus physical = new RemarkStatus();
        // On physical hardware the counts 4, 4, 8 and 16 give FAILURE, and the remark names both
        // the cores and the threads.
        calculator.buildProcessorInfo(false, 4, 4, 8, 16, physical, StatusConstants.SUCCESS_STATUS);
        assertEquals(StatusConstants.FAILURE_STATUS.getStatusCode(), physical.getRemarksStatus());
        assertEquals("Only 4 cores and 8 threads are available.", physical.getRemarks());

        RemarkStatus virtual = new RemarkStatus();
        // The same counts with the virtual-machine flag set only inform, and the remark names only
        // the threads, followed by a virtual-machine note.
        calculator.buildProcessorInfo(true, 4, 4, 8, 16, virtual, StatusConstants.SUCCESS_STATUS);
        assertEquals(StatusConstants.INFO_STATUS.getStatusCode(), virtual.getRemarksStatus());
        assertTrue(virtual.getRemarks().startsWith("Only 8 threads are available.") && virtual.getRemarks().contains("virtual machine"));

        // a count the server could not read (wmic absent) is only information
        RemarkStatus unknown = new RemarkStatus();
        // -1 sits in the first and third count positions; with both unknown, the status is INFO
        // and no remark is set.
        calculator.buildProcessorInfo(false, -1, 4, -1, 16, unknown, StatusConstants.SUCCESS_STATUS);
        assertEquals(StatusConstants.INFO_STATUS.getStatusCode(), unknown.getRemarksStatus());
        assertNull(unknown.getRemarks());
    }
}
