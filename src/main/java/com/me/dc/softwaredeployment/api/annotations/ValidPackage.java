package com.me.dc.softwaredeployment.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checked on the resource method by SoftwareDeploymentAuthorizationFilter: the software package named in the request belongs to the request's customer and user.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidPackage {
}
