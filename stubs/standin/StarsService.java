/*
 * Stand-in for the stars server of crossmates and the combined feed (the loaders in
 * com.calletro.stars.commons.loader). Its base URL, BASE_PATH under the stand-in, goes into the
 * AppData property "starsServerUrl". Timelines, feeds and customizations are the data files under
 * stubs/data/stars; rules computed from the request:
 * - GET timelines/{id}/entries.json?feed_ids=a,b&since=ms answers the entries of those feeds sent
 *   after "since". The data file timelines/{id}/entries.json gives each entry an "offset" in
 *   seconds: a feed's entries are sent from the first time (the "since" of the first request)
 *   the feed is asked for, at that time plus their offset, oldest first.
 * - GET images/{name}.png answers a small PNG of one colour made from the name.
 * - POST questions/{id}/answers/{answer}.json (an inline question's answer) counts the answer;
 *   GET questions/{id}.json answers the question's data file with each answer's count.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StarsService {

    public static final String BASE_PATH = "/stars/";

    private static final Pattern ENTRIES = Pattern.compile("timelines/([^/]+)/entries\\.json");
    private static final Pattern IMAGE = Pattern.compile("images/([^/]+)\\.png");
    private static final Pattern QUESTION = Pattern.compile("questions/([^/]+)\\.json");
    private static final Pattern ANSWER = Pattern.compile("questions/([^/]+)/answers/([^/]+)\\.json");

    private final StandInServer server;
    /** Time (seconds) each timeline/feed started sending, from its first request. */
    private final Map<String, Long> feedStarts = new HashMap<>();
    /** How many times each answer was posted, by question/answer. */
    private final Map<String, Integer> answerCounts = new HashMap<>();

    private StarsService(StandInServer server) {
        this.server = server;
    }

    /** Adds the stars server's routes to server. */
    public static StarsService register(StandInServer server) {
        StarsService service = new StarsService(server);
        server.route(BASE_PATH, service::handle);
        return service;
    }

    /** The URL to put in the AppData property "starsServerUrl". */
    public static String hostUrl(StandInServer server) {
        return server.getBaseUrl() + BASE_PATH;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        Matcher matcher;
        if ((matcher = ENTRIES.matcher(path)).matches()) {
            sendEntries(exchange, matcher.group(1), IdentityService.parseParams(exchange.getRequestURI().getRawQuery()));
        } else if ((matcher = IMAGE.matcher(path)).matches()) {
            sendImage(exchange, matcher.group(1));
        } else if ((matcher = ANSWER.matcher(path)).matches() && "POST".equals(exchange.getRequestMethod())) {
            StandInServer.readBody(exchange);
            String key = matcher.group(1) + "/" + matcher.group(2);
            answerCounts.merge(key, 1, Integer::sum);
            JsonObject answer = new JsonObject();
            answer.addProperty("question_id", matcher.group(1));
            answer.addProperty("answer_id", matcher.group(2));
            answer.addProperty("count", answerCounts.get(key));
            StandInServer.send(exchange, 200, answer.toString());
        } else if ((matcher = QUESTION.matcher(path)).matches()) {
            sendQuestion(exchange, matcher.group(1));
        } else {
            String file = server.readDataFile(exchange.getRequestURI().getPath());
            StandInServer.send(exchange, file != null ? 200 : 404, file != null ? file : "");
        }
    }

    private void sendEntries(HttpExchange exchange, String timelineId, Map<String, String> params) throws IOException {
        String file = server.readDataFile(BASE_PATH + "timelines/" + timelineId + "/entries.json");
        if (file == null) {
            StandInServer.send(exchange, 404, "");
            return;
        }
        long since = params.containsKey("since") ? Long.parseLong(params.get("since")) : 0;
        List<String> feedIds = params.containsKey("feed_ids") ? Arrays.asList(params.get("feed_ids").split(",")) : new ArrayList<String>();
        List<JsonObject> sent = new ArrayList<>();
        for (JsonElement element : new JsonParser().parse(file).getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            String feedId = entry.get("feed_id").getAsString();
            if (!feedIds.contains(feedId)) {
                continue;
            }
            String key = timelineId + "/" + feedId;
            if (!feedStarts.containsKey(key)) {
                feedStarts.put(key, since / 1000);
            }
            long timestamp = feedStarts.get(key) + entry.remove("offset").getAsLong();
            if (timestamp * 1000 > since) {
                entry.addProperty("timeline_id", timelineId);
                entry.addProperty("timestamp", timestamp);
                sent.add(entry);
            }
        }
        sent.sort((a, b) -> Long.compare(a.get("timestamp").getAsLong(), b.get("timestamp").getAsLong()));
        JsonArray answer = new JsonArray();
        for (JsonObject entry : sent) {
            answer.add(entry);
        }
        StandInServer.send(exchange, 200, answer.toString());
    }

    private void sendQuestion(HttpExchange exchange, String questionId) throws IOException {
        String file = server.readDataFile(BASE_PATH + "questions/" + questionId + ".json");
        if (file == null) {
            StandInServer.send(exchange, 404, "");
            return;
        }
        JsonObject question = new JsonParser().parse(file).getAsJsonObject();
        for (JsonElement answer : question.getAsJsonArray("answers")) {
            String key = questionId + "/" + answer.getAsJsonObject().get("id").getAsString();
            answer.getAsJsonObject().addProperty("count", answerCounts.getOrDefault(key, 0));
        }
        StandInServer.send(exchange, 200, question.toString());
    }

    /** Answers a small PNG of one colour made from the name. */
    static void sendImage(HttpExchange exchange, String name) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (name.hashCode() & 0x7F7F7F);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
        exchange.close();
    }
}
