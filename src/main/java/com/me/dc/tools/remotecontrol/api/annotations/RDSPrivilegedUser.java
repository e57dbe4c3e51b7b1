package com.me.dc.tools.remotecontrol.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.NameBinding;

/**
 * JAX-RS name binding: the remote-control call is open to users with remote-control rights, and
 * those with only read rights get a view-only session ("forceViewOnly").
 */
@NameBinding
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RDSPrivilegedUser {
}
