package com.me.idps.core.factory;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Directory access by directory type. On-premises Active Directory (type 2) is reachable when its
 * domain controller answers on the LDAP port (the domain's PORT_NO, else 389); it has no OAuth sign-in. The cloud directories sign
 * in with the OAuth type equal to their directory type; their sign-in service is not run here, so
 * the sign-in URL is this server's own OAuth path (idps.oauth.url, default /idps/oauth).
 */
public class IdpsFactoryProvider {

    private static final Logger LOGGER = Logger.getLogger("IdpsLogger");
    public static final int ACTIVE_DIRECTORY = 2;
    private static final int LDAP_PORT = 389;
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    public static IdpsAccessAPI getIdpsAccessAPI(final int clientType) {
        return new IdpsAccessAPI() {
            @Override
            public int getOAuthType() {
                return clientType == ACTIVE_DIRECTORY ? -1 : clientType;
            }

            @Override
            public boolean isADDomainReachable(Properties domainProps) {
                String host = domainProps.getProperty("DC_NAME", domainProps.getProperty("NAME"));
                try (Socket socket = new Socket()) {
                    Object port = domainProps.get("PORT_NO");
                    socket.connect(new InetSocketAddress(host, port == null ? LDAP_PORT : (Integer) port), CONNECT_TIMEOUT_MILLIS);
                    return true;
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "Domain controller {0} not reachable: {1}", new Object[]{host, e.getMessage()});
                    return false;
                }
            }
        };
    }

    public static IdpsOauthAPI getOauthImpl(final int oauthType) {
        return (remoteAddr, userAgent, customerId, id, domainName, resourceUniqueId, invokerId, oauthState, isReauth, extraParams) -> {
            String base = System.getProperty("idps.oauth.url", "/idps/oauth");
            return base + "/" + oauthType + "?customerId=" + customerId + "&domain=" + URLEncoder.encode(String.valueOf(domainName), StandardCharsets.UTF_8.name())
                    + "&invoker=" + invokerId + "&state=" + URLEncoder.encode(String.valueOf(oauthState), StandardCharsets.UTF_8.name());
        };
    }
}
