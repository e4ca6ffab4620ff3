/* Stand-in for the app's server (not served here): a small HTTP server on 127.0.0.1 answering the
 * ApiService paths under /web/api/ in the shape NetworkCallback reads ({"errno":0,"data":...},
 * errors {"errno":n,"msg":...}), from the in-memory State. Each area class registers its paths. */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * The server. A test calls {@link #start()} (a free port, once per JVM) and {@link #reset()};
 * {@link #apiUrl()} is the base URL to give the app (System property rendania.api.url).
 * Run it alone with {@link #main}.
 */
public final class Backend {

    /** Answers one path: returns the answer's data (a String or a JsonElement) or throws a Fail. */
    public interface Handler {
        Object handle(Call call);
    }

    private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
    private static final Set<String> OPEN = new HashSet<String>();
    private static HttpServer server;
    private static State state = new State();

    static {
        AccountArea.register();
        CarArea.register();
        ControlArea.register();
        ContentArea.register();
        PeccancyArea.register();
    }

    private Backend() {
    }

    /** Registers a path below /web/api/ that needs the login token (without one: HTTP 401). */
    public static void on(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /** Registers a path below /web/api/ answered without login. */
    public static void open(String path, Handler handler) {
        ROUTES.put(path, handler);
        OPEN.add(path);
    }

    /** Starts the server on a free port if it is not running; returns its port. */
    public static synchronized int start() {
        return start(0);
    }

    public static synchronized int start(int port) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in backend cannot listen on port " + port, e);
            }
            server.createContext("/web/", Backend::serve);
            server.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "standin-backend");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** Forgets everything the requests made and reloads the seed. */
    public static synchronized void reset() {
        state = new State();
    }

    public static synchronized State state() {
        return state;
    }

    /** The app's base URL for the running server. */
    public static String apiUrl() {
        return "http://127.0.0.1:" + start() + "/web/api/";
    }

    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("stand-in backend: http://127.0.0.1:" + port + "/web/api/");
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith(".png")) {
            picture(exchange);
            return;
        }
        int status = 200;
        String body;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (Backend.class) {
                if (path.startsWith("/web/api/")) {
                    body = answer(path.substring("/web/api/".length()), exchange);
                } else {
                    body = state.page(path.substring("/web/".length()));
                    type = "text/html; charset=utf-8";
                }
            }
        } catch (Fail.Unauthorized e) {
            status = 401;
            body = "";
        } catch (Fail.NotFound e) {
            status = 404;
            body = "";
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Any picture link (news icons, shop, help pages, drawings): one small placeholder PNG. */
    private static void picture(HttpExchange exchange) throws IOException {
        InputStream in = Backend.class.getResourceAsStream("picture.png");
        byte[] png = readAll(in);
        in.close();
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        OutputStream out = exchange.getResponseBody();
        out.write(png);
        out.close();
    }

    private static String answer(String path, HttpExchange exchange) throws IOException {
        Handler handler = ROUTES.get(path);
        if (handler == null) {
            throw new Fail.NotFound();
        }
        Map<String, String> params = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(readBody(exchange.getRequestBody()), params);
        Call call = new Call(state, params, exchange.getRequestHeaders().getFirst("Host"));
        if (!OPEN.contains(path) && call.user() == null) {
            throw new Fail.Unauthorized();
        }
        JsonObject reply = new JsonObject();
        try {
            Object data = handler.handle(call);
            reply.addProperty("errno", 0);
            reply.add("data", data instanceof JsonElement ? (JsonElement) data
                    : new JsonPrimitive(data == null ? "" : data.toString()));
        } catch (Fail fail) {
            reply.addProperty("errno", fail.errno);
            reply.addProperty("msg", fail.getMessage());
            if (fail.errorType) {
                reply.addProperty("errorType", fail.getMessage());
            }
        }
        for (Map.Entry<String, JsonElement> extra : call.extras.entrySet()) {
            reply.add(extra.getKey(), extra.getValue());
        }
        return reply.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void parse(String encoded, Map<String, String> params) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
