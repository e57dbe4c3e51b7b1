/*
 * Answers the checks a column transformer makes while rendering a request; only isUserInRole reads
 * the request, while the edition and vulnerability checks ask the customer utilities and ignore
 * the request argument.
 */
package com.adventnet.sym.webclient.utils;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import javax.servlet.http.HttpServletRequest;

/**
 * Checks that column transformers make for the request being rendered.
 */
public class TransformerUtils {

    public static boolean isUserInRole(HttpServletRequest request, String role) {
        return request.isUserInRole(role);
    }

    public static boolean isPMP(HttpServletRequest request) {
        return CustomerInfoUtil.getInstance().isPMP();
    }

    public static boolean isVMPProduct(HttpServletRequest request) {
        return CustomerInfoUtil.isVMPProduct();
    }

    public static boolean isVulnerabilityEnabled(HttpServletRequest request) {
        return com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.isVulnerabilityEnabled();
    }
}
