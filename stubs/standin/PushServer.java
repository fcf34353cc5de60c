/*
 * Stand-in for the push SDK's server (com.melrerel.network.MelrerelApi and GeofenceApi).
 * The SDK PUTs {"key": deviceKey, "actions": {...}} to /api/v3/device with an X_KEY header; each
 * action gets its answer under "payload", and "metadata.error" tells success. State lives in
 * memory: the app's configuration and tags, the registered devices (registration, fields, tags,
 * reads and push opens), inbox messages and geo regions that a test adds, a refusal of
 * registrations that a test sets, and every request received. The message, feedback and
 * more-apps pages are small HTML pages made from the request.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PushServer {

    public static final String API_PATH = "/api/v3/device";

    private final JsonObject appConf = new JsonObject();
    private final Set<String> appTags = new LinkedHashSet<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> regions = new ArrayList<>();
    private final Map<String, List<JsonElement>> received = new HashMap<>();
    private int regionsVersion = 0;
    private String registrationRefusal;

    private PushServer() {
        appConf.addProperty("mailboxTitle", "Inbox");
        appConf.addProperty("RTL", "0");
        appConf.addProperty("moreApps", "0");
        appConf.addProperty("feedback", "0");
        appConf.addProperty("inbox", "true");
        appConf.addProperty("powered", "0");
        appConf.addProperty("google_pid", "123456789012");
        appConf.addProperty("sleep", "0");
        appConf.addProperty("timeout", "1000");
        appConf.addProperty("customInbox", "0");
        appConf.addProperty("display_last", "-1");
    }

    /** Adds the push server's routes to server and returns its state, for tests to fill and read. */
    public static PushServer register(StandInServer server) {
        PushServer push = new PushServer();
        server.route(API_PATH, push::handleApi);
        server.route("/melrerel/inbox/", push::handlePage);
        server.route("/AppBoxWebClient/", push::handlePage);
        server.route("/MoreApps/", push::handlePage);
        return push;
    }

    /** Sets a value of the app configuration the SDK fetches (e.g. "feedback" = "1"). */
    public synchronized void setAppConf(String name, String value) {
        appConf.addProperty(name, value);
    }

    /** Makes the server refuse every registration with reason, as it does for a blocked device. */
    public synchronized void refuseRegistrations(String reason) {
        registrationRefusal = reason;
    }

    /** Adds a tag that devices of the app may set. */
    public synchronized void addAppTag(String tag) {
        appTags.add(tag);
    }

    /** Adds an inbox message for every device and returns its id (1, 2, ...). */
    public synchronized long addInboxMessage(String title, String description) {
        long id = messages.size() + 1;
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.addProperty("title", title);
        message.addProperty("desc", description);
        message.addProperty("postDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        messages.add(message);
        return id;
    }

    /** Adds a circular geo region; each change makes a new regions version. */
    public synchronized void addRegion(long id, double lat, double lng, long radius, String name) {
        JsonObject region = new JsonObject();
        region.addProperty("id", id);
        region.addProperty("lat", lat);
        region.addProperty("lng", lng);
        region.addProperty("radius", radius);
        region.addProperty("name", name);
        regions.add(region);
        regionsVersion++;
    }

    /** The values sent under an action (e.g. "register", "activation", "tags"), in arrival order. */
    public synchronized List<JsonElement> getReceived(String action) {
        List<JsonElement> list = received.get(action);
        return list == null ? new ArrayList<JsonElement>() : new ArrayList<>(list);
    }

    /**
     * A registered device: "register" (its registration), "fields" (set values), "tags", "read"
     * (opened inbox message ids) and "push_opens"; null when the key never registered.
     */
    public synchronized JsonObject getDevice(String key) {
        JsonObject device = devices.get(key);
        return device == null ? null : device.deepCopy();
    }

    private synchronized void handleApi(HttpExchange exchange) throws IOException {
        String appKey = exchange.getRequestHeaders().getFirst("X_KEY");
        JsonObject request;
        try {
            request = new JsonParser().parse(StandInServer.readBody(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            StandInServer.send(exchange, 400, "");
            return;
        }
        if (appKey == null || !request.has("actions")) {
            StandInServer.send(exchange, 200, answer(true, "missing key or actions", new JsonObject()).toString());
            return;
        }
        String key = request.has("key") ? request.get("key").getAsString() : "";
        JsonObject actions = request.getAsJsonObject("actions");
        JsonObject payload = new JsonObject();
        String error = null;
        for (Map.Entry<String, JsonElement> action : actions.entrySet()) {
            List<JsonElement> list = received.get(action.getKey());
            if (list == null) {
                list = new ArrayList<>();
                received.put(action.getKey(), list);
            }
            list.add(action.getValue());
            String failure;
            try {
                failure = act(exchange, appKey, key, action.getKey(), action.getValue(), payload);
            } catch (RuntimeException e) {
                failure = "bad " + action.getKey() + ": " + e;
            }
            error = error == null ? failure : error;
        }
        StandInServer.send(exchange, 200, answer(error != null, error, payload).toString());
    }

    /** Runs one action and puts its answer in payload; returns an error text or null. */
    private String act(HttpExchange exchange, String appKey, String key, String action, JsonElement value, JsonObject payload) {
        JsonObject device = devices.get(key);
        switch (action) {
            case "app_conf":
                JsonObject conf = appConf.deepCopy();
                conf.addProperty("id", Math.abs(appKey.hashCode() % 100000) + 1);
                conf.addProperty("api_link", exchange.getRequestHeaders().getFirst("Host") + API_PATH);
                payload.add("app_conf", conf);
                return null;
            case "default_values":
                payload.add("default_values", new JsonObject());
                return null;
            case "time":
                payload.addProperty("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
                return null;
            case "register":
                if (registrationRefusal != null) {
                    return registrationRefusal;
                }
                if (device == null) {
                    device = new JsonObject();
                    device.add("fields", new JsonObject());
                    device.add("tags", new JsonArray());
                    device.add("read", new JsonArray());
                    device.add("push_opens", new JsonArray());
                    devices.put(key, device);
                }
                device.add("register", value);
                return null;
            case "app_tags":
                payload.add("app_tags", toArray(appTags));
                return null;
            default:
                break;
        }
        if (device == null) {
            return "device not registered";
        }
        switch (action) {
            case "activation":
            case "region_status":
                return null;
            case "set":
                if (value.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> field : value.getAsJsonObject().entrySet()) {
                        device.getAsJsonObject("fields").add(field.getKey(), field.getValue());
                    }
                }
                return null;
            case "get":
                return get(device, value.getAsJsonArray(), payload);
            case "tags":
                return changeTags(device, value.getAsJsonObject());
            case "messages":
                String host = exchange.getRequestHeaders().getFirst("Host");
                payload.add("messages", messagesAfter(value.getAsJsonObject().get("last_id").getAsString(), host));
                return null;
            case "rich_open":
                device.getAsJsonArray("read").add(value.getAsJsonObject().get("id"));
                return null;
            case "push_open":
                device.getAsJsonArray("push_opens").add(value.getAsJsonObject().get("id"));
                return null;
            case "get_regions":
                JsonObject regionsAnswer = new JsonObject();
                regionsAnswer.addProperty("version", regionsVersion);
                JsonArray regionList = new JsonArray();
                for (JsonObject region : regions) {
                    regionList.add(region);
                }
                regionsAnswer.add("regions", regionList);
                payload.add("get_regions", regionsAnswer);
                return null;
            default:
                return "unknown action " + action;
        }
    }

    /** "get" of ["tags"] answers the device tags; of field names, their values as "{name:value},...". */
    private String get(JsonObject device, JsonArray names, JsonObject payload) {
        if (names.size() == 1 && "tags".equals(names.get(0).getAsString())) {
            JsonObject tags = new JsonObject();
            tags.add("tags", device.getAsJsonArray("tags"));
            payload.add("get", tags);
            return null;
        }
        StringBuilder values = new StringBuilder();
        JsonObject fields = device.getAsJsonObject("fields");
        for (JsonElement name : names) {
            if (!fields.has(name.getAsString())) {
                return "no value for " + name.getAsString();
            }
            JsonObject value = new JsonObject();
            value.add(name.getAsString(), fields.get(name.getAsString()));
            values.append(values.length() == 0 ? "" : ",").append(value);
        }
        payload.addProperty("get", values.toString());
        return null;
    }

    /** {"set":[...]} adds app tags to the device, {"remove":[...]} removes tags it has. */
    private String changeTags(JsonObject device, JsonObject change) {
        Set<String> tags = new LinkedHashSet<>();
        for (JsonElement tag : device.getAsJsonArray("tags")) {
            tags.add(tag.getAsString());
        }
        for (Map.Entry<String, JsonElement> entry : change.entrySet()) {
            for (JsonElement tag : entry.getValue().getAsJsonArray()) {
                if ("set".equals(entry.getKey())) {
                    if (!appTags.contains(tag.getAsString())) {
                        return "tag outside the app: " + tag.getAsString();
                    }
                    tags.add(tag.getAsString());
                } else if ("remove".equals(entry.getKey())) {
                    if (!tags.remove(tag.getAsString())) {
                        return "tag not on the device: " + tag.getAsString();
                    }
                } else {
                    return "unknown tag operation " + entry.getKey();
                }
            }
        }
        device.add("tags", toArray(tags));
        return null;
    }

    /** The messages newer than lastId, each with the link of its page on this server. */
    private JsonArray messagesAfter(String lastId, String host) {
        long last;
        try {
            last = Long.parseLong(lastId);
        } catch (NumberFormatException e) {
            last = 0;
        }
        JsonArray answer = new JsonArray();
        for (JsonObject message : messages) {
            if (message.get("id").getAsLong() > last) {
                JsonObject withLink = message.deepCopy();
                withLink.addProperty("link", "http://" + host + "/melrerel/inbox/" + message.get("id").getAsLong());
                answer.add(withLink);
            }
        }
        return answer;
    }

    /** The inbox message page (/melrerel/inbox/{id}), the feedback page and the more-apps page. */
    private synchronized void handlePage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.startsWith("/melrerel/inbox/")) {
            JsonObject message = null;
            for (JsonObject candidate : messages) {
                if (path.equals("/melrerel/inbox/" + candidate.get("id").getAsLong())) {
                    message = candidate;
                }
            }
            if (message == null) {
                StandInServer.send(exchange, 404, "");
                return;
            }
            body = "<h1>" + message.get("title").getAsString() + "</h1><p>" + message.get("desc").getAsString() + "</p>";
        } else if (path.startsWith("/MoreApps/")) {
            body = "<h1>More apps</h1><p>app " + path.substring("/MoreApps/".length()) + "</p>";
        } else {
            body = "<h1>Feedback</h1><p>" + exchange.getRequestURI().getQuery() + "</p>";
        }
        StandInServer.send(exchange, 200, "<html><body>" + body + "</body></html>");
    }

    private static JsonObject answer(boolean error, String message, JsonObject payload) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("error", error);
        if (message != null) {
            metadata.addProperty("message", message);
        }
        JsonObject answer = new JsonObject();
        answer.add("metadata", metadata);
        answer.add("payload", payload);
        return answer;
    }

    private static JsonArray toArray(Set<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
