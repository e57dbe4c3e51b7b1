package com.me.dconpremise.server.mesolutions.util.factory;

/**
 * Type of the help-desk solution utility that SolutionFactoryProvider loads by name for the deployment (standalone/summary/probe).
 */
public interface SolutionUtilInterface {
}
