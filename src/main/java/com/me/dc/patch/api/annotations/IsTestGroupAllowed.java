/*
 * A member-less JAX-RS name-binding marker, kept at runtime, that ties filters or interceptors
 * bearing it to annotated methods.
 */
package com.me.dc.patch.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.NameBinding;

@NameBinding
@Target({ElementType.METHOD, ElementType.PACKAGE})
@Retention(RetentionPolicy.RUNTIME)
public @interface IsTestGroupAllowed {
}
