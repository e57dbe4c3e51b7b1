package com.adventnet.sym.webclient.admin.customcolumn;

/**
 * Custom column operations, handed out by DCApiFactoryProvider.getDCCustomColumnHandler().
 */
public interface DCCustomColumnHandler {

    /** The select list of the managed computers' custom columns, empty when there are none. */
    String getManagedComputerCustomColumns();
}
