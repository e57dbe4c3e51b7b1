/*
 * Implements InventoryAPI by handing each processor-info request for a resource ID to the shared
 * InvReportsUtil instance and returning its list unchanged.
 */
package com.me.dc.inventory.gateway;

import com.adventnet.sym.webclient.inventory.InvReportsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.List;

public class InventoryAPIDirectory implements InventoryAPI {

	@Override
	public List getProcessorInfo(Long resourceID) throws SyMException {
		return InvReportsUtil.getInstance().getProcessorInfo(resourceID);
	}

}
