/*
 * Stores a favourite dashboard row for login 7 under customer 1. The preference bean built for
 * that customer and login routes the home tab to that dashboard, while customer 2 of the same
 * login gets no default.
 */
package com.me.ems.framework.common.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

class DashboardPreferenceServiceTest {

    @Test
    void theDefaultRouteOpensTheLoginsFavouriteDashboardOfTheCustomer() throws Exception {
        Row favourite = new Row("DashboardFavourite");
        favourite.set("LOGIN_ID", 7L);
        favourite.set("CUSTOMER_ID", 1L);
        favourite.set("DASHBOARD_NAME", "patchDashboard");
        WritableDataObject dataObject = new WritableDataObject();
        dataObject.addRow(favourite);
        // DataAccess.add writes the row held in the WritableDataObject to DashboardFavourite
        // before the service builds any route.
        DataAccess.add(dataObject);

        JSONObject route = (JSONObject) DashboardPreferenceService.getInstance().formCustomerPreferenceBean(1L, 7L).getDefaultRoute().get(0);
        assertEquals("home", route.get("mainTab"));
        assertEquals("patchDashboard", route.get("default"));
        // another customer of the same login has no favourite
        assertEquals(null, ((JSONObject) DashboardPreferenceService.getInstance().formCustomerPreferenceBean(2L, 7L).getDefaultRoute().get(0)).get("default"));
    }
}
