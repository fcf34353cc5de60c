/*
 * Stand-in for the identity service (AIS) the app registers its device with
 * (com.calletro.identityservice: APUUIDCreateRequest, APCreateSessionRequest, DeviceLastUsedRequest,
 * GcmRegisterRequest, PushTagRequest). Its base URL, BASE_PATH under the stand-in, goes into the
 * AppData property "ais_host_url". Rules, computed from what was sent (query and form parameters):
 * - POST buckets/{bucket}/devices.json?device[uuid]=seed&... registers a device: its UUID is made
 *   from bucket and seed (the same seed gets the same UUID), with a new auth token; the answer is
 *   {"id": uuid, "token": token}. Without a seed the answer is 422.
 * - POST buckets/{bucket}/sessions.json?device[id]=uuid&device[token]=token opens a session for a
 *   registered device whose token matches: {"document": base64 JSON, "signature": SHA-1 hex}.
 *   Any other device, or a user (e-mail, Facebook) login, is refused with 403.
 * - PUT devices/{uuid}.json stores the device[...] values sent (GCM id, last used times);
 *   PUT/DELETE devices/{uuid}/tags/{tag}.json adds/removes a tag. Both answer the device as JSON;
 *   an unknown device gives 404.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IdentityService {

    public static final String BASE_PATH = "/ais/api/v1/";

    private static final Pattern CREATE_DEVICE = Pattern.compile("buckets/([^/]+)/devices\\.json");
    private static final Pattern CREATE_SESSION = Pattern.compile("buckets/([^/]+)/sessions\\.json");
    private static final Pattern DEVICE = Pattern.compile("devices/([^/]+)\\.json");
    private static final Pattern DEVICE_TAG = Pattern.compile("devices/([^/]+)/tags/([^/]+)\\.json");

    private final Map<String, Device> devices = new HashMap<>();
    private int sessionsCreated = 0;

    /** A registered device: its bucket, token, the device[...] values sent and its tags. */
    public static final class Device {
        public final String uuid;
        public final String bucket;
        public final String token;
        public final Map<String, String> values = new LinkedHashMap<>();
        public final TreeSet<String> tags = new TreeSet<>();

        Device(String uuid, String bucket, String token) {
            this.uuid = uuid;
            this.bucket = bucket;
            this.token = token;
        }
    }

    private IdentityService() {
    }

    /** Adds the identity service's routes to server and returns its state, for tests to read. */
    public static IdentityService register(StandInServer server) {
        IdentityService service = new IdentityService();
        server.route(BASE_PATH, service::handle);
        return service;
    }

    /** The URL to put in the AppData property "ais_host_url". */
    public static String hostUrl(StandInServer server) {
        return server.getBaseUrl() + BASE_PATH;
    }

    /** The registered device with this UUID, or null. */
    public synchronized Device getDevice(String uuid) {
        return devices.get(uuid);
    }

    public synchronized int getDeviceCount() {
        return devices.size();
    }

    public synchronized int getSessionsCreated() {
        return sessionsCreated;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        String method = exchange.getRequestMethod();
        Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery());
        if ("PUT".equals(method) || "POST".equals(method)) {
            params.putAll(parseParams(StandInServer.readBody(exchange)));
        }

        Matcher matcher;
        if ("POST".equals(method) && (matcher = CREATE_DEVICE.matcher(path)).matches()) {
            createDevice(exchange, matcher.group(1), params);
        } else if ("POST".equals(method) && (matcher = CREATE_SESSION.matcher(path)).matches()) {
            createSession(exchange, matcher.group(1), params);
        } else if ("PUT".equals(method) && (matcher = DEVICE.matcher(path)).matches()) {
            Device device = devices.get(matcher.group(1));
            if (device != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getKey().startsWith("device[")) {
                        device.values.put(param.getKey().substring(7, param.getKey().length() - 1), param.getValue());
                    }
                }
            }
            sendDevice(exchange, device);
        } else if (("PUT".equals(method) || "DELETE".equals(method)) && (matcher = DEVICE_TAG.matcher(path)).matches()) {
            Device device = devices.get(matcher.group(1));
            if (device != null) {
                if ("PUT".equals(method)) {
                    device.tags.add(matcher.group(2));
                } else {
                    device.tags.remove(matcher.group(2));
                }
            }
            sendDevice(exchange, device);
        } else {
            StandInServer.send(exchange, 404, "");
        }
    }

    private void createDevice(HttpExchange exchange, String bucket, Map<String, String> params) throws IOException {
        String seed = params.get("device[uuid]");
        if (seed == null || seed.isEmpty() || "null".equals(seed)) {
            StandInServer.send(exchange, 422, "{\"error\":\"device[uuid] is missing\"}");
            return;
        }
        String uuid = UUID.nameUUIDFromBytes((bucket + ":" + seed).getBytes(StandardCharsets.UTF_8)).toString();
        Device device = new Device(uuid, bucket, UUID.randomUUID().toString());
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey().startsWith("device[")) {
                device.values.put(param.getKey().substring(7, param.getKey().length() - 1), param.getValue());
            }
        }
        devices.put(uuid, device);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", uuid);
        answer.addProperty("token", device.token);
        StandInServer.send(exchange, 201, answer.toString());
    }

    private void createSession(HttpExchange exchange, String bucket, Map<String, String> params) throws IOException {
        Device device = devices.get(params.get("device[id]"));
        if (device == null || !device.bucket.equals(bucket) || !device.token.equals(params.get("device[token]"))) {
            StandInServer.send(exchange, 403, "{\"error\":\"not registered\"}");
            return;
        }
        sessionsCreated++;
        JsonObject session = new JsonObject();
        session.addProperty("device_id", device.uuid);
        session.addProperty("bucket_id", bucket);
        session.addProperty("session", sessionsCreated);
        String document = Base64.getEncoder().encodeToString(session.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject answer = new JsonObject();
        answer.addProperty("document", document);
        answer.addProperty("signature", sha1(document + device.token));
        StandInServer.send(exchange, 201, answer.toString());
    }

    private static void sendDevice(HttpExchange exchange, Device device) throws IOException {
        if (device == null) {
            StandInServer.send(exchange, 404, "{\"error\":\"unknown device\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", device.uuid);
        for (Map.Entry<String, String> value : device.values.entrySet()) {
            answer.addProperty(value.getKey(), value.getValue());
        }
        JsonArray tags = new JsonArray();
        for (String tag : device.tags) {
            tags.add(tag);
        }
        answer.add("tags", tags);
        StandInServer.send(exchange, 200, answer.toString());
    }

    /** "a=1&b%5B%5D=2" as a map of decoded names and values. */
    static Map<String, String> parseParams(String text) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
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
