/*
 * Runs the web client servlet in an embedded Jetty server beside a stub servlet mapped at the
 * layout page path, then fetches it over HTTP with different query strings. The stub prints the
 * request attributes and the servlet-context title it finds, so each response shows what the
 * servlet set before passing the request on.
 */
package com.adventnet.sym.webclient.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.Test;

class WebClientServletTest {

    /** Stands in for the console's layout page (not part of this server): writes what the servlet set. */
    public static class LayoutPage extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
            // Missing attributes print as "null" through string concatenation, which the second
            // request relies on for hideTabComp.
            response.getWriter().print(request.getAttribute("isMdmUemIframe") + "," + request.getAttribute("hideTabComp") + ","
                    + request.getAttribute("customersegmentation") + "," + request.getServletContext().getAttribute("title"));
        }
    }

    @Test
    void consoleShellForwardsToTheLayoutWithItsSettings() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // Port 0 lets Jetty take any free port; the real one is read from the first connector
        // after start.
        Server server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(WebClientServlet.class, "/webclient");
        context.addServlet(LayoutPage.class, "/jsp/common/emberMainLayout.jsp");
        server.setHandler(context);
        server.start();
        try {
            String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/webclient";
            // The upper-case TRUE still turns on isMdmUemIframe and hideTabComp, and
            // setAllCustomer=true yields customersegmentation false.
            assertEquals("true,true,false,Endpoint Management Server", read(base + "?isMdmUemIframe=TRUE&setAllCustomer=true"));
            // Without isMdmUemIframe, hideTabComp stays unset and prints null; setAllCustomer=no
            // yields customersegmentation true.
            assertEquals("false,null,true,Endpoint Management Server", read(base + "?setAllCustomer=no"));
        } finally {
            server.stop();
        }
    }

    private static String read(String url) throws Exception {
        // getInputStream throws IOException on an error status, so a failing request fails the
        // test rather than returning a body.
        return new String(((HttpURLConnection) new URL(url).openConnection()).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
