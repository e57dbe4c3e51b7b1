/*
 * Checks that the collection-version task touches only collections containing a failed patch.
 * Collections 9301 and 9302 start with MODIFIED_TIME 1, each linked to one patch. The task gets
 * failedPatches naming patch 93501, isBinaryUpdated "true" and an empty collectionID. Afterwards
 * 9301 must have a later MODIFIED_TIME and 9302 must still hold 1.
 */
package com.adventnet.sym.server.patch.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class UpdateCollectionVersionTaskTest {

    /**
     * Runs the statements in order on one JDBC Statement, closing both resources; a failure stops
     * the remaining statements.
     */
    private static void sql(String... statements) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            for (String s : statements) {
                st.executeUpdate(s);
            }
        }
    }

    /**
     * Returns the collection's MODIFIED_TIME, or -1 when no row has that COLLECTION_ID.
     */
    private static long modifiedTime(long collectionId) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT MODIFIED_TIME FROM Collection WHERE COLLECTION_ID = " + collectionId)) {
            return rs.next() ? rs.getLong(1) : -1;
        }
    }

    /** Collections holding a patch whose download had failed (as an uploaded binary names it) move on; others stay. */
    @Test
    void movesTheCollectionsOfFailedPatchesOnly() throws Exception {
        sql("INSERT INTO Collection (COLLECTION_ID, COLLECTION_NAME, COLLECTION_STATE, MODIFIED_TIME) VALUES (9301, 'failed', 1, 1), (9302, 'other', 1, 1)",
            "INSERT INTO CollectionToPatch (COLLECTION_ID, PATCHID) VALUES (9301, 93501), (9302, 93502)");
        // Each failed patch is a raw HashMap with patchId and languageId keys; only 93501 is
        // listed, so only collection 9301 matches.
        HashMap patchDetails = new HashMap();
        patchDetails.put("patchId", 93501L);
        patchDetails.put("languageId", 1);
        Properties props = new Properties();
        props.put("failedPatches", new ArrayList(Arrays.asList(patchDetails)));
        props.put("isBinaryUpdated", "true");
        // collectionID is an empty string, not a specific collection, so the task must find
        // affected collections from the patch list.
        props.put("collectionID", "");

        new UpdateCollectionVersionTask().executeTask(props);

        // Any value above the seeded 1 counts as moved.
        assertTrue(modifiedTime(9301) > 1);
        assertEquals(1, modifiedTime(9302));
    }
}
