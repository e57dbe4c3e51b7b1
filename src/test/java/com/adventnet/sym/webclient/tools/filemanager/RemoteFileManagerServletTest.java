package com.adventnet.sym.webclient.tools.filemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.server.toolsgateway.filemanager.FMSession;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.Test;

class RemoteFileManagerServletTest {

    /** Downloads the session's file as the signed-in user with Tools_Write. */
    private static String download(String sessionID, String user) throws Exception {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getParameter") ? sessionID
                        : method.getName().equals("getUserPrincipal") ? (java.security.Principal) () -> user
                        : method.getName().equals("isUserInRole") ? "Tools_Write".equals(args[0]) : null);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ServletOutputStream out = new ServletOutputStream() {
            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }

            public void write(int b) {
                body.write(b);
            }
        };
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class<?>[]{HttpServletResponse.class},
                (proxy, method, args) -> method.getName().equals("getOutputStream") ? out : null);
        new RemoteFileManagerServlet().doGet(request, response);
        return body.toString(StandardCharsets.UTF_8);
    }

    @Test
    void onlyTheTechnicianWhoStartedTheTransferGetsTheFile() throws Exception {
        FMSession session = new FMSession("admin", "notes.txt", 11L);
        session.getByteArrayQueue().put("hello world".getBytes(StandardCharsets.UTF_8));
        session.setFileTransferCompleted(true);
        GatewaySessionManager.getInstance().addSessionObject(12, "fm-1", session);
        assertEquals("", download("fm-1", "jdoe"));
        assertEquals(true, session.getByteArrayQueue().isEmpty());

        session = new FMSession("admin", "notes.txt", 11L);
        session.getByteArrayQueue().put("hello world".getBytes(StandardCharsets.UTF_8));
        session.setFileTransferCompleted(true);
        GatewaySessionManager.getInstance().addSessionObject(12, "fm-2", session);
        assertEquals("hello world", download("fm-2", "Admin"));
    }
}
