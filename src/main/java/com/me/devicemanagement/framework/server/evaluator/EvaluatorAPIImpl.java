/*
 * Counts one use of a module and feature on an evaluation licence. It reads the
 * EvaluatorClickCount row for that pair, then either inserts it with a count of 1 or writes it
 * back one higher. On any other licence it returns without touching the database. Database errors
 * are logged rather than thrown, so counting never interrupts the caller.
 */
package com.me.devicemanagement.framework.server.evaluator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the click counts of an evaluation licence in EvaluatorClickCount; other licences count nothing.
 */
public class EvaluatorAPIImpl implements EvaluatorAPI {

    private static final Logger LOGGER = Logger.getLogger(EvaluatorAPIImpl.class.getName());

    @Override
    public void addOrIncrementClickCountForTrialUsers(String module, String feature) {
        if (!LicenseProvider.getGeneralLicenseAPI().isEvaluationLicense()) {
            return;
        }
        try {
            Criteria criteria = new Criteria(Column.getColumn("EvaluatorClickCount", "MODULE"), module, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("EvaluatorClickCount", "FEATURE"), feature, QueryConstants.EQUAL));
            DataObject countDO = DataAccess.get("EvaluatorClickCount", criteria);
            // No row exists yet for this module and feature, so the first click creates one with
            // CLICK_COUNT 1.
            if (countDO.isEmpty()) {
                Row row = new Row("EvaluatorClickCount");
                row.set("MODULE", module);
                row.set("FEATURE", feature);
                row.set("CLICK_COUNT", 1);
                countDO.addRow(row);
                DataAccess.add(countDO);
            } else {
                Row row = countDO.getRow("EvaluatorClickCount");
                // Read and write back: a count of 4 becomes 5. A null count throws on unboxing,
                // and the catch below logs it.
                row.set("CLICK_COUNT", (Integer) row.get("CLICK_COUNT") + 1);
                countDO.updateRow(row);
                DataAccess.update(countDO);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while counting " + module + "/" + feature, e);
        }
    }
}
