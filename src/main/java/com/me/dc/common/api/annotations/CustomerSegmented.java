package com.me.dc.common.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.NameBinding;

/**
 * JAX-RS name binding: the resource works on one customer's data. CustomerSegmentedFilter, which
 * runs for every resource, reads its options.
 */
@NameBinding
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CustomerSegmented {

    /** On an MSP server a request without a customer is refused. */
    boolean requireCustomerID() default false;

    /** The customer may also come as the query parameter customerID (links opened by the browser). */
    boolean allowQueryParamValue() default false;
}
