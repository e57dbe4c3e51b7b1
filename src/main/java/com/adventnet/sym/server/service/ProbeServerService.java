/*
 * Runs the probe-server service, and each lifecycle step does work only when
 * SyMUtil.isProbeServer() is true. synchronousCreate and synchronousStart each build a fresh
 * on-premise handler by reflection, but only when not SAS, because no cloud handler name exists.
 * asynchronousStart switches to the factory handler and skips initiation if the factory returns
 * null. synchronousStop destroys the current handler, while synchronousDestroy does nothing.
 */
package com.adventnet.sym.server.service;

import com.adventnet.persistence.DataObject;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.service.AbstractServiceImpl;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ProbeServerService extends AbstractServiceImpl {

	private static Logger logger = Logger.getLogger(ProbeServerService.class.getName());

	/**
	 * Static and shared. It stays null on SAS unless the factory in asynchronousStart supplies a
	 * handler.
	 */
	private static ServiceHandlerAPI handlerObj = null;
	private static String onPremiseHandler = "com.me.dconpremise.server.service.summaryserver.probe.ProbeServerServiceHandler";

	@Override
	public void synchronousCreate(final DataObject dobj) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		// the service will be created only on the probe server
		if (SyMUtil.isProbeServer()) {
			ProbeServerService.logger.log(Level.INFO, "_____________________________________________________________________________________________");
			ProbeServerService.logger.log(Level.INFO, "Creating Probe Server Service...");
			ProbeServerService.logger.log(Level.INFO, "_____________________________________________________________________________________________");

			CustomerInfoUtil.getInstance();
			if (!CustomerInfoUtil.isSAS()) {
				// Creates one handler and calls initialize on it, a different entry point from the
				// synchronousInitiate used at start.
				ProbeServerService.handlerObj = (ServiceHandlerAPI) Class.forName(onPremiseHandler).newInstance();
				ProbeServerService.handlerObj.initialize();
			}
		}
	}

	@Override
	public void synchronousDestroy() {
	}

	@Override
	public void synchronousStart() throws Exception {
		// execute the following code only on the probe server
		if (SyMUtil.isProbeServer()) {
			ProbeServerService.logger.log(Level.INFO, "Starting Probe Server Service...");
			CustomerInfoUtil.getInstance();
			if (!CustomerInfoUtil.isSAS()) {
				// Creates a second instance that replaces the one from synchronousCreate, so
				// initialize and synchronousInitiate run on different objects.
				ProbeServerService.handlerObj = (ServiceHandlerAPI) Class.forName(onPremiseHandler).newInstance();
				ProbeServerService.handlerObj.synchronousInitiate();
			}
			ProbeServerService.logger.log(Level.INFO, "Started Probe Server Service...");

		}
	}

	@Override
	public void asynchronousStart() throws Exception {
		// execute the following code only on the probe server
		if (SyMUtil.isProbeServer()) {
			ProbeServerService.logger.log(Level.INFO, "Inside asynchronousStart of Probe Server Service...");
			ProbeServerService.handlerObj = DCApiFactoryProvider.getProbeServerServiceHandler();
			// On SAS no reflective handler is built, so this factory result is the only handler; a
			// null result leaves handlerObj null.
			if(ProbeServerService.handlerObj != null){
				ProbeServerService.handlerObj.asynchronousInitiate();
			}
		}
	}

	@Override
	public void synchronousStop() throws Exception {
		// execute the following code only on the probe server
		if (SyMUtil.isProbeServer()) {
			ProbeServerService.logger.log(Level.INFO, "Stopping Probe Server Service...");
			// No handler may have been assigned, for example on SAS when the factory
			// returned null, so destroy is guarded.
			if (ProbeServerService.handlerObj != null) {
				ProbeServerService.handlerObj.destroy();
			}
			ProbeServerService.logger.log(Level.INFO, "Stopping Probe Server Service...");
		}
	}

}
