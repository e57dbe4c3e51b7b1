/*
 * Unit-tests CustomerSegmentedFilter without a running container. Two empty methods carry the two
 * forms of @CustomerSegmented, and filterFor plants a ResourceInfo pointing at one of them into
 * the filter's private field. request builds a Jersey ContainerRequest with an optional X-Customer
 * header. Each test runs filter and then reads the X-Customer request property it leaves.
 */
package com.me.dc.common.api.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.me.dc.common.api.annotations.CustomerSegmented;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;

import javax.ws.rs.container.ResourceInfo;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ContainerRequest;
import org.junit.jupiter.api.Test;

class CustomerSegmentedFilterTest {

    @CustomerSegmented
    public void headerOnly() {
    }

    @CustomerSegmented(allowQueryParamValue = true)
    public void queryAllowed() {
    }

    private static ContainerRequest request(String uri, String customerHeader) {
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/api/"), URI.create(uri), "GET", null, new MapPropertiesDelegate());
        if (customerHeader != null) {
            request.header("X-Customer", customerHeader);
        }
        return request;
    }

    /**
     * Reflection is needed because resourceInfo is normally injected by the container, which is
     * absent here; the anonymous ResourceInfo returns the named method of this class.
     */
    private static CustomerSegmentedFilter filterFor(String methodName) throws Exception {
        Method method = CustomerSegmentedFilterTest.class.getMethod(methodName);
        CustomerSegmentedFilter filter = new CustomerSegmentedFilter();
        Field field = CustomerSegmentedFilter.class.getDeclaredField("resourceInfo");
        field.setAccessible(true);
        field.set(filter, new ResourceInfo() {
            public Method getResourceMethod() {
                return method;
            }

            public Class<?> getResourceClass() {
                return CustomerSegmentedFilterTest.class;
            }
        });
        return filter;
    }

    @Test
    void headerBecomesTheRequestPropertyTheControllersRead() throws Exception {
        ContainerRequest request = request("http://localhost/api/inventory/hardware/5", "12");
        filterFor("headerOnly").filter(request);
        assertEquals("12", request.getProperty("X-Customer"));
    }

    @Test
    void queryParameterCountsOnlyWhereTheAnnotationAllowsIt() throws Exception {
        // customerID=7 in the query becomes the property only for the method with
        // allowQueryParamValue = true; for the header-only method the property is expected to be
        // anything but 7.
        ContainerRequest allowed = request("http://localhost/api/rds/5/recordedFile?customerID=7", null);
        filterFor("queryAllowed").filter(allowed);
        assertEquals("7", allowed.getProperty("X-Customer"));

        ContainerRequest notAllowed = request("http://localhost/api/rds/5/recordedFile?customerID=7", null);
        filterFor("headerOnly").filter(notAllowed);
        assertNotEquals("7", notAllowed.getProperty("X-Customer"));
    }
}
