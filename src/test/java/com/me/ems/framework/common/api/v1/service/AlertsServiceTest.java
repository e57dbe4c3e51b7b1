/*
 * Saves an alert history duration of 45 days and reads it back, then checks that saving 0 fails
 * and leaves 45 in place.
 */
package com.me.ems.framework.common.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AlertsServiceTest {

    @Test
    void alertHistoryIsKeptForTheDaysSetButNeverForZero() throws Exception {
        AlertsService service = new AlertsService();
        assertEquals("success", service.updateAlertHistoryDuration("45", null).get("status"));
        assertEquals("45", service.getAlertHistoryDuration().get("historyDuration"));
        // The refused value of 0 is reported in the status field, not thrown.
        assertEquals("failure", service.updateAlertHistoryDuration("0", null).get("status"));
        assertEquals("45", service.getAlertHistoryDuration().get("historyDuration"));
    }
}
