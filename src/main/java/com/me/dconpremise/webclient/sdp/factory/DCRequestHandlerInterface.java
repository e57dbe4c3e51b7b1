package com.me.dconpremise.webclient.sdp.factory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The user, customer, mapping and branch office requests that the integrated help desk sends to
 * this server; SdpFactoryProvider picks the implementation for the server's role.
 */
public interface DCRequestHandlerInterface {

    boolean validateAPIKey(HttpServletRequest request, HttpServletResponse response, String action);

    void updateMailserverDetails(HttpServletRequest request, HttpServletResponse response) throws IOException;

    void synchronizePluginUser(HttpServletRequest request, HttpServletResponse response);

    void updateCustomerID(HttpServletRequest request, HttpServletResponse response);

    void addCustomer(HttpServletRequest request, HttpServletResponse response);

    void updateCustomer(HttpServletRequest request, HttpServletResponse response);

    void getCustomerID(HttpServletRequest request, HttpServletResponse response);

    void updateMapping(HttpServletRequest request, HttpServletResponse response);

    void deleteMapping(HttpServletRequest request, HttpServletResponse response);

    void addBranchOffice(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
