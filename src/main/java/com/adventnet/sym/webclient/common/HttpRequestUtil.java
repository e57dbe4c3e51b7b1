/*
 * Reads the whole body of a posted request as text, through the request's character reader.
 */
package com.adventnet.sym.webclient.common;

import java.io.IOException;
import java.io.Reader;
import javax.servlet.http.HttpServletRequest;

/**
 * Reads what agents post to the servlets.
 */
public class HttpRequestUtil {

    public String getPostContentData(HttpServletRequest request) throws IOException {
        StringBuilder content = new StringBuilder();
        char[] buffer = new char[500];
        Reader reader = request.getReader();
        int read;
        // read returns -1 at the end of the stream; each chunk of up to 500 characters is appended
        // only as far as it was filled.
        while ((read = reader.read(buffer)) > -1) {
            content.append(buffer, 0, read);
        }
        return content.toString();
    }
}
