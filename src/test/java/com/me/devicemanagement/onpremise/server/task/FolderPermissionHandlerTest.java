/*
 * Creates the scripts and logs folders and an installed-user marker file under the server home,
 * then runs the folder permission handler. Without a Windows shell the run fails, the server
 * parameter IS_WEAK_PERMISSION_HANDLED is stored as false, and the marker file is kept for another
 * try.
 */
package com.me.devicemanagement.onpremise.server.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class FolderPermissionHandlerTest {

    @Test
    void aFailedPermissionScriptIsRecordedAndRetriedNextRun() throws Exception {
        File scripts = new File(ApiFactoryProvider.getUtilAccessAPI().getServerHome(), "bin" + File.separator + "scripts");
        // mkdirs creates missing parent folders and returns false without error when the folder
        // already exists, so repeated runs do not fail here.
        scripts.mkdirs();
        new File(ApiFactoryProvider.getUtilAccessAPI().getServerHome(), "logs").mkdirs();
        File installedUser = new File(scripts, "installed_user.txt");
        // The marker holds the user name admin; the last assertion checks that the file still
        // exists after the failed run.
        Files.write(installedUser.toPath(), "admin".getBytes());
        new FolderPermissionHandler().executeTask(new Properties());
        // no Windows shell here: the run fails, is recorded, and the marker stays for the next run
        assertEquals("false", SyMUtil.getServerParameter("IS_WEAK_PERMISSION_HANDLED"));
        assertTrue(installedUser.exists());
    }
}
