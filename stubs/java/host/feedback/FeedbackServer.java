// Stand-in for the app's feedback web endpoint: a tiny local HTTP server that records POST bodies.
package host.feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FeedbackServer {
    private static final String DEFAULT_URL = "http://127.0.0.1:8765/feedback";

    private final HttpServer server;
    private final List<String> bodies = new ArrayList<>();
    private boolean print;

    /** Binds 127.0.0.1 on the url's port and answers requests on the url's path. */
    public FeedbackServer(String url) {
        URI uri = URI.create(url);
        int port = uri.getPort() == -1 ? 80 : uri.getPort();
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext(path, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            synchronized (bodies) {
                bodies.add(body);
            }
            if (print) {
                System.out.println(body);
            }
        }
        byte[] reply = "ok\n".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The UTF-8 bodies of the POSTs received so far, in order. */
    public List<String> bodies() {
        synchronized (bodies) {
            return new ArrayList<>(bodies);
        }
    }

    public static void main(String[] args) {
        FeedbackServer server = new FeedbackServer(args.length > 0 ? args[0] : DEFAULT_URL);
        server.print = true;
        server.start();
        System.out.println("Feedback server listening on " + (args.length > 0 ? args[0] : DEFAULT_URL));
    }
}
