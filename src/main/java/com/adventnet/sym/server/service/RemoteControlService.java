/*
 * Runs the remote-control service and does work only when the desktop module state is true.
 * synchronousStart then loads the on-premise or SAS handler by reflection, and asynchronousStart
 * replaces it with the factory's handler. The stop and destroy callbacks only log; the handler
 * stored in the static field is never destroyed here.
 */
package com.adventnet.sym.server.service;

import com.adventnet.persistence.DataObject;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.service.AbstractServiceImpl;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteControlService extends AbstractServiceImpl {

    /**
     * Uses a named logger, and java.util.logging returns the same logger for that name anywhere in
     * the JVM, so output mixes with other users of "RDSLogger".
     */
    private Logger logger = Logger.getLogger("RDSLogger");
    
    /**
     * Static and shared; it stays null when the desktop module state is false.
     */
    private static ServiceHandlerAPI handlerObj = null;
    private static String onPremiseHandler = "com.me.dconpremise.server.service.RemoteControlServiceHandler";
    private static String cloudHandler = "com.me.dccloud.server.service.RemoteControlServiceHandler";
    
    @Override
    public void synchronousCreate(DataObject dobj) {

        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        logger.log(Level.INFO, "Creating Remote Control Service...");
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
     }

    @Override
    public void synchronousDestroy() {
        logger.log(Level.INFO, "Destroying Remote Control Service...");
    }

    @Override
    public void asynchronousStart() throws Exception {

        // The same gate appears in synchronousStart, so with the module off neither start method
        // assigns or initiates a handler.
        if (DMApplicationHandler.getInstance().getDesktopModuleState()) {
            logger.log(Level.INFO, "Inside asynchronousStart method of RemoteControlService");
            handlerObj = DCApiFactoryProvider.getRCServiceHandler();
            // No null check, so the call relies on the factory returning a handler whenever the
            // module state is true.
            handlerObj.asynchronousInitiate();
        }
    }

    @Override
    public void synchronousStart() throws Exception {
        if (DMApplicationHandler.getInstance().getDesktopModuleState()) {
            logger.log(Level.INFO, "Starting Remote Control Service...");
            CustomerInfoUtil.getInstance();
            if (!CustomerInfoUtil.isSAS()) {
                // The cast requires the loaded class to implement ServiceHandlerAPI; otherwise
                // ClassCastException leaves synchronousStart.
                handlerObj = (ServiceHandlerAPI) Class.forName(onPremiseHandler).newInstance();
                handlerObj.synchronousInitiate();
            } else {
                handlerObj = (ServiceHandlerAPI) Class.forName(cloudHandler).newInstance();
                handlerObj.synchronousInitiate();
            }
        }else{
            logger.log(Level.INFO, "Not needed for mdm_product hence, bypassed");
        }
    }
    
    @Override
    public void synchronousStop() throws Exception {
    	logger.log(Level.INFO, "Stopping Remote Control Service...");
    }

}
