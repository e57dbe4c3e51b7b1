package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

/**
 * HTTP Client to make HTTP requests to the iOS enrollment SCEP Servlet
 */
public class MdmIosEnrollmentScepHttpRequester {

    private MdmIosEnrollmentScepHttpRequester() {
    }

    private static final Logger LOGGER = Logger.getLogger("MDMIosEnrollmentClientCertificateLogger");

    /**
     * Public method to make HTTP request for SCEP related operations
     *
     * @param redirectPath Servlet path to which we have to make the HTTP request
     * @param queryParams HTTP Query parameters to passed in the HTTP request
     * @param httpMethod Type of HTTP request, GET or otherwise POST
     * @param messageBody Normally applicable to POST operation
     * @return response body stream, or null when the response is empty or the request failed
     */
    public static InputStream makeHttpRequest(String redirectPath, String queryParams, String httpMethod, byte[] messageBody) {
        // Only the iOS enrollment SCEP servlet path is accepted. Any other path throws before a
        // client is built, and a null path throws NullPointerException.
        if (!redirectPath.equals("/mdm/enrollment/identitycertificate/scep")) {
            throw new IllegalArgumentException();
        }
        // The client is closed on every exit from the try, including the early return.
        try (CloseableHttpClient httpClient = constructHttpClient()) {
            // queryParams is appended after '?' exactly as given.
            final String redirectUrl = MDMApiFactoryProvider.getIosScepEnrollmentAPI().getServerURL() + redirectPath + '?' + queryParams;
            final HttpRequestBase httpRequest = constructHttpRequest(redirectUrl, httpMethod, messageBody);

            final byte[] responseBytes = makeHttpRequestToScepServlet(httpClient, httpRequest);
            // A non-200 response yields an empty array, so callers get null for both failures and
            // empty bodies.
            if (responseBytes != null && responseBytes.length > 0) {
                return new ByteArrayInputStream(responseBytes);
            }

        } catch (Exception e) {
            LOGGER.log(Level.INFO,"MdmIosEnrollmentScepHttpRequester: Exception thrown in Http request handling: ",e);

            // Any failure, including a timeout, also sets the MobileConfigWithApns feature
            // parameter to true before null is returned.
            MDMFeatureParamsHandler.updateMDMFeatureParameter("MobileConfigWithApns", true);
        }
        return null;
    }

    /**
     * Method to make the HTTP Request and return response
     *
     * @param httpClient Reference to the constructed HttpClient before-hand
     * @param httpRequest The GET/POST message request that we have to send
     * @return response body when the servlet returns HTTP 200, otherwise an empty array
     */
    private static byte[] makeHttpRequestToScepServlet(final CloseableHttpClient httpClient, final HttpRequestBase httpRequest) throws IOException {
        // The body is read fully into memory before the response is closed.
        try (CloseableHttpResponse response = httpClient.execute(httpRequest)) {
            final int responseStatusCode = response.getStatusLine().getStatusCode();
            LOGGER.log(Level.INFO, "MdmIosEnrollmentScepHttpRequester: Response returned from actual SCEP Servlet: {0}", responseStatusCode);
            if (responseStatusCode == HttpStatus.SC_OK) {
                return IOUtils.toByteArray(response.getEntity().getContent());
            }
        }

        return new byte[0];
    }

    private static CloseableHttpClient constructHttpClient() {
        // Connect and socket timeouts are both 10 seconds (10000 ms).
        final RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(10000)
                .setSocketTimeout(10000)
                .build();
        final HttpClientBuilder httpClientBuilder = HttpClients.custom().setDefaultRequestConfig(requestConfig);

        embedSslContextToHttpClient(httpClientBuilder);
        return httpClientBuilder.build();
    }

    private static HttpRequestBase constructHttpRequest(final String redirectUrl, final String httpMethod, byte[] messageBody) {
        // The check is case-sensitive, and any method other than "GET" becomes a POST.
        HttpRequestBase request = httpMethod.equals("GET")
                ? new HttpGet(redirectUrl)
                : new HttpPost(redirectUrl);
        // A body is attached only for exactly "POST" with a non-null body, so any other method
        // name sends a POST with no body.
        if (httpMethod.equals("POST") && (messageBody != null)) {
            final HttpEntity entity = new ByteArrayEntity(messageBody);
            ((HttpPost) request).setEntity(entity);
        }
        return request;
    }

    /**
     * Uses the SSL connection socket factory of the iOS SCEP enrollment API, when one is available
     *
     * @param httpClientBuilder HttpClient for which we are going to embed SSL Connection Factory which manages SSL Context
     */
    private static void embedSslContextToHttpClient(final HttpClientBuilder httpClientBuilder) {
        SSLConnectionSocketFactory socketFactory = MDMApiFactoryProvider.getIosScepEnrollmentAPI().getSSLConnectionSocketFactory();
        // Without a factory, the builder keeps its default SSL socket factory.
        if (socketFactory != null) {
            httpClientBuilder.setSSLSocketFactory(socketFactory);
        }
    }

}
