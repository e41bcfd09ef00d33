/*
 * Stand-in for the charity's report server (report_email.php) and mailer (email.php,
 * email_contact.php), which can't be had here: an HTTP server on this machine's loopback that keeps
 * every report or email it receives in a folder of its own under the outbox folder, one file a
 * field, as those servers would send them on. Tests and runs point reportFragment.urlString and
 * APIManager's urls at it.
 */
package outbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;

public class OutboxServer {
    private final File outbox;
    private final HttpServer server;
    private final AtomicInteger received = new AtomicInteger();

    public OutboxServer(File outbox) throws IOException {
        this.outbox = outbox;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/report_email.php", this::report);
        server.createContext("/", this::mail);
        server.start();
    }

    public String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A multipart report: each text field is kept as a file named after it (a later part of the
     * same name replaces it), each attached file as the field's name, a dash and the file's name.
     * The reply is "success", or "failled" and the reason.
     */
    private void report(HttpExchange exchange) throws IOException {
        String reply = "success";
        try {
            File folder = newFolder("report");
            FileItemIterator parts = new FileUpload().getItemIterator(requestContext(exchange));
            while (parts.hasNext()) {
                FileItemStream part = parts.next();
                String name = part.isFormField() ? part.getFieldName() : part.getFieldName() + "-" + new File(part.getName()).getName();
                try (InputStream in = part.openStream()) {
                    Files.copy(in, new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (Exception e) {
            reply = "failled: " + e.getMessage();
        }
        send(exchange, reply);
    }

    /**
     * A form post with the field "message" is kept in a file named message; the reply is
     * {"success":"success"}, or the reason it failed in that field. A GET only answers 200.
     */
    private void mail(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            send(exchange, "online");
            return;
        }
        String result = "no message";
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2 && URLDecoder.decode(field[0], StandardCharsets.UTF_8).equals("message")) {
                    String message = URLDecoder.decode(field[1], StandardCharsets.UTF_8);
                    Files.writeString(new File(newFolder("mail"), "message").toPath(), message);
                    result = "success";
                }
            }
        } catch (Exception e) {
            result = String.valueOf(e.getMessage());
        }
        send(exchange, "{\"success\":\"" + result.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    private File newFolder(String kind) throws IOException {
        File folder = new File(outbox, kind + "-" + received.incrementAndGet());
        if (!folder.mkdirs()) {
            throw new IOException("can't make " + folder);
        }
        return folder;
    }

    private static RequestContext requestContext(final HttpExchange exchange) {
        return new RequestContext() {
            public String getCharacterEncoding() {
                return StandardCharsets.UTF_8.name();
            }

            public int getContentLength() {
                String length = exchange.getRequestHeaders().getFirst("Content-Length");
                return length == null ? -1 : Integer.parseInt(length);
            }

            public String getContentType() {
                return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        };
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
