package standin.mail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mail server the crash report is sent to (not the real one): a small SMTP server
 * on this machine that keeps every message it receives in memory. JavaMail reaches it through its
 * own web-proxy setting (mail.smtp.proxy.host/port, see {@link #useForJavaMail()}): the client asks
 * "CONNECT host:port" for whatever host the code names and then speaks SMTP to this server, so the
 * code's host placeholder stays. It offers no AUTH, so no password is sent.
 */
public final class SmtpServer {

    /** One received message: recipients and the raw message text. */
    public static final class Mail {
        public final String connectTo;
        public final List<String> to = new ArrayList<>();
        public String data;

        Mail(String connectTo) {
            this.connectTo = connectTo;
        }
    }

    private static SmtpServer instance;
    private final ServerSocket server;
    private final List<Mail> received = new ArrayList<>();

    private SmtpServer(int port) throws Exception {
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "smtp-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the server once per JVM on a free port. */
    public static synchronized SmtpServer start() throws Exception {
        if (instance == null) instance = new SmtpServer(0);
        return instance;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Points JavaMail's SMTP web-proxy setting (read from the system properties) at this server. */
    public SmtpServer useForJavaMail() {
        System.setProperty("mail.smtp.proxy.host", "127.0.0.1");
        System.setProperty("mail.smtp.proxy.port", String.valueOf(getPort()));
        return this;
    }

    /** The messages received so far, oldest first. */
    public synchronized List<Mail> received() {
        return new ArrayList<>(received);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                new Thread(() -> serve(s), "smtp-session").start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            String connect = in.readLine();
            if (connect == null || !connect.startsWith("CONNECT ")) {
                reply(out, "HTTP/1.1 400 Bad Request\r\n");
                return;
            }
            String target = connect.split(" ")[1];
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) { }
            reply(out, "HTTP/1.1 200 Connection established\r\n");
            // JavaMail reads the proxy's answer through a buffer of its own, so the greeting comes a
            // moment later (as from a real mail host behind a proxy) to reach its SMTP reader.
            Thread.sleep(200);
            reply(out, "220 " + target + " ESMTP stand-in");
            Mail mail = null;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
                if (cmd.equals("EHLO") || cmd.equals("HELO")) {
                    reply(out, "250 " + target);
                } else if (cmd.equals("MAIL")) {
                    // The sender address of MAIL is not kept in this stub, while a standard SMTP
                    // server records it as the return path.
                    mail = new Mail(target);
                    reply(out, "250 OK");
                } else if (cmd.equals("RCPT") && mail != null) {
                    mail.to.add(address(line));
                    reply(out, "250 OK");
                } else if (cmd.equals("DATA") && mail != null && !mail.to.isEmpty()) {
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    for (String d = in.readLine(); d != null && !d.equals("."); d = in.readLine()) {
                        data.append(d.startsWith(".") ? d.substring(1) : d).append("\r\n");
                    }
                    mail.data = data.toString();
                    synchronized (this) {
                        received.add(mail);
                    }
                    mail = null;
                    reply(out, "250 OK queued");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else {
                    // RSET, NOOP and any other command get 503 here, while a standard SMTP server
                    // answers RSET and NOOP with 250.
                    reply(out, "503 Bad sequence of commands");
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static String address(String line) {
        int a = line.indexOf('<'), b = line.indexOf('>');
        return a >= 0 && b > a ? line.substring(a + 1, b) : line.substring(line.indexOf(':') + 1).trim();
    }

    private static void reply(OutputStream out, String line) throws Exception {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
