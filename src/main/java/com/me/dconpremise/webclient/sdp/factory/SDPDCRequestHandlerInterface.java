/*
 * Declares the second half of the help desk's server-side contract. Each method reads its input
 * from the request and answers through the response. Only updateSDPDetails and addConfig also
 * receive the action string.
 */
package com.me.dconpremise.webclient.sdp.factory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server, configuration, package, script and announcement requests that the integrated help
 * desk sends to this server; SdpFactoryProvider picks the implementation for the server's role.
 */
public interface SDPDCRequestHandlerInterface {

    /**
     * Declared to throw Exception, so an implementation may pass on any checked failure to its
     * caller instead of writing an error answer itself.
     */
    void updateSDPDetails(HttpServletRequest request, HttpServletResponse response, String action) throws Exception;

    void addConfig(HttpServletRequest request, HttpServletResponse response, String action) throws Exception;

    /**
     * Has the same signature as the method of that name in DCRequestHandlerInterface, so one class
     * can implement both interfaces with a single method. It is the only method here that returns
     * a value to its caller.
     */
    boolean validateAPIKey(HttpServletRequest request, HttpServletResponse response, String action);

    void addServerConfig(HttpServletRequest request, HttpServletResponse response);

    void getDCServerVersionDetails(HttpServletRequest request, HttpServletResponse response) throws IOException;

    void getIsDCUserLimitReachedDetails(HttpServletRequest request, HttpServletResponse response) throws IOException;

    void sendAddedPackageDetails(HttpServletRequest request, HttpServletResponse response) throws Exception;

    void sendDCServerStatus(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    void createConfigration(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    void deleteCollection(HttpServletRequest request, HttpServletResponse response);

    void sendAddedScriptsDetails(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    void sendScriptToCustomerDetails(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    void sendPackageToCustomerDetails(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    void configureRdsPromptSettings(HttpServletRequest request, HttpServletResponse response);

    void deleteAnnouncement(HttpServletRequest request, HttpServletResponse response);

    void changeAnnouncementStatus(HttpServletRequest request, HttpServletResponse response);
}
