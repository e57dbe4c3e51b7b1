package com.me.dc.server.factory;

/**
 * Agent approval helpers, handed out by DCApiFactoryProvider.getSoMApprovalApi().
 */
public interface SoMApprovalApi {
}
