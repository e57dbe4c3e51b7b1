/*
 * Installs a downloaded tool package and runs code from it. The package is HeadlessChrome.zip; if
 * it is missing it is downloaded, and it must pass a SHA-256 check against a stored checksum
 * before being extracted into lib/headless. After extraction, each jar's checksum and the jar
 * count are saved as static crawler params. The jars are then loaded into a URLClassLoader, and a
 * named method is invoked reflectively with a Properties argument. IN_PROGRESS_METHODS counts
 * running invocations, so a reinstall is skipped while any invocation holds the loaded classes.
 * The class loader is built lazily; it re-verifies every jar against the saved checksums and, on a
 * mismatch, wipes the folder, reinstalls once and reloads. checkAndInstallLatestTool and
 * initializeClassLoader are static synchronized, so they share the class monitor.
 */
package com.me.dconpremise.server.reports.HeadlessChrome;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.task.StaticDBSyncTask;
import com.adventnet.sym.server.patch.util.PatchDownloadRequestHandlerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.zoho.security.validator.zip.ZSecZipSanitizer;
import com.zoho.security.validator.zip.ZipSanitizerRule;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HeadlessChromeUtil {

    private static final Logger LOGGER = Logger.getLogger("HeadlessChromeToolLogger");
    /**
     * This relative path is resolved against the working directory, while the jar checksums use
     * SyMUtil.getInstallationDir(), so both must name the same folder.
     */
    private static final String TOOL_DIR = ".." + File.separator + "lib" + File.separator + "headless";
    private static final String TOOL_NEW_ZIP_FILE = TOOL_DIR + File.separator + "new" + File.separator + "HeadlessChrome.zip";
    /**
     * Raised for the whole span of each reflective call; the install skips its update while this
     * is above zero.
     */
    private static final AtomicInteger IN_PROGRESS_METHODS = new AtomicInteger(0);
    /**
     * A null value means no jars are loaded; the next invocation then builds a new loader.
     */
    private static URLClassLoader remoteClassLoader = null;
    /**
     * Kept so closeClassloader can close the jar files before the folder is deleted.
     */
    private static URLConnection[] conn = null;


    /**
     * Each invocation first runs the install check with one retry, then loads the class if needed
     * and calls the method.
     */
    public static Object invokeMethod(String className, String methodName, Properties ce) throws Exception {
        checkAndInstallLatestTool(1);
        return invokeMethodHelper(className, methodName, ce);
    }

    /**
     * retryCount is the number of extra full install attempts: 1 allows two passes, and 0 allows
     * one.
     */
    public static synchronized void checkAndInstallLatestTool(int retryCount) {
        try {

            boolean fileExists = ApiFactory.getFileAccessAPI().isFileExists(TOOL_NEW_ZIP_FILE);
            if (!fileExists){
                LOGGER.log(Level.INFO, "Following file not avaiable while extract "+TOOL_NEW_ZIP_FILE+" .Hence download the file");
                StaticDBSyncTask staticDBSyncTask = new StaticDBSyncTask();
                String chromePackageVersion = PatchDownloadRequestHandlerUtil.getVersionNameForFeature("headless-chrome");
                // Before the download, the version name is stored as a param with value "0".
                DBCrawlerSyncUtil.updateStaticCrawlerParam(chromePackageVersion, "0");
                fileExists = staticDBSyncTask.downloadHeadlessChrome();
                LOGGER.log(Level.INFO, "Following file download status "+TOOL_NEW_ZIP_FILE +" : "+fileExists);
            }

            // Nothing needs doing when no update is flagged and the tool folder already holds more
            // than one file.
            if (!newHeadlessChromePackageAvailable() && jarFilesValidation()) {
                LOGGER.log(Level.INFO, "HeadlessChrome Files are already extracted");
                return;
            }

            if (IN_PROGRESS_METHODS.get() > 0) {
                LOGGER.log(Level.INFO, "skipping tool update as classes are in use, count: {0}", IN_PROGRESS_METHODS.get());
                return;
            }

            // The loader and its jar files are released before the folder is deleted and
            // re-extracted.
            closeClassloader();

            String headlessChromeFileCheckSum = DBCrawlerSyncUtil.getStaticCrawlerParam("HEADLESS_CHROME_CHECKSUM");
            boolean validFile = ChecksumProvider.getInstance().ValidateFileCheckSum(TOOL_NEW_ZIP_FILE, headlessChromeFileCheckSum, "SHA256");
            boolean isChecksumSetForAllJars = false;

            if (validFile) {
                ZipSanitizerRule defaultRule = new ZipSanitizerRule();
                // Copies the default sanitizer rule, but passes -1L in its third slot and allows
                // only the listed entry extensions.
                ZipSanitizerRule zipSanitizerRule = new ZipSanitizerRule(defaultRule.getName(), defaultRule.getAction(), -1L, defaultRule.getMax_level(), defaultRule.getMax_files_count(), Arrays.asList(new String[]{"jar","exe","txt","conf","dll","json","h","7z"}), null, null, null);
                LOGGER.log(Level.INFO, "class loader closed");
                // The folder is emptied recursively, so files from an older package cannot remain
                // beside the new ones.
                ApiFactory.getFileAccessAPI().deleteFilesInDirectory(TOOL_DIR, true);
                ZSecZipSanitizer.extractToFolder(zipSanitizerRule, new File(TOOL_NEW_ZIP_FILE), new File(TOOL_DIR), true);
                // A false result means the folder was wiped again, which triggers the retry below.
                isChecksumSetForAllJars = setCheckSumForAllJars();
            }
            else {
                ApiFactory.getFileAccessAPI().deleteFile(TOOL_NEW_ZIP_FILE);
                LOGGER.log(Level.SEVERE, "checksum validation failed for file : HeadlessChrome.zip .So, deleted the file.");
            }

            // Example: called with 1, a bad checksum deletes the zip and recurses with 0; if that
            // pass also fails, only the limit is logged.
            if (!validFile || !isChecksumSetForAllJars) {
                if(retryCount > 0){
                    LOGGER.log(Level.SEVERE, "retry initiated for checkAndInstallLatestTool.");
                    checkAndInstallLatestTool(retryCount-1);
                }
                else {
                    LOGGER.log(Level.SEVERE, "Retry limit reached for checkAndInstallLatestTool.");
                }
            }
            try {
                // The update flag is cleared after the attempt whether it succeeded or not; each
                // recursive pass clears it as well.
                DBCrawlerSyncUtil.updateStaticCrawlerParam("HEADLESSCHROME_PACKAGE_UPDATE_STATUS", "false");
            } catch (Exception ex) {
                DBCrawlerSyncUtil.updateStaticCrawlerParam("HEADLESSCHROME_PACKAGE_UPDATE_STATUS", "true");
                LOGGER.log(Level.INFO, "Exception in HeadlessChrome Package zip Cleanup "+ex);
            }
        } catch (Exception ex) {
            // Errors are only logged, so invokeMethod carries on and tries to load whatever is in
            // the folder.
            LOGGER.log(Level.SEVERE, "Exception occurred in headless chrome tool install", ex);
        }
    }

    private static Object invokeMethodHelper(String className, String methodName, Properties ce)
            throws Exception {
        Object returnValue;
        try {
            // The counter is raised before the loader is initialized, so a reinstall running at
            // the same time skips. The finally block lowers it even when loading or invoking
            // throws.
            IN_PROGRESS_METHODS.incrementAndGet();
            initializeClassLoader();

            Class[] paramProp = new Class[1];
            paramProp[0] = Properties.class;
            // The class needs a public no-argument constructor, and the method must be declared on
            // that class itself with one Properties parameter.
            Class<?> remoteClass = remoteClassLoader.loadClass(className);
            Object remoteClassObj = remoteClass.newInstance();
            Method remoteMethod = remoteClass.getDeclaredMethod(methodName, paramProp);
            returnValue = remoteMethod.invoke(remoteClassObj, ce);

        } finally {
            IN_PROGRESS_METHODS.decrementAndGet();
        }
        return returnValue;
    }

    /**
     * Loads the jars only when no loader exists, for example on first use or after
     * closeClassloader cleared it.
     */
    private static synchronized void initializeClassLoader() throws Exception {
        if (remoteClassLoader == null) {
            loadDownloadToolJars(1);
        }
    }

    //retryCount - number of reinstall-and-reload attempts left when jar validation fails.
    public static void loadDownloadToolJars(int retryCount) throws Exception {
        // Loads the jars only when every one of them matches its saved SHA-256 checksum; otherwise
        // it reinstalls and tries again.
        try {
            File baseFolder = new File(TOOL_DIR);
            FileFilter filter;
            filter = (File f) -> f.getName().endsWith(".jar");
            // listFiles returns null when the folder is missing; the loop then throws, and the
            // catch below handles it as a failure.
            File[] jarFiles = baseFolder.listFiles(filter);
            List<String> jarList = new ArrayList<>();
            int validFileCount =0;

            for(File fileName: jarFiles) {
                String jarFilePath = fileName.toString();
                jarList.add(jarFilePath);
                String jarName = fileName.getName();
                String jarPath = SyMUtil.getInstallationDir() + File.separator + "lib" + File.separator + "headless" + File.separator + jarName;
                String headlessChromeJarCheckSum = DBCrawlerSyncUtil.getStaticCrawlerParam(jarName+"_HEADLESSCHECKSUM");
                boolean validFile = ChecksumProvider.getInstance().ValidateFileCheckSum(jarPath, headlessChromeJarCheckSum, "SHA256");
                if(validFile) {
                    validFileCount++;
                }
            }

            // Example: five jars on disk, all valid, with a stored count of 5 are loaded; a sixth
            // jar or one bad checksum fails this check. A missing count param throws and is caught
            // below.
            if(validFileCount == jarList.size() && validFileCount == Integer.valueOf(DBCrawlerSyncUtil.getStaticCrawlerParam("HEADLESS_CHROME_JAR_COUNT"))) {
                loadDownloadToolJars(jarList);
            } else {
                ApiFactory.getFileAccessAPI().deleteFilesInDirectory(TOOL_DIR,false);
                LOGGER.log(Level.SEVERE, "Checksum mismatch detected for jar files.So,deleted files in headless directory");
                if (retryCount>0){
                    LOGGER.log(Level.SEVERE, "retry initiated for checkAndInstallLatestTool and loadDownloadToolJars.");
                    // The count this call's own invocation holds is dropped for the duration of
                    // the reinstall; otherwise the in-use guard would skip it.
                    IN_PROGRESS_METHODS.decrementAndGet();
                    // Passing 0 makes the reinstall run only once, because this method already
                    // limits the retries.
                    checkAndInstallLatestTool(0);
                    IN_PROGRESS_METHODS.incrementAndGet();
                    loadDownloadToolJars(retryCount-1);
                }
                else {
                    LOGGER.log(Level.SEVERE, "Retry limit reached for loadDownloadToolJars.");
                }
            }
        } catch (Exception ex) {
            // On any error the folder is wiped and the same reinstall-and-reload path runs; when
            // no retries remain, the error is rethrown to the invoker.
            LOGGER.log(Level.SEVERE, "Exception occurred in loadDownloadToolJars", ex);
            ApiFactory.getFileAccessAPI().deleteFilesInDirectory(TOOL_DIR,false);
            if (retryCount>0){
                LOGGER.log(Level.SEVERE, "retry initiated for checkAndInstallLatestTool and loadDownloadToolJars.");
                IN_PROGRESS_METHODS.decrementAndGet();
                checkAndInstallLatestTool(0);
                IN_PROGRESS_METHODS.incrementAndGet();
                loadDownloadToolJars(retryCount-1);
            }
            else {
                LOGGER.log(Level.SEVERE, "Retry limit reached for loadDownloadToolJars.");
                throw ex;
            }
        }

    }

    /**
     * Builds jar: URLs of the form jar:file:...!/ for each path. It keeps an open cached
     * connection for each jar so its JarFile can be closed later.
     */
    private static void loadDownloadToolJars (List<String> jarNames) {
        try {
            int jarsCount = jarNames.size();
            URL[] jarUrl = new URL[jarsCount];

            conn = new URLConnection[jarsCount];

            for (int i = 0; i < jarsCount; i++){
                jarUrl[i] = new URL("jar", "", -1, new File(jarNames.get(i)).toURI().toString() + "!/");
                conn[i] = jarUrl[i].openConnection();
                conn[i].setUseCaches(true);
            }
            // If anything above throws, the error is only logged and remoteClassLoader keeps its
            // previous value.
            remoteClassLoader = new URLClassLoader(jarUrl);
            LOGGER.log(Level.INFO, "new classes loaded");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred in loadDownloadToolJars", ex);
        }
    }

    public static void closeClassloader() {
        LOGGER.log(Level.INFO, "Closing classloader");
        try {
            // The reference is cleared first, so the next invocation rebuilds the loader even if
            // closing a jar throws.
            remoteClassLoader = null;
            if (conn != null) {
                for(URLConnection urlConnection : conn) {
                    ((JarURLConnection) urlConnection).getJarFile().close();
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred in closeClassloader", ex);
        }
    }


    /**
     * Returns true when the tool folder lists more than one file. If listing fails, the list stays
     * empty and the result is false, which forces a reinstall.
     */
    public static boolean jarFilesValidation(){
        ArrayList fileSize = new ArrayList();
        boolean validFile;
        try {
            fileSize = ApiFactory.getFileAccessAPI().getAllFilesList(TOOL_DIR, null, null);
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred in jarFilesValidation method", e);
        }
        validFile = (fileSize.size()>1);
        return validFile;
    }

    public static boolean newHeadlessChromePackageAvailable() {
        // Returns true only when the flag param equals "true", ignoring case; a missing param or a
        // lookup error gives false.
        Boolean status = false;
        try {
            final String headlessChromePackageStatus = DBCrawlerSyncUtil.getStaticCrawlerParam("HEADLESSCHROME_PACKAGE_UPDATE_STATUS");
            if (headlessChromePackageStatus != null) {
                status = headlessChromePackageStatus.equalsIgnoreCase("true");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception in newHeadlessChromePackageAvailable check", ex);
        }
        return status;
    }

    public static boolean setCheckSumForAllJars() throws Exception {
        boolean isChecksumSetForAllJars = true;
        try {
            File baseFolder = new File(TOOL_DIR);
            FileFilter filter;
            filter= (File file1) -> {
                return file1.getName().endsWith(".jar");
            };
            File[] jarFiles = baseFolder.listFiles(filter);
            // Deletes the old per-jar checksum rows selected by this PARAM_NAME criteria before
            // the new ones are written.
            Criteria deleteCriteria = new Criteria(Column.getColumn("StaticCrawlerParams","PARAM_NAME"),"*_HEADLESSCHECKSUM" ,2);
            DataAccess.delete("StaticCrawlerParams",deleteCriteria);
            // The jar count is stored first and is checked against the jars on disk at load time.
            DBCrawlerSyncUtil.updateStaticCrawlerParam("HEADLESS_CHROME_JAR_COUNT",String.valueOf(jarFiles.length));
            for(File file: jarFiles){
                String fileName = file.getName();
                String jarPath = SyMUtil.getInstallationDir() + File.separator + "lib" + File.separator + "headless" + File.separator + fileName;
                String headlessChromeJarChecksum = ChecksumProvider.getInstance().GetSHA256CheckSum(jarPath);
                DBCrawlerSyncUtil.updateStaticCrawlerParam(fileName+"_HEADLESSCHECKSUM", headlessChromeJarChecksum);
            }
        } catch (Exception ex) {
            // Any failure wipes the extracted files, so checksums that were only partly recorded
            // can never be paired with jars.
            ApiFactory.getFileAccessAPI().deleteFilesInDirectory(TOOL_DIR,false);
            LOGGER.log(Level.SEVERE, "Exception occured while setting Checksum for jars.So,deleted files in headless directory");
            isChecksumSetForAllJars = false;
        }
        return isChecksumSetForAllJars;
    }
}
