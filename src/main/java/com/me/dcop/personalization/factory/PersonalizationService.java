package com.me.dcop.personalization.factory;

/**
 * Type of the personalization service that PersonalizationServiceOPFactoryProvider loads by name for the deployment (standalone/summary/probe).
 */
public interface PersonalizationService {
}
