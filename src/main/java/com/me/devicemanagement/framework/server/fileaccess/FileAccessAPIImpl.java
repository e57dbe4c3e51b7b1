/*
 * Implements the file interface directly over java.io.File and java.nio.file on the local disk,
 * with no state beyond a logger. The writers, creators, copies and moveFile first create any
 * missing parent folders, so callers need not prepare the destination. The three existence and
 * type checks answer false for a null path; the other methods pass the path straight to the JDK.
 * copyFile, copyFileWithResponse, copyDirectory and deleteDirectory catch failures, log them and
 * report them through their result, while reads, writes and moveFile throw.
 */
package com.me.devicemanagement.framework.server.fileaccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Files of the server on the local disk.
 */
public class FileAccessAPIImpl implements FileAccessAPI {
    /**
     * Used by the methods that log a failure instead of throwing it.
     */
    private static final Logger LOGGER = Logger.getLogger(FileAccessAPIImpl.class.getName());

    @Override
    public boolean isFileExists(String filePath) {
        // A null path answers false here, where new File(null) would throw a NullPointerException.
        return filePath != null && new File(filePath).exists();
    }

    @Override
    public boolean isFile(String filePath) {
        return filePath != null && new File(filePath).isFile();
    }

    @Override
    public boolean isDirectory(String filePath) {
        return filePath != null && new File(filePath).isDirectory();
    }

    @Override
    public long getFileSize(String filePath) {
        // No null check, so a null path throws; a missing file gives 0, as File.length does.
        return new File(filePath).length();
    }

    @Override
    public long lastModified(String filePath) {
        // A missing file gives 0 rather than an error.
        return new File(filePath).lastModified();
    }

    @Override
    public String getFileName(String filePath) {
        // Only the last segment is returned, e.g. "/a/b/c.txt" gives "c.txt".
        return new File(filePath).getName();
    }

    @Override
    public String getParent(String filePath) {
        // Null for a path with a single segment such as "c.txt".
        return new File(filePath).getParent();
    }

    @Override
    public String getCanonicalPath(String filePath) throws Exception {
        // Resolves ".." and links, e.g. "/opt/app/../etc" gives "/opt/etc" when no links are
        // involved.
        return new File(filePath).getCanonicalPath();
    }

    /** The installation folder's canonical path, which paths built from input must stay under. */
    @Override
    public String getPathForServerHomeValidation() throws Exception {
        // The server.home system property wins, and SyMUtil.getInstallationDir() serves only when
        // it is unset, though Java evaluates that default either way. Canonicalising the result
        // lets a caller compare it by prefix with the canonical form of a built path.
        return new File(System.getProperty("server.home", com.me.devicemanagement.framework.server.util.SyMUtil.getInstallationDir())).getCanonicalPath();
    }

    @Override
    public InputStream readFile(String filePath) throws Exception {
        // The caller owns the stream and must close it; a missing file throws
        // FileNotFoundException.
        return new FileInputStream(filePath);
    }

    @Override
    public InputStream getInputStream(String filePath) throws Exception {
        // Both names reach the one implementation, so they behave identically.
        return readFile(filePath);
    }

