package com.me.smp.dcm.core.addon;

/**
 * Work an add-on module does after the security add-on's status or licence changes; the module's
 * own subclass is loaded by class name and told which operation to run.
 */
public abstract class AddonsPostOperationTask {

    public static final String ENABLE_DCP_AGENT = "ENABLE_DCP_AGENT";

    public abstract void addonsOperation(String operationType);
}
