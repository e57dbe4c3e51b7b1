package com.adventnet.sym.webclient.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class RemoteControlColumnTransformerTest {

    private static TransformerContext cell(String column, Object value) {
        HttpReqWrapper request = new HttpReqWrapper("/") {
            @Override
            public boolean isUserInRole(String role) {
                return "Inventory_Read".equals(role);
            }
        };
        TransformerContext context = new TransformerContext();
        context.setViewContext(new ViewContext("RDSConnectionsView", request));
        context.setProperty(column, column, null, value);
        context.setAssociatedPropertyValue("Resource.RESOURCE_ID", 11L);
        context.setAssociatedPropertyValue("Resource.NAME", "pc-11");
        context.setAssociatedPropertyValue(column, value);
        return context;
    }

    @Test
    void aComputerNameLinksToItsInventory() throws Exception {
        TransformerContext name = cell("Resource.NAME", "pc-11");
        new RemoteControlColumnTransformer().renderCell(name);
        JSONObject payload = (JSONObject) name.getRenderedAttributes().get("PAYLOAD");
        assertEquals("dc.inventory.computers.computer", payload.getJSONObject("link").getString("route"));
        assertEquals("11", payload.getString("resourceId"));
    }
}