    @Override
    public String readFileIntoString(String filePath) {
        try {
            // Malformed UTF-8 bytes become replacement characters rather than failing.
            return new String(readFileContentAsArray(filePath), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Turns the checked failure into an unchecked one that keeps the cause and names the
            // path.
            throw new IllegalStateException("Cannot read " + filePath, ex);
        }
    }

    @Override
    public byte[] readFileContentAsArray(String filePath) throws Exception {
        // The whole file is held in one array; a missing file throws NoSuchFileException.
        return Files.readAllBytes(Paths.get(filePath));
    }

    @Override
    public void writeFile(String filePath, byte[] data) throws Exception {
        Path path = Paths.get(filePath);
        // A bare name such as "a.txt" has no parent, hence the null check before creating folders.
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        // With no options the file is created, or truncated if it exists.
        Files.write(path, data);
    }

    @Override
    public void writeFile(String filePath, InputStream data) throws Exception {
        Path path = Paths.get(filePath);
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        // The try closes the caller's stream once copied, so the caller must not reuse it.
        try (InputStream in = data) {
            // Without REPLACE_EXISTING, Files.copy would fail when the file is already present.
            Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Override
    public OutputStream writeFile(String filePath) throws Exception {
        Path path = Paths.get(filePath);
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        // Creates or truncates the file; the caller must close the stream to flush and release it.
        return Files.newOutputStream(path);
    }

    @Override
    public boolean createNewFile(String filePath) throws Exception {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            // The mkdirs result is ignored: if the folder cannot be made, createNewFile throws an
            // IOException.
            file.getParentFile().mkdirs();
        }
        // False when the file already exists, which is left untouched.
        return file.createNewFile();
    }

    @Override
    public boolean createDirectory(String directoryPath) {
        File dir = new File(directoryPath);
        // An existing folder counts as success where mkdirs alone would return false; a plain file
        // at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    @Override
    public boolean copyFile(String sourcePath, String destinationPath) {
        try {
            Path destination = Paths.get(destinationPath);
            if (destination.getParent() != null) {
                Files.createDirectories(destination.getParent());
            }
            // Overwrites an existing destination; a missing source throws and ends as false.
            Files.copy(Paths.get(sourcePath), destination, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while copying " + sourcePath + " to " + destinationPath, ex);
            return false;
        }
    }

    /** Copies the file; the answer holds "status" (Boolean) and, on failure, "error". */
    @Override
    public HashMap copyFileWithResponse(String sourcePath, String destinationPath) {
        // Callers read "status" to learn the outcome and "error" only when it is false.
        HashMap<String, Object> response = new HashMap<String, Object>();
        try {
            Path destination = Paths.get(destinationPath);
            if (destination.getParent() != null) {
                Files.createDirectories(destination.getParent());
            }
            Files.copy(Paths.get(sourcePath), destination, StandardCopyOption.REPLACE_EXISTING);
            response.put("status", Boolean.TRUE);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while copying " + sourcePath + " to " + destinationPath, ex);
            response.put("status", Boolean.FALSE);
            // getMessage may be null, so "error" can map to null.
            response.put("error", ex.getMessage());
        }
        return response;
    }

    @Override
    public boolean copyDirectory(String sourceDirectory, String destinationDirectory) {
        Path source = Paths.get(sourceDirectory);
        Path destination = Paths.get(destinationDirectory);
        // Files.walk yields the source first and each folder before its contents, so every target
        // folder exists before its files are copied; the try releases the walk's directory
        // handles.
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Resolving through a String lets the destination be on another file system
                // provider; e.g. source /s, path /s/a/b.txt and destination /d give /d/a/b.txt.
                Path target = destination.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    // A failure stops the walk part-way, leaving what was already copied and
                    // returning false.
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while copying folder " + sourceDirectory + " to " + destinationDirectory, ex);
            return false;
        }
    }

    @Override
    public boolean moveFile(String sourcePath, String destinationPath, CopyOption... options) throws Exception {
        Path destination = Paths.get(destinationPath);
        if (destination.getParent() != null) {
            Files.createDirectories(destination.getParent());
        }
        // Options pass through unchanged, so without REPLACE_EXISTING an existing destination
        // makes the move throw.
        Files.move(Paths.get(sourcePath), destination, options);
        // Every failure throws, so the returned value is only ever true.
        return true;
    }

    @Override
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // An absent path counts as deleted; File.delete returns false for a folder that is not
        // empty.
        return !file.exists() || file.delete();
    }

    @Override
    public boolean deleteDirectory(String directoryPath) {
        Path dir = Paths.get(directoryPath);
        if (!Files.exists(dir)) {
            // Nothing to delete counts as success.
            return true;
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order puts longer paths such as /d/a/x before /d/a and /d, so each folder is
            // empty by the time it is deleted; single delete results are ignored.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while deleting folder " + directoryPath, ex);
        }
        // The answer comes from whether the folder is still there, not from the single deletes.
        return !Files.exists(dir);
    }

    @Override
    public boolean deleteFilesInDirectory(String directoryPath, boolean deleteSubDirectories) {
        // listFiles gives null for a missing path or a file, which leaves the result true.
        File[] files = new File(directoryPath).listFiles();
        boolean deleted = true;
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped, without affecting the result, unless
                // deleteSubDirectories is set.
                if (file.isDirectory()) {
                    if (deleteSubDirectories) {
                        // The &= does not short-circuit, so later entries are still tried after a
                        // failure while false is kept.
                        deleted &= deleteDirectory(file.getPath());
                    }
                } else {
                    deleted &= file.delete();
                }
            }
        }
        return deleted;
    }

    /**
     * The paths of the files under the folder (all levels) whose names start with the prefix and
     * end with the extension; a null prefix or extension matches every name.
     */
    @Override
    public ArrayList getAllFilesList(String directoryPath, String fileNamePrefix, String fileExtension) throws Exception {
        ArrayList<String> files = new ArrayList<String>();
        Path dir = Paths.get(directoryPath);
        if (!Files.isDirectory(dir)) {
            // A missing path or a plain file gives an empty list rather than an error.
            return files;
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            // Only regular files at any depth are matched; e.g. prefix "log" and extension ".txt"
            // accept "log1.txt" but not "mylog.txt".
            paths.filter(Files::isRegularFile).forEach(path -> {
                String name = path.getFileName().toString();
                // The extension is a plain suffix, so "txt" without a dot also matches a name such
                // as "notestxt".
                if ((fileNamePrefix == null || name.startsWith(fileNamePrefix)) && (fileExtension == null || name.endsWith(fileExtension))) {
                    // Paths are relative when directoryPath was relative, since walk results are
                    // resolved against it.
                    files.add(path.toString());
                }
            });
        }
        return files;
    }
}
