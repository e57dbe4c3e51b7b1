package com.me.dc.common.core;

import com.me.ems.framework.common.core.JerseyControllerLoader;

/**
 * The providers under which the services register their JAX-RS resources with JerseyControllerLoader.
 */
public enum DCProvider implements JerseyControllerLoader.Provider {
    DCAPI
}
