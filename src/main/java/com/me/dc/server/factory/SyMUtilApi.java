/*
 * Declares server utilities without bodies: recording server details from Properties, reading the
 * server OS and NAT url, locating a managed device, rendering a table cell and checking ports.
 * Callers depend only on this contract, so the implementation decides the behaviour behind each
 * method, including when the declared exceptions are thrown.
 */
package com.me.dc.server.factory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Server utilities that modules outside the server core reach through the registry.
 */
public interface SyMUtilApi {

    void addOrUpdateDCServerInfo(Properties customerInfoProps);

    String getCurrentMethodName();

    String fillgaps(String strVal, int gaplen);

    void dataPopulationFileHandling(String dcFileLocation, String append1, String append2, String customerMessage);

    /**
     * Declares DataAccessException, so callers must handle a failed database read.
     */
    Long getManagedDeviceID(Long resourceId) throws DataAccessException;

    String getServerOS() throws Exception;

    String getServerNATURL();

    void hideOrUnhideIPchangeMsg();

    void renderResourceActionEmber(TransformerContext tableContext, HashMap col1map, Object value, String id, JSONObject jsonobject) throws Exception;

    /**
     * Takes the plain and secure port numbers and answers an int; failures come as SyMException.
     */
    int getFirewallAndDCOMSettings(int port, int securePort) throws SyMException;
}
