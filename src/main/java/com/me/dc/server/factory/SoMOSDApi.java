package com.me.dc.server.factory;

/**
 * Operating-system deployment operations that the scope-of-management module calls; DCOSDApi adds the rest.
 */
public interface SoMOSDApi {
}
