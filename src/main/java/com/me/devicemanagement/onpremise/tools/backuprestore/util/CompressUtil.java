package com.me.devicemanagement.onpremise.tools.backuprestore.util;

import com.zoho.security.validator.zip.ZSecZipSanitizer;
import com.zoho.security.validator.zip.ZipSanitizerRule;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Archives of the server: a zip extracted into a folder through the zip sanitizer, so that no
 * entry lands outside it.
 */
public class CompressUtil {
    private static Logger logger = Logger.getLogger(CompressUtil.class.getName());

    public boolean extractFromArchive(String zipFile, String destination) {
        try {
            ZSecZipSanitizer.extractToFolder(new ZipSanitizerRule(), new File(zipFile), new File(destination), true);
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while extracting " + zipFile, e);
        }
        return false;
    }
}
