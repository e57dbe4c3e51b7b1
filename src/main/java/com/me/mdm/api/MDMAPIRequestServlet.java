/*
 * Routes MDM API calls by path. init loads conf/mdm-api-handlers.properties from the classpath and
 * turns each path key into a regular expression plus the list of its brace names. service matches
 * the request's path info against these and fills resource_identifier from the captured segments.
 * handle then creates the handler class, calls the method for the HTTP verb and writes its result.
 * A missing properties file leaves no routes, so every call gets 404.
 */
package com.me.mdm.api;

import com.me.dmj.core.error.DmjAPIException;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Serves the MDM API: each path of conf/mdm-api-handlers.properties (e.g.
 * /directory/oauth/{dirclien_id}=handler class) goes to its ApiRequestHandler, the ids in braces
 * become the request's resource_identifier, and the handler's result is written as its "status"
 * with its "RESPONSE" as the body.
 */
public class MDMAPIRequestServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger("MDMApiLogger");
    /**
     * A brace name may hold any character except } and /.
     */
    private static final Pattern PATH_ID = Pattern.compile("\\{([^}/]+)\\}");
    private final Map<Pattern, String[]> handlers = new LinkedHashMap<>();

    @Override
    public void init() {
        Properties paths = new Properties();
        try (InputStream in = MDMAPIRequestServlet.class.getClassLoader().getResourceAsStream("conf/mdm-api-handlers.properties")) {
            if (in != null) {
                paths.load(in);
            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Cannot read the MDM API handlers", ex);
        }
        // Example: /directory/oauth/{dirclien_id} gives the names text "dirclien_id," and the
        // pattern /directory/oauth/([^/]+).
        for (String path : paths.stringPropertyNames()) {
            Matcher ids = PATH_ID.matcher(path);
            StringBuilder names = new StringBuilder();
            while (ids.find()) {
                names.append(ids.group(1)).append(',');
            }
            Pattern pattern = Pattern.compile(PATH_ID.matcher(path).replaceAll("([^/]+)"));
            // Each entry holds the class name and the comma-joined names; iteration follows the
            // order of stringPropertyNames, not the file's line order.
            handlers.put(pattern, new String[]{paths.getProperty(path).trim(), names.toString()});
        }
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getPathInfo() == null ? "" : request.getPathInfo();
        for (Map.Entry<Pattern, String[]> handler : handlers.entrySet()) {
            Matcher matcher = handler.getKey().matcher(path);
            // matches needs the whole path to fit, and the first matching pattern wins.
            if (matcher.matches()) {
                JSONObject resourceIdentifier = new JSONObject();
                // An empty names text must give no names, because splitting "" yields one empty
                // name; split drops the trailing comma. For /directory/oauth/42 the loop puts
                // dirclien_id as the string "42", which APIUtil.getResourceID later turns into a
                // Long.
                String[] names = handler.getValue()[1].isEmpty() ? new String[0] : handler.getValue()[1].split(",");
                for (int i = 0; i < names.length; i++) {
                    resourceIdentifier.put(names[i], matcher.group(i + 1));
                }
                handle(handler.getValue()[0], request, resourceIdentifier, response);
                return;
            }
        }
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    private void handle(String handlerClass, HttpServletRequest request, JSONObject resourceIdentifier, HttpServletResponse response) throws IOException {
        try {
            // A new handler is created for each call through its no-argument constructor; an
            // unknown or wrong class ends in the generic catch and a 500.
            ApiRequestHandler handler = (ApiRequestHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance();
            APIRequest apiRequest = new APIRequest(request, resourceIdentifier);
            Object result;
            switch (request.getMethod()) {
                case "GET":
                    result = handler.doGet(apiRequest);
                    break;
                case "POST":
                    result = handler.doPost(apiRequest);
                    break;
                case "PUT":
                    result = handler.doPut(apiRequest);
                    break;
                case "DELETE":
                    result = handler.doDelete(apiRequest);
                    break;
                // Other verbs, such as HEAD or OPTIONS, get 405 without the handler being called.
                default:
                    response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                    return;
            }
            // A result that is not a JSONObject is parsed from its text, so it must be JSON text.
            // status defaults to 200, and without RESPONSE no body is written.
            JSONObject json = result instanceof JSONObject ? (JSONObject) result : new JSONObject(String.valueOf(result));
            response.setStatus(json.optInt("status", 200));
            if (json.has("RESPONSE")) {
                response.setContentType("application/json");
                response.getWriter().write(String.valueOf(json.get("RESPONSE")));
            }
        } catch (DmjAPIException ex) {
            // A DmjAPIException carries a JAX-RS Response, whose status and entity are written
            // instead.
            Response error = ex.getResponse();
            response.setStatus(error.getStatus());
            if (error.getEntity() != null) {
                response.setContentType("application/json");
                response.getWriter().write(String.valueOf(error.getEntity()));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in the MDM API handler " + handlerClass, ex);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
