/*
 * Rejects requests to patch API methods based on marker annotations on the matched resource
 * method. Before that method runs, the filter checks each annotation that is present against its
 * condition, which is either a feature flag from PatchFeatureFlags or demo mode. When a condition
 * holds, it aborts the request with a 401 response. The download-window and test-group checks
 * report a license error, and the others report a generic unauthorized error.
 */
package com.me.dc.patch.api.filters;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.core.featureflags.PatchFeatureFlags;
import com.me.dc.patch.api.annotations.IsBIOSCredentialAllowed;
import com.me.dc.patch.api.annotations.IsDownloadWindowAllowed;
import com.me.dc.patch.api.annotations.IsTestGroupAllowed;
import com.me.dc.patch.api.annotations.NotDemoMode;
import com.me.dc.patch.api.annotations.NotPMPProfessionalEdition;
import com.me.dc.patch.api.annotations.NotVMPProfessionalEdition;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

/**
 * JAX-RS runs request filters in ascending priority order, so this filter runs after any filter
 * with a lower value, including the standard authentication (1000) and authorization (2000)
 * priorities.
 */
@Priority(2504)
@Provider
public class PatchAuthorizationFilter implements ContainerRequestFilter {

    /**
     * Injected by the runtime, this gives the resource method Jersey matched, and that method's
     * annotations drive every check below.
     */
    @Context
    private ResourceInfo resourceInfo;

    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {

        // Both responses use status 401 and differ only in error code and message key; they are
        // built on every request even when no check fails.
        Response ACCESS_DENIED = DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
        Response PROFESSIONAL_ACCESS_DENIED = DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.INCOMPATIBLE_LICENSE, "dc.rest.patch.feature_license_invalid");
        Method method = resourceInfo.getResourceMethod();
        PatchFeatureFlags patchFeatureFlags = new PatchFeatureFlags();

        // Edition checks deny when the flag method returns true, whereas the feature checks below
        // deny when it returns false.
        if(method.isAnnotationPresent(NotVMPProfessionalEdition.class) && patchFeatureFlags.denyRequestForVMPProfessionalEdition()) {
            containerRequestContext.abortWith(ACCESS_DENIED);
        }
        if(method.isAnnotationPresent(IsDownloadWindowAllowed.class) && !patchFeatureFlags.isDownloadWindowAllowed()) {
            containerRequestContext.abortWith(PROFESSIONAL_ACCESS_DENIED);
        }
        if(method.isAnnotationPresent(IsTestGroupAllowed.class) && !patchFeatureFlags.isTestGroupAllowed()) {
            containerRequestContext.abortWith(PROFESSIONAL_ACCESS_DENIED);
        }
        if(method.isAnnotationPresent(IsBIOSCredentialAllowed.class) && !patchFeatureFlags.isBIOSCredentialAllowed()) {
            containerRequestContext.abortWith(ACCESS_DENIED);
        }
        if(method.isAnnotationPresent(NotPMPProfessionalEdition.class) && patchFeatureFlags.denyRequestForPMPProfessionalEdition()) {
            containerRequestContext.abortWith(ACCESS_DENIED);
        }
        if(method.isAnnotationPresent(NotDemoMode.class) && ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
            containerRequestContext.abortWith(ACCESS_DENIED);
        }


    }
}
