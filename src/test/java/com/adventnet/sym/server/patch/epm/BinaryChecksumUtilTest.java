/*
 * Checks that giving one file a new download URL updates only that file's checksum row. A file
 * that still shares the old URL keeps its old checksum.
 */
package com.adventnet.sym.server.patch.epm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import org.junit.jupiter.api.Test;

class BinaryChecksumUtilTest {

    /** Two files downloaded from one URL share its checksum row; a new URL for one of them leaves the other's as it was. */
    @Test
    void aNewUrlForOneFileLeavesTheChecksumOfAnotherFileFromTheOldUrl() throws Exception {
        BinaryChecksumUtil util = BinaryChecksumUtil.getInstance();
        // Sixty-four hex characters, the length of a SHA-256 digest in hex.
        String oldChecksum = "a".repeat(64);
        // Files 9301 and 9302 get the same URL and checksum, so they share a checksum row.
        util.addOrUpdateBinaryCheckSumMapTable("CSToFile", "FILE_ID", 9301L, "store/ssu-old.msu", "/store/ssu-old.msu", 10L, "SHA256", oldChecksum);
        util.addOrUpdateBinaryCheckSumMapTable("CSToFile", "FILE_ID", 9302L, "store/ssu-old.msu", "/store/ssu-old.msu", 10L, "SHA256", oldChecksum);

        // Only 9301 moves to the new URL and checksum.
        util.addOrUpdateBinaryCheckSumMapTable("CSToFile", "FILE_ID", 9301L, "store/ssu-new.msu", "/store/ssu-new.msu", 10L, "SHA256", "b".repeat(64));

        HashMap<String, String> other = util.getChecksumDetailsFromBinaryCheckSumTable("CSToFile", "FILE_ID", 9302L);
        assertEquals("store/ssu-old.msu", other.get("DOWNLOAD_URL"));
        assertEquals(oldChecksum, other.get("CHECKSUM"));
        HashMap<String, String> updated = util.getChecksumDetailsFromBinaryCheckSumTable("CSToFile", "FILE_ID", 9301L);
        assertEquals("store/ssu-new.msu", updated.get("DOWNLOAD_URL"));
        assertEquals("b".repeat(64), updated.get("CHECKSUM"));
    }
}
