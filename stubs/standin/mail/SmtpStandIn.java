// Stand-in for a mail server: an SMTP server on this machine (HELO/EHLO, MAIL FROM, RCPT TO, DATA,
// QUIT) that keeps the text (headers and body, lines ended by \n) of each mail it accepts instead
// of delivering it. The server reaches it through the settings mail.host and mail.port.
package standin.mail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmtpStandIn {

    private final List<String> mails = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    /** The text of each mail accepted so far. */
    public List<String> getMails() {
        return mails;
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the port. */
    public int start(int port) throws Exception {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try (Socket socket = serverSocket.accept()) {
                    serve(socket);
                } catch (Exception ignored) {
                    // a closed server socket ends the loop
                }
            }
        }, "SmtpStandIn");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws Exception {
        serverSocket.close();
    }

    private void serve(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        reply(out, "220 localhost SMTP stand-in");
        String line;
        while ((line = in.readLine()) != null) {
            String command = line.toUpperCase();
            if (command.equals("DATA")) {
                reply(out, "354 End data with <CR><LF>.<CR><LF>");
                StringBuilder data = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    data.append(line.startsWith("..") ? line.substring(1) : line).append("\n");
                }
                mails.add(data.toString());
                reply(out, "250 OK");
            } else if (command.equals("QUIT")) {
                reply(out, "221 Bye");
                return;
            } else {
                reply(out, "250 OK");
            }
        }
    }

    private static void reply(Writer out, String reply) throws Exception {
        out.write(reply + "\r\n");
        out.flush();
    }

    /** java standin.mail.SmtpStandIn port: prints each mail it accepts */
    public static void main(String[] args) throws Exception {
        SmtpStandIn standIn = new SmtpStandIn();
        System.out.println("SMTP stand-in on 127.0.0.1:" + standIn.start(Integer.parseInt(args[0])));
        for (int printed = 0; ; Thread.sleep(500)) {
            while (printed < standIn.getMails().size()) {
                System.out.println(standIn.getMails().get(printed++));
            }
        }
    }
}
