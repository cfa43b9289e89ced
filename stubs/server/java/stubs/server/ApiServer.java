// Stand-in of the app's PHP server (Urls.Server, http://dalali-api.example/dapp/api/), reached through the JVM HTTP proxy settings.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server the app talks to, in memory. Start it, then point the app's JVM at it with
 * {@code http.proxyHost=127.0.0.1} and {@code http.proxyPort=port()}: requests then arrive in
 * absolute form ({@code POST http://dalali-api.example/dapp/api/login.php}) and are answered by
 * the endpoint named by the path's last segment; any other GET under the API path serves a stored
 * image ({@code gallery/...}, {@code images_profile/...}, {@code kiwanja/gallery/...}).
 */
public final class ApiServer {

    /** One .php file: the request's fields in, the JSON it prints out. */
    interface Endpoint {
        JsonElement call(Form form);
    }

    private static final String BASE = "/dapp/api/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "server-stand-in");
        t.setDaemon(true);
        return t;
    });

    private ApiServer(int port) throws IOException {
        new Places(store).register(endpoints);
        new Accounts(store).register(endpoints);
        new Houses(store).register(endpoints);
        new Plots(store).register(endpoints);
        new Orders(store).register(endpoints);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a fresh, seeded server on the port (0 = any free port). */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code "sent" by SMS to the phone (any spelling of it), or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(Store.phoneKey(phone));
        }
    }

    /** Runs the server until killed: {@code ApiServer [port]} (default 8089). */
    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("[server stand-in] listening on 127.0.0.1:" + server.port()
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = exchange.getRequestURI().getPath();
            int at = path.indexOf(BASE);
            String relative = at < 0 ? path.replaceFirst("^/+", "") : path.substring(at + BASE.length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (relative.endsWith(".php")) {
                Endpoint endpoint = endpoints.get(relative.substring(relative.lastIndexOf('/') + 1));
                if (endpoint == null) {
                    out = null;
                } else {
                    Form form = new Form(exchange.getRequestURI().getRawQuery(), body);
                    JsonElement reply;
                    synchronized (store) {
                        store.keepToken(form);
                        reply = endpoint.call(form);
                    }
                    out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                synchronized (store) {
                    out = store.files.get(relative);
                }
                type = "image/jpeg";
            }
            if (out == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                out = ("Not Found: " + relative).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=utf-8";
            out = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(out);
        }
        exchange.close();
    }
}
