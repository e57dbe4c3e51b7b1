package com.me.dc.server.factory;

import com.me.dc.common.api.utils.DCAPIException;

import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * Moving the server to another machine: the current details, the migration settings saved for the
 * new server, their revert and the steps to follow. Handed out by
 * ServerServiceFactoryProvider.getServerMigrationService().
 */
public interface ServerMigrationService {
    Map getMigrationDetails() throws DCAPIException;

    Response saveMigrationSettings(Map migrationDetails) throws DCAPIException;

    Response revertMigrationSettings() throws DCAPIException;

    Response downloadMigrationSteps() throws DCAPIException;
}
