package com.adventnet.sym.webclient.admin.customcolumn;

/**
 * Custom column operations, handed out by DCApiFactoryProvider.getDCCustomColumnHandler().
 */
public interface DCCustomColumnHandler {
}
