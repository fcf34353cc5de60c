/*
 * Stand-in for the servers the app talks to (content server, identity service, push server):
 * a small HTTP server on loopback and a free port (the last one again when free), built on the
 * JDK's com.sun.net.httpserver.
 * GETs are answered from what was stored by an earlier POST/PUT on the same path, else from the
 * data files under stubs/data (the request path is the file path; "{{base}}" in a file becomes
 * this server's base URL). POST and PUT keep the request body under its path and answer with it.
 * Services with their own rules add a handler with route().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, String> stored = new ConcurrentHashMap<>();

    /**
     * The port of the last server started: the next one takes it again when it is free, since some
     * app classes keep a server URL in a constant made when they are first used.
     */
    private static int lastPort = 0;

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        HttpServer created;
        try {
            created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), lastPort), 0);
        } catch (BindException e) {
            created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        }
        server = created;
        lastPort = server.getAddress().getPort();
        server.createContext("/", this::answer);
        server.start();
    }

    /** Starts a server on 127.0.0.1 and a free port that serves the data files under dataDir. */
    public static StandInServer start(File dataDir) throws IOException {
        return new StandInServer(dataDir);
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:41234 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Hands every request whose path starts with pathPrefix to handler. */
    public void route(String pathPrefix, HttpHandler handler) {
        server.createContext(pathPrefix, handler);
    }

    /** What a POST or PUT stored under path, or null. */
    public String getStored(String path) {
        return stored.get(path);
    }

    public void store(String path, String body) {
        stored.put(path, body);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) || "PUT".equals(method)) {
            String body = readBody(exchange);
            stored.put(path, body);
            send(exchange, 200, body);
        } else if ("DELETE".equals(method)) {
            send(exchange, stored.remove(path) != null ? 200 : 404, "");
        } else if (stored.containsKey(path)) {
            send(exchange, 200, stored.get(path));
        } else {
            String file = readDataFile(path);
            if (file == null) {
                send(exchange, 404, "");
            } else {
                send(exchange, 200, file);
            }
        }
    }

    /** The data file for a request path (tried as given, then with .json and .xml), or null. */
    public String readDataFile(String path) throws IOException {
        for (String suffix : new String[] {"", ".json", ".xml"}) {
            File file = new File(dataDir, path + suffix);
            if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                return text.replace("{{base}}", getBaseUrl());
            }
        }
        return null;
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // no kept-alive connections: a later server on the same port must not get a dead one
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
