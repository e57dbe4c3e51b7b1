package com.me.dmj.core.util;

import java.util.Set;

/**
 * The REST framework's helpers handed out by the registry (DmFactoryKeys.UTIL_API).
 */
public interface DmjUtilApi {

    /** The framework's own JAX-RS classes, which each product's controller set starts from. */
    Set<Class<?>> getDmjJerseyControllers();
}
