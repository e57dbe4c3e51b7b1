package com.me.devicemanagement.framework.webclient.common;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

/**
 * Helpers of the web client: the logged-in user of a request, request bodies read in their own
 * character set, and remarks rendered for the console's tables.
 */
public class SYMClientUtil {
    private static final Logger LOGGER = Logger.getLogger(SYMClientUtil.class.getName());
    private static SYMClientUtil symClientUtil = null;

    public static synchronized SYMClientUtil getInstance() {
        if (symClientUtil == null) {
            symClientUtil = new SYMClientUtil();
        }
        return symClientUtil;
    }

    /** Login id of the user the request is served for. */
    public static Long getLoginId(HttpServletRequest request) {
        return ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
    }

    /**
     * A reader of the request body in its character set: a byte order mark decides (UTF-8,
     * UTF-16LE/BE, dropped from the text), else the request's encoding, else UTF-8.
     */
    public Reader getProperEncodedReader(HttpServletRequest request, Reader reader) throws Exception {
        InputStream in = new BufferedInputStream(request.getInputStream());
        in.mark(3);
        int first = in.read();
        int second = in.read();
        int third = in.read();
        Charset charset;
        int bomLength;
        if (first == 0xEF && second == 0xBB && third == 0xBF) {
            charset = StandardCharsets.UTF_8;
            bomLength = 3;
        } else if (first == 0xFF && second == 0xFE) {
            charset = StandardCharsets.UTF_16LE;
            bomLength = 2;
        } else if (first == 0xFE && second == 0xFF) {
            charset = StandardCharsets.UTF_16BE;
            bomLength = 2;
        } else {
            charset = request.getCharacterEncoding() != null ? Charset.forName(request.getCharacterEncoding()) : StandardCharsets.UTF_8;
            bomLength = 0;
        }
        in.reset();
        in.skip(bomLength);
        return new InputStreamReader(in, charset);
    }

    /**
     * Puts the remark text (an I18N key with its "@@@"-separated arguments) in the column's VALUE
     * and, in its PAYLOAD, whether it is an error and whether its error help is shown.
     */
    public static void emberRenderRemarksWithKB(TransformerContext tableContext, HashMap columnProperties, String remarks, String remarksArgs, boolean isErr, boolean showErr) {
        try {
            Object[] args = remarksArgs == null || remarksArgs.isEmpty() ? new Object[0] : (Object[]) remarksArgs.split("@@@");
            String text = remarks == null ? "" : I18N.getMsg(remarks, args);
            JSONObject payload = new JSONObject();
            payload.put("remarks", text);
            payload.put("isError", isErr);
            payload.put("showError", showErr);
            columnProperties.put("VALUE", text);
            columnProperties.put("PAYLOAD", payload);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to render remarks " + remarks, ex);
        }
    }
}
