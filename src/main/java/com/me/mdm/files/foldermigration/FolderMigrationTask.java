package com.me.mdm.files.foldermigration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Copies a folder of the server's files (sourcePath, set by the subclass) with everything in it
 * to its new place (destPath). The source is left as it is.
 */
public class FolderMigrationTask {

    protected Logger logger = Logger.getLogger("MDMLogger");
    protected String sourcePath;
    protected String destPath;

    /** True when the folder was copied, or there was nothing to copy. */
    public boolean copyFiles(Long customerId) {
        Path source = Paths.get(sourcePath);
        Path dest = Paths.get(destPath);
        if (!Files.isDirectory(source)) {
            logger.log(Level.INFO, "Nothing to migrate for customer {0}: {1} does not exist", new Object[]{customerId, sourcePath});
            return true;
        }
        try (Stream<Path> walk = Files.walk(source)) {
            List<Path> paths = walk.collect(Collectors.toList());
            for (Path path : paths) {
                Path target = dest.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            logger.log(Level.INFO, "Migrated {0} to {1} for customer {2}", new Object[]{sourcePath, destPath, customerId});
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while migrating " + sourcePath + " to " + destPath, ex);
            return false;
        }
    }
}
