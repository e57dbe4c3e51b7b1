package com.me.dcop.home.factory;

/**
 * Type of the home-page service that HomeServiceOPFactoryProvider loads by name for the deployment (standalone/summary/probe).
 */
public interface HomeService {
}
