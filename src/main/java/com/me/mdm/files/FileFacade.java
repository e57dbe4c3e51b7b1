package com.me.mdm.files;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * File operations of the MDM server on the files it keeps under its installation folder.
 */
public class FileFacade {

    private static FileFacade fileFacade;

    public static FileFacade getInstance() {
        if (fileFacade == null) {
            fileFacade = new FileFacade();
        }
        return fileFacade;
    }

    /** Only a path inside the installation folder (not the folder itself) may be deleted. */
    public boolean isSafePathToDelete(String path) {
        Path home = Paths.get(SyMUtil.getInstallationDir()).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        return target.startsWith(home) && !target.equals(home);
    }

    /** Deletes the file, or the folder with all it holds. */
    public boolean deleteFile(String path) {
        if (new File(path).isDirectory()) {
            return ApiFactoryProvider.getFileAccessAPI().deleteDirectory(path);
        }
        return ApiFactoryProvider.getFileAccessAPI().deleteFile(path);
    }

    /** Writes the bytes as the file's content. */
    public void writeFile(String path, byte[] content) throws Exception {
        ApiFactoryProvider.getFileAccessAPI().writeFile(path, content);
    }
}
