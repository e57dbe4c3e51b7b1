package com.me.dc.server.factory;

/**
 * Base of DCFactoryConstants: the factory keys shared with other products.
 */
public class DCFactoryConstantsCore {
}
