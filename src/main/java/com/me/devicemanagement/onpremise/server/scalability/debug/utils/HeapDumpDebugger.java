/*
 * Writes a heap dump of the running JVM to a time-stamped .hprof file under
 * server.home/debug_logs/ApplicationDumps, then prunes that folder. Pruning deletes the oldest
 * entries until at most the configured number remain. The limit is read once from the "debug"
 * section of the framework configuration when the class loads. An IOException from the dump is
 * logged and rethrown as a 500 APIException that carries the original message.
 */
package com.me.devicemanagement.onpremise.server.scalability.debug.utils;

import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;
import com.me.devicemanagement.onpremise.server.scalability.debug.Debugger;
import com.me.devicemanagement.onpremise.server.scalability.debug.DebuggerTask;
import com.me.devicemanagement.onpremise.server.scalability.debug.api.v1.pojo.HeapDumpResult;
import com.me.ems.framework.common.api.utils.APIException;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.ws.rs.core.Response;

public class HeapDumpDebugger implements Debugger {

    public static final String HEAP_DUMP_FOLDER_PATH = System.getProperty("server.home") + File.separator + "debug_logs"; //No i18N
    public static final String APPLICATION_DUMP_FOLDER_PATH = HEAP_DUMP_FOLDER_PATH + File.separator + "ApplicationDumps"; //No i18N
    /**
     * Falls back to 5 when the config lookup throws for any reason, such as a missing "debug"
     * object or a missing "maxHeapDumpFiles" key.
     */
    private static final int MAX_HEAP_DUMP_FILES_TO_KEEP;
    private static final Logger SCALABILITY_LOGGER = ScalabilityUtil.getScalabilityLogger();


    static {
        int heap;
        try {
            heap = FrameworkConfigurations.getFrameworkConfigurations().getJSONObject("debug").getInt("maxHeapDumpFiles"); //No i18N
        } catch (Exception e) {
            heap = 5;
            SCALABILITY_LOGGER.log(Level.WARNING, "Unable to read maxHeapDumpFiles from framework configurations. Using default value of 5.", e); //No i18N
        }
        MAX_HEAP_DUMP_FILES_TO_KEEP = heap;
    }

    private static HeapDumpDebugger instance = null;

    HeapDumpDebugger() {

    }

    public static HeapDumpDebugger getInstance() {
        if (instance == null) {
            instance = new HeapDumpDebugger();
        }
        return instance;
    }

    private static HeapDumpResult generateHeapDumpForCurrentJVM() throws IOException {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        HotSpotDiagnosticMXBean mxBean = ManagementFactory.newPlatformMXBeanProxy(server, "com.sun.management:type=HotSpotDiagnostic", HotSpotDiagnosticMXBean.class);
        // Names have second precision, for example HeapDump_2024-01-31_14-05-09.hprof. Two dumps
        // within the same second get the same name, and dumpHeap throws an IOException when the
        // target file already exists.
        File heapDumpFile = new File(APPLICATION_DUMP_FOLDER_PATH + File.separator + "HeapDump_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")) + ".hprof");
        if (!heapDumpFile.getParentFile().exists()) {
            heapDumpFile.getParentFile().mkdirs();
        }
        // Passing true dumps only live objects, so the JVM collects unreachable objects before
        // writing.
        mxBean.dumpHeap(heapDumpFile.getAbsolutePath(), true);
        HeapDumpResult result = new HeapDumpResult();
        result.message = "Heap dump generated successfully.";
        result.filePath = heapDumpFile.getAbsolutePath();
        // The count covers every entry in the folder, not just .hprof files, and includes the dump
        // just written.
        File[] heapDumpFiles = new File(APPLICATION_DUMP_FOLDER_PATH).listFiles();
        if (Objects.nonNull(heapDumpFiles) && heapDumpFiles.length > MAX_HEAP_DUMP_FILES_TO_KEEP) {
            List<File> files = Arrays.asList(heapDumpFiles);
            files.sort(Comparator.comparingLong(File::lastModified));
            // Example: with a limit of 5 and 7 entries, sorting oldest first and taking subList(0,
            // 2) deletes the two oldest. The new dump survives unless other entries have later
            // modification times.
            files.subList(0, files.size() - MAX_HEAP_DUMP_FILES_TO_KEEP).forEach(File::delete);
        }
        return result;
    }


    @Override
    public HeapDumpResult execute(Map<String, Object> options) throws APIException {
        try {
            return generateHeapDumpForCurrentJVM();
        } catch (IOException e) {
            SCALABILITY_LOGGER.log(Level.SEVERE, "Failed to generate heap dump: ", e); //No i18N
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0005", e.getMessage()); //No i18N
        }
    }

    @Override
    public String getDebuggerName() {
        return DebuggerTask.HEAP_DUMP.getTaskName(); //No I18N
    }
}
