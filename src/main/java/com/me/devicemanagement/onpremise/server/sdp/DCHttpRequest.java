package com.me.devicemanagement.onpremise.server.sdp;

import java.security.Principal;

/**
 * Request helpers of the on-premise server.
 */
public class DCHttpRequest {

    /** A principal known by its name alone. */
    public static class SimplePrincipal implements Principal {
        private final String name;

        public SimplePrincipal(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
