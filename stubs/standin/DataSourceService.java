/*
 * Stand-in rule of the content server for the JS pipes data-source bundle (JSManager): the app
 * asks with HEAD for the bundle's ETag and GETs it only when the ETag differs from the one it
 * keeps.
 * - HEAD/GET /accounts/demo/apps/datasources/{file} answer the file (what a POST/PUT stored under
 *   the path, else stubs/data/accounts/demo/apps/datasources/{file}) with an ETag computed from its
 *   text (SHA-1); HEAD sends no body. Without a file: 404. The GETs are counted per path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataSourceService {

    /** Data sources of the app namespace of the stand-in data (stubs/data/accounts/demo). */
    public static final String PATH = "/accounts/demo/apps/datasources/";

    private final StandInServer server;
    private final Map<String, Integer> gets = new ConcurrentHashMap<>();

    private DataSourceService(StandInServer server) {
        this.server = server;
    }

    /** Adds the rule to server and returns its state, for tests to read. */
    public static DataSourceService register(StandInServer server) {
        DataSourceService service = new DataSourceService(server);
        server.route(PATH, service::handle);
        return service;
    }

    /** How many times the file under this path (e.g. PATH + "index.bundle.js") was fetched with GET. */
    public int getCount(String path) {
        Integer count = gets.get(path);
        return count != null ? count : 0;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) || "PUT".equals(method)) {
            String body = StandInServer.readBody(exchange);
            server.store(path, body);
            StandInServer.send(exchange, 200, body);
            return;
        }
        String file = server.getStored(path) != null ? server.getStored(path) : server.readDataFile(path);
        if (file == null) {
            StandInServer.send(exchange, 404, "");
            return;
        }
        exchange.getResponseHeaders().set("ETag", "\"" + sha1(file) + "\"");
        if ("HEAD".equals(method)) {
            StandInServer.send(exchange, 200, "");
        } else {
            gets.merge(path, 1, Integer::sum);
            StandInServer.send(exchange, 200, file);
        }
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
