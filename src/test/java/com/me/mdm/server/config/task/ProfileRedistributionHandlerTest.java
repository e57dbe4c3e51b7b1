/*
 * Checks two brakes on ProfileRedistributionHandler, which queues an InstallApplication command
 * for the device entries it is given. queuedFor counts the devices attached to a collection's
 * command. With the named feature param switched on, nothing is queued. With a collection limit of
 * 3, the last collection gets nothing, and the profile history records who associated the devices.
 */
package com.me.mdm.server.config.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ProfileRedistributionHandlerTest {

    /**
     * Finds the command by its UUID, which combines the command name and the collection id. No
     * command row means nothing was queued for that collection, so it returns 0.
     */
    private static int queuedFor(long collectionId) throws Exception {
        DataObject command = DataAccess.get("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), "InstallApplication;Collection=" + collectionId, QueryConstants.EQUAL));
        if (command.isEmpty()) {
            return 0;
        }
        return DataAccess.get("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), command.getFirstValue("MdCommands", "COMMAND_ID"), QueryConstants.EQUAL)).size("MdCommandsToDevice");
    }

    @Test
    void redistributionStopsAtTheCollectionLimitAndNotWhileItsFeatureParamIsOn() throws Exception {
        List<ProfileRedistributionHandler.DeviceProfileProperties> entries = new ArrayList<>();
        // Six devices across four collections, listed in the order 9001, 9002, 9003, 9004.
        long[][] collectionAndDevice = {{9001, 1}, {9001, 2}, {9002, 3}, {9003, 4}, {9003, 5}, {9004, 6}};
        for (long[] entry : collectionAndDevice) {
            // Each entry passes a value derived from the collection id (9101 for 9001), then the
            // collection and the device. The last three arguments are the same for every entry.
            entries.add(new ProfileRedistributionHandler.DeviceProfileProperties(entry[0] + 100, entry[0], entry[1], 1L, "admin", 1L));
        }
        Row param = new Row("MDMFeatureParams");
        param.set("FEATURE_NAME", "StopRedistributionTest");
        param.set("FEATURE_ENABLED", true);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(param);
        DataAccess.add(dataObject);
        // With FEATURE_ENABLED true for the name passed to featureParam, this run queues nothing
        // for 9001.
        new ProfileRedistributionHandler(entries, "InstallApplication").featureParam("StopRedistributionTest").execute();
        assertEquals(0, queuedFor(9001));

        new ProfileRedistributionHandler(entries, "InstallApplication").collectionLimit(3).execute();
        assertEquals(2, queuedFor(9001));
        assertEquals(1, queuedFor(9002));
        assertEquals(1, queuedFor(9003));
        // Collection 9004, last in entry order, gets no command under the limit of 3.
        assertEquals(0, queuedFor(9004));
        DataObject history = DataAccess.get("ResourceToProfileHistory", new Criteria(Column.getColumn("ResourceToProfileHistory", "RESOURCE_ID"), 3L, QueryConstants.EQUAL));
        // Device 3's history row records the 1L passed in its entry as ASSOCIATED_BY.
        assertEquals(1L, history.getFirstValue("ResourceToProfileHistory", "ASSOCIATED_BY"));
    }
}
