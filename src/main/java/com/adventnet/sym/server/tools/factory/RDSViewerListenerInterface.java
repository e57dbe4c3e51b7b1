/*
 * Declares the callbacks that report a remote viewer's connect and disconnect to a summary server.
 * Both default methods throw a checked Exception, so a class that does not override one fails
 * whenever that method is called through it.
 */
package com.adventnet.sym.server.tools.factory;

public interface RDSViewerListenerInterface {


    public default void updateViewerConnectDataToSummaryServer(Long viewerID, String userName,
                    String ipAddress, final Long resourceID, Object name,
                    Object domain_netbios_name, String connectionIds, final Long customerId, final Integer initiatedServer) throws Exception{
        throw new Exception("Invalid Implementation");
    }

    public default void updateViewerDisconnectDataToSummaryServer(Long resourceID, Object name,
                    Object domain_netbiosname, String userName, Long viewerID, String viewerType, String meetingKey, String ipAddress) throws Exception{
        throw new Exception("Invalid Implementation");

    }
}
