/*
 * Stand-in rules of the content server (the app's loaders in com.calletro.loader.json) that a plain
 * data file cannot give; everything else under /v12/ comes from the data files (StandInServer).
 * Its base URL goes into the AppData property "server_url". Rules, computed from the request:
 * - GET .../collections/{id}/items.json?page=N serves one page of the collection data file
 *   (stubs/data/.../collections/{id}/items.json holds all items): the results of page N, with
 *   pagination.total_items set to the number of all items and items_per_page as the file gives it
 *   (20 when absent).
 * - GET .../broadcasters/{id}/item_lists.json?ids=a,b answers the item lists of those ids that have a
 *   data file (.../item_lists/{id}.json, {"item_list": {...}}), as an array in the order of their ids.
 * - GET .../end_users/{uuid}.json answers {"end_user_profile": {"id": uuid, "vouchers": [...]}}, with
 *   the vouchers verified purchases gave that user.
 * - POST .../end_users/{uuid}/purchases.json?purchase[product_identifier]=..&purchase[signature]=..
 *   verifies a purchase: without a product and a signature it answers 422; else it gives the user a
 *   voucher: for purchase[item_type]=subs an "App" subscription to the product, valid 30 days, for
 *   any other a permanent voucher for the item the signature names (the developer payload the app
 *   sends there: voucher_domain_type and voucher_domain_id). Then it answers the profile.
 * - GET .../channels/{id}/programs.json computes the channel's schedule around the time of the
 *   request: the programs of the data file (stubs/data/.../channels/{id}/programs.json) in their
 *   order and lengths, back to back and repeated, from 00:00 UTC of the day before the request over
 *   the 7 days the schedule shows (and a day on each side); each gets the id "{file id}-{start in
 *   minutes}". With date=D it answers the programs that run in the 24 hours from D, else those
 *   that end after from=T (default: now), the program on air first.
 * - GET .../channels/{id}.json answers the channel data file with next_program set to the program
 *   on air by the same schedule.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentService {

    public static final String BASE_PATH = "/v12/";

    private static final int DEFAULT_ITEMS_PER_PAGE = 20;
    private static final long VOUCHER_DAYS_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private static final Pattern COLLECTION_ITEMS = Pattern.compile(".*/collections/[^/]+/items\\.json");
    private static final Pattern ITEM_LISTS = Pattern.compile(".*/broadcasters/[^/]+/item_lists\\.json");
    private static final Pattern END_USER = Pattern.compile(".*/end_users/([^/]+)\\.json");
    private static final Pattern PURCHASES = Pattern.compile(".*/end_users/([^/]+)/purchases\\.json");
    private static final Pattern CHANNEL = Pattern.compile("(.*/channels/[^/]+)\\.json");
    private static final Pattern CHANNEL_PROGRAMS = Pattern.compile(".*/channels/[^/]+/programs\\.json");

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final int SCHEDULE_DAYS = 9;

    private final StandInServer server;
    private final Map<String, JsonArray> vouchers = new HashMap<>();

    private ContentService(StandInServer server) {
        this.server = server;
    }

    /** Adds the content server's rules to server and returns its state, for tests to read. */
    public static ContentService register(StandInServer server) {
        ContentService service = new ContentService(server);
        server.route(BASE_PATH, service::handle);
        return service;
    }

    /** The vouchers verified purchases gave the user (empty when none). */
    public synchronized JsonArray getVouchers(String uuid) {
        JsonArray userVouchers = vouchers.get(uuid);
        return userVouchers != null ? userVouchers : new JsonArray();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Matcher matcher;
        if ("GET".equals(method) && COLLECTION_ITEMS.matcher(path).matches()) {
            sendPage(exchange, path);
        } else if ("GET".equals(method) && CHANNEL_PROGRAMS.matcher(path).matches()) {
            sendPrograms(exchange, path);
        } else if ("GET".equals(method) && (matcher = CHANNEL.matcher(path)).matches()) {
            sendChannel(exchange, path, matcher.group(1) + "/programs.json");
        } else if ("GET".equals(method) && ITEM_LISTS.matcher(path).matches()) {
            sendItemLists(exchange, path);
        } else if ("GET".equals(method) && (matcher = END_USER.matcher(path)).matches()) {
            sendProfile(exchange, matcher.group(1));
        } else if ("POST".equals(method) && (matcher = PURCHASES.matcher(path)).matches()) {
            verifyPurchase(exchange, matcher.group(1));
        } else if ("POST".equals(method) || "PUT".equals(method)) {
            String body = StandInServer.readBody(exchange);
            server.store(path, body);
            StandInServer.send(exchange, 200, body);
        } else if (server.getStored(path) != null) {
            StandInServer.send(exchange, 200, server.getStored(path));
        } else {
            String file = server.readDataFile(path);
            StandInServer.send(exchange, file != null ? 200 : 404, file != null ? file : "");
        }
    }

    private void sendPage(HttpExchange exchange, String path) throws IOException {
        String file = server.readDataFile(path);
        if (file == null) {
            StandInServer.send(exchange, 404, "");
            return;
        }
        JsonObject collection = new JsonParser().parse(file).getAsJsonObject();
        JsonArray all = collection.has("results") ? collection.getAsJsonArray("results") : new JsonArray();
        JsonObject pagination = collection.has("pagination") ? collection.getAsJsonObject("pagination") : new JsonObject();
        int perPage = pagination.has("items_per_page") ? pagination.get("items_per_page").getAsInt() : DEFAULT_ITEMS_PER_PAGE;
        int page = 1;
        Map<String, String> params = IdentityService.parseParams(exchange.getRequestURI().getRawQuery());
        if (params.containsKey("page")) {
            page = Math.max(1, Integer.parseInt(params.get("page")));
        }
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            results.add(all.get(i));
        }
        pagination.addProperty("items_per_page", perPage);
        pagination.addProperty("total_items", all.size());
        pagination.addProperty("current_page", page);
        collection.add("pagination", pagination);
        collection.add("results", results);
        StandInServer.send(exchange, 200, collection.toString());
    }

    private void sendItemLists(HttpExchange exchange, String path) throws IOException {
        String ids = IdentityService.parseParams(exchange.getRequestURI().getRawQuery()).get("ids");
        TreeMap<String, JsonElement> lists = new TreeMap<>();
        for (String id : ids != null ? ids.split(",") : new String[0]) {
            String file = server.readDataFile(path.replace(".json", "/" + id + ".json"));
            if (file != null) {
                lists.put(id, new JsonParser().parse(file));
            }
        }
        JsonArray answer = new JsonArray();
        for (JsonElement list : lists.values()) {
            answer.add(list);
        }
        StandInServer.send(exchange, 200, answer.toString());
    }

    private void sendProfile(HttpExchange exchange, String uuid) throws IOException {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", uuid);
        profile.add("vouchers", getVouchers(uuid));
        JsonObject answer = new JsonObject();
        answer.add("end_user_profile", profile);
        StandInServer.send(exchange, 200, answer.toString());
    }

    private void verifyPurchase(HttpExchange exchange, String uuid) throws IOException {
        Map<String, String> params = IdentityService.parseParams(exchange.getRequestURI().getRawQuery());
        String product = params.get("purchase[product_identifier]");
        String signature = params.get("purchase[signature]");
        if (product == null || product.isEmpty() || signature == null || signature.isEmpty()) {
            StandInServer.send(exchange, 422, "{\"error\":\"purchase not verified\"}");
            return;
        }
        JsonObject voucher = new JsonObject();
        voucher.addProperty("id", product + "-" + params.get("purchase[order_id]"));
        if ("subs".equals(params.get("purchase[item_type]"))) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            voucher.addProperty("voucher_type", "subscription");
            voucher.addProperty("voucher_domain_type", "App");
            voucher.addProperty("voucher_domain_id", product);
            voucher.addProperty("expires_at", format.format(new Date(System.currentTimeMillis() + VOUCHER_DAYS_MILLIS)));
        } else {
            // the app sends the purchase's developer payload, its voucher params, as the signature
            JsonObject item = new JsonParser().parse(signature).getAsJsonObject();
            voucher.addProperty("voucher_type", "permanent");
            voucher.add("voucher_domain_type", item.get("voucher_domain_type"));
            voucher.add("voucher_domain_id", item.get("voucher_domain_id"));
        }
        JsonArray userVouchers = getVouchers(uuid);
        userVouchers.add(voucher);
        vouchers.put(uuid, userVouchers);
        sendProfile(exchange, uuid);
    }

    private void sendPrograms(HttpExchange exchange, String path) throws IOException {
        JsonArray schedule = schedule(path);
        if (schedule == null) {
            StandInServer.send(exchange, 404, "");
            return;
        }
        Map<String, String> params = IdentityService.parseParams(exchange.getRequestURI().getRawQuery());
        long from = params.containsKey("from") ? parseTime(params.get("from")) : System.currentTimeMillis();
        long to = Long.MAX_VALUE;
        if (params.containsKey("date")) {
            from = parseTime(params.get("date"));
            to = from + DAY_MILLIS;
        }
        JsonArray programs = new JsonArray();
        for (JsonElement program : schedule) {
            if (time(program, "ends_at") > from && time(program, "starts_at") < to) {
                programs.add(program);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("programs", programs);
        StandInServer.send(exchange, 200, answer.toString());
    }

    private void sendChannel(HttpExchange exchange, String path, String programsPath) throws IOException {
        String file = server.readDataFile(path);
        JsonArray schedule = schedule(programsPath);
        if (file == null || schedule == null) {
            StandInServer.send(exchange, file != null ? 200 : 404, file != null ? file : "");
            return;
        }
        JsonObject answer = new JsonParser().parse(file).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (JsonElement program : schedule) {
            if (time(program, "ends_at") > now) {
                answer.getAsJsonObject("channel").add("next_program", program);
                break;
            }
        }
        StandInServer.send(exchange, 200, answer.toString());
    }

    /** The computed schedule of the programs data file at path, or null without the file. */
    private JsonArray schedule(String path) throws IOException {
        String file = server.readDataFile(path);
        if (file == null) {
            return null;
        }
        JsonArray templates = new JsonParser().parse(file).getAsJsonObject().getAsJsonArray("programs");
        long now = System.currentTimeMillis();
        long start = now - now % DAY_MILLIS - DAY_MILLIS;
        long end = start + SCHEDULE_DAYS * DAY_MILLIS;
        DateFormat format = programFormat();
        JsonArray schedule = new JsonArray();
        for (int i = 0; start < end; i = (i + 1) % templates.size()) {
            JsonObject program = templates.get(i).getAsJsonObject().deepCopy();
            long length = time(program, "ends_at") - time(program, "starts_at");
            program.addProperty("id", program.get("id").getAsString() + "-" + start / 60000);
            program.addProperty("starts_at", format.format(new Date(start)));
            program.addProperty("ends_at", format.format(new Date(start + length)));
            schedule.add(program);
            start += length;
        }
        return schedule;
    }

    /** A program time as the content server writes it: "2020/01/01 06:00:00 GMT". */
    private static DateFormat programFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static long time(JsonElement program, String name) throws IOException {
        return parseTime(program.getAsJsonObject().get(name).getAsString());
    }

    /** Program times and the date/from parameters ("2020/01/01 00:00:00 GMT+0200") in millis. */
    private static long parseTime(String text) throws IOException {
        try {
            return programFormat().parse(text.replaceFirst("GMT([+-]\\d\\d)(\\d\\d)$", "GMT$1:$2")).getTime();
        } catch (ParseException e) {
            throw new IOException("not a program time: " + text, e);
        }
    }
}
