package com.adventnet.sym.server.sdp;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens connections to the help desk; the handler is loaded by class name.
 */
public interface SDPConnInterface {
    URLConnection createSDPURLConnection(URL url, String contentType, boolean doInput, boolean doOutput, boolean isItForDataPost, boolean isMSP) throws IOException;

    String createSDPUrlConnection(String url, String method);
}
