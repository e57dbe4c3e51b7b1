/*
 * Exercises two branch-office steps of ScopePatchReportHandler on rows inserted with plain SQL
 * through RelationalAPI. The first test checks that the handler writes branch-patches.xml for the
 * branch linked to a summary scope, with the affected product and product details rows in it. The
 * second test checks that a branch's BOToLanguageRel rows are removed. Each test points
 * server.home at a fresh temp directory before the handler runs.
 */
package com.adventnet.sym.server.patch.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.Test;

class ScopePatchReportHandlerTest {

    @Test
    void aBranchWithADistributionServerGetsTheProductsOfThePatchesItMisses() throws Exception {
        Path home = Files.createTempDirectory("server-home");
        System.setProperty("server.home", home.toString());
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // The rows chain the scope to its data: branch 71 of customer 1 links to summary scope
            // 72, and scope 72 has patch 7301 with status 202. Patch 7301 affects product 74,
            // which has platform, type and flavor rows.
            statement.executeUpdate("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_ID, BRANCH_OFFICE_NAME, CUSTOMER_ID, HAS_MASTERAGENT) VALUES (71, 'Leeds', 1, TRUE)");
            statement.executeUpdate("INSERT INTO ROScopeRel (BRANCH_OFFICE_ID, SUMMARY_SCOPE_ID) VALUES (71, 72)");
            statement.executeUpdate("INSERT INTO ScopeAffPatchStatus (SUMMARY_SCOPE_ID, PATCH_ID, STATUS_ID, STATUS_VERSION) VALUES (72, 7301, 202, 5)");
            statement.executeUpdate("INSERT INTO AffectedProduct (PATCHID, PRODUCTID) VALUES (7301, 74)");
            statement.executeUpdate("INSERT INTO ProductDetails (PRODUCTID, PLATFORMID, TYPE) VALUES (74, 1, 0)");
            statement.executeUpdate("INSERT INTO ProductToFlavor (PRODUCTID, FLAVORID) VALUES (74, 0)");
        }

        new ScopePatchReportHandler().generateBranchPatchesXML(new Long[]{72L});

        // The expected path is built from customer 1 and branch 71 of the inserted rows.
        File branchPatches = home.resolve("webapps/DesktopCentral/client-data/1/branch-data/71/branch-patches.xml").toFile();
        assertTrue(branchPatches.isFile());
        String xml = Files.readString(branchPatches.toPath());
        assertTrue(xml.contains("<AffectedProduct PATCHID=\"7301\" PRODUCTID=\"74\"/>"), xml);
        assertTrue(xml.contains("<ProductDetails PLATFORMID=\"1\" PRODUCTID=\"74\"/>"), xml);
    }

    @Test
    void aBranchWithoutManagedComputersLosesItsStoredLanguages() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // Branch 81 gets only a scope link and a language row, with no BranchOfficeDetails
            // row, and processing scope 82 is expected to delete its language row.
            statement.executeUpdate("INSERT INTO ROScopeRel (BRANCH_OFFICE_ID, SUMMARY_SCOPE_ID) VALUES (81, 82)");
            statement.executeUpdate("INSERT INTO BOToLanguageRel (BRANCH_OFFICE_ID, LANGUAGE_ID) VALUES (81, 5)");
        }

        new ScopePatchReportHandler().performBranchOfficeRelatedOperations(List.of(82L));

        assertTrue(DataAccess.get("BOToLanguageRel", new Criteria(Column.getColumn("BOToLanguageRel", "BRANCH_OFFICE_ID"), 81L, QueryConstants.EQUAL)).isEmpty());
    }
}
