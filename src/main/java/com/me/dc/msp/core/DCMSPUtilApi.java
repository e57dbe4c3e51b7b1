package com.me.dc.msp.core;

/**
 * MSP helpers, handed out by DCApiFactoryProvider.getDCMSPUtilApi().
 */
public interface DCMSPUtilApi {
}
