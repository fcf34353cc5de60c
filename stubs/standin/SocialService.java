/*
 * Stand-in for the social networks' APIs: the Twitter REST API 1.1 with its OAuth sign-in, and
 * the Facebook Graph API. Twitter is under TWITTER_PATH of the stand-in server; the Graph API is
 * served over HTTPS on a loopback port of its own, since the Facebook SDK always calls
 * "https://graph." + its domain, with the key in stubs/data/social/tls.p12. pointAt() sets the
 * app's settings to them. Data files are under stubs/data/social. Rules computed from the
 * requests:
 * - Twitter sign-in: a request token for anyone; the authentication page sends a user a test
 *   signed in (signInTwitter) back to the app's callback with a verifier, and refuses (401) while
 *   nobody is signed in; the access token is that user's (id 42, "fan").
 * - search/tweets.json answers the tweets whose text holds one of the query's "OR" terms;
 *   statuses/update.json adds a tweet of the signed-in user, made now, with the status's text (and
 *   the tweet it replies to); statuses/retweet/{id}.json adds one to the tweet's
 *   retweets and marks it retweeted; favorites/create.json and destroy.json mark it and take the
 *   mark away; favorites/list.json lists the marked tweets.
 * - Graph: GET {page}/feed lists the page's posts (facebook/pages/{page}.json), POST adds one of
 *   the user (facebook/me.json) to them, whether or not the page was read before;
 *   {id} answers a post with its comments, or a photo (facebook/photos/{id}.json); POST
 *   {id}/likes adds the user's like, DELETE takes it away; POST {id}/comments adds a comment;
 *   {id}/picture answers a small PNG; me and me/friends come from facebook/me.json and
 *   facebook/friends.json.
 */
package standin;

import com.calletro.util.AppData;
import com.facebook.FacebookSdk;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class SocialService {

    public static final String TWITTER_PATH = "/twitter/";

    private static final String KEY_FILE = "stubs/data/social/tls.p12";
    private static final char[] KEY_PASSWORD = "standin".toCharArray();

    private static final String TWITTER_USER_ID = "42";
    private static final String TWITTER_SCREEN_NAME = "fan";

    private static final Pattern GRAPH_VERSION = Pattern.compile("^/v\\d+\\.\\d+/");
    private static final Pattern RETWEET = Pattern.compile("1\\.1/statuses/retweet/(\\d+)\\.json");

    private final StandInServer server;
    private final HttpsServer graph;
    private final Map<String, JsonObject> tweets = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> pages = new LinkedHashMap<>();
    private String twitterToken;
    private int created;

    private SocialService(StandInServer server) throws IOException {
        this.server = server;
        graph = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        graph.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        graph.createContext("/", this::handleGraph);
        graph.start();
    }

    /** Adds the Twitter routes to server and starts the Graph API. */
    public static SocialService register(StandInServer server) {
        try {
            SocialService service = new SocialService(server);
            server.route(TWITTER_PATH, service::handleTwitter);
            return service;
        } catch (IOException e) {
            throw new IllegalStateException("the Graph stand-in did not start", e);
        }
    }

    /**
     * Points the app's Twitter setting (AppData "twitter_api_url") and the Facebook SDK's domain
     * here, and makes HTTPS connections of this JVM trust the stand-in's key. The SDK calls
     * "https://graph." + its domain: "standin@127.0.0.1:port" makes that host 127.0.0.1.
     */
    public void pointAt() {
        AppData.setProperty("twitter_api_url", server.getBaseUrl() + TWITTER_PATH);
        FacebookSdk.setFacebookDomain("standin@127.0.0.1:" + graph.getAddress().getPort());
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext().getSocketFactory());
    }

    /** From now on the Twitter sign-in gives this user's access token. */
    public void signInTwitter(String token) {
        twitterToken = token;
    }

    /** The tweet as the stand-in keeps it (its retweets and marks), or null. */
    public synchronized JsonObject getTweet(String id) {
        loadTweets();
        return tweets.get(id);
    }

    /** The post as the stand-in keeps it (its likes and comments), or null. */
    public synchronized JsonObject getPost(String id) {
        return findPost(id);
    }

    public void stop() {
        graph.stop(0);
    }

    private static SSLContext sslContext() {
        try (InputStream in = new FileInputStream(KEY_FILE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, KEY_PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("no stand-in TLS key", e);
        }
    }

    // Twitter ----------------------------------------------------------------

    private synchronized void handleTwitter(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(TWITTER_PATH.length());
        Map<String, String> params = IdentityService.parseParams(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(IdentityService.parseParams(StandInServer.readBody(exchange)));
        }
        loadTweets();
        Matcher matcher;
        if (path.equals("oauth/request_token")) {
            StandInServer.send(exchange, 200, "oauth_token=request&oauth_token_secret=request-secret&oauth_callback_confirmed=true");
        } else if (path.equals("oauth/authenticate")) {
            if (twitterToken != null) {
                exchange.getResponseHeaders().set("Location", "calletro-twitter://callback?oauth_token=" + params.get("oauth_token")
                        + "&oauth_verifier=verified");
            }
            StandInServer.send(exchange, twitterToken != null ? 302 : 401, "");
        } else if (path.equals("oauth/access_token")) {
            StandInServer.send(exchange, twitterToken != null ? 200 : 401, twitterToken != null
                    ? "oauth_token=" + twitterToken + "&oauth_token_secret=" + twitterToken + "-secret&user_id=" + TWITTER_USER_ID
                    + "&screen_name=" + TWITTER_SCREEN_NAME : "");
        } else if (path.equals("1.1/search/tweets.json")) {
            JsonArray found = new JsonArray();
            for (JsonObject tweet : tweets.values()) {
                for (String term : params.getOrDefault("q", "").split(" OR ")) {
                    if (!term.isEmpty() && tweet.get("text").getAsString().toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT))) {
                        found.add(tweet);
                        break;
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("statuses", found);
            JsonObject metadata = new JsonObject();
            metadata.addProperty("query", params.get("q"));
            metadata.addProperty("count", found.size());
            answer.add("search_metadata", metadata);
            StandInServer.send(exchange, 200, answer.toString());
        } else if (path.equals("1.1/statuses/update.json")) {
            JsonObject tweet = new JsonObject();
            String id = String.valueOf(9000 + ++created);
            tweet.addProperty("id", Long.parseLong(id));
            tweet.addProperty("id_str", id);
            tweet.addProperty("text", params.get("status"));
            tweet.addProperty("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ROOT).format(new Date()));
            tweet.addProperty("in_reply_to_status_id_str", params.get("in_reply_to_status_id"));
            tweet.addProperty("retweet_count", 0);
            tweet.addProperty("favorite_count", 0);
            tweet.addProperty("retweeted", false);
            tweet.addProperty("favorited", false);
            JsonObject user = new JsonObject();
            user.addProperty("id", Long.parseLong(TWITTER_USER_ID));
            user.addProperty("id_str", TWITTER_USER_ID);
            user.addProperty("screen_name", TWITTER_SCREEN_NAME);
            tweet.add("user", user);
            tweets.put(id, tweet);
            StandInServer.send(exchange, 200, tweet.toString());
        } else if ((matcher = RETWEET.matcher(path)).matches() && tweets.containsKey(matcher.group(1))) {
            JsonObject tweet = tweets.get(matcher.group(1));
            tweet.addProperty("retweet_count", tweet.get("retweet_count").getAsInt() + 1);
            tweet.addProperty("retweeted", true);
            StandInServer.send(exchange, 200, tweet.toString());
        } else if ((path.equals("1.1/favorites/create.json") || path.equals("1.1/favorites/destroy.json"))
                && tweets.containsKey(params.get("id"))) {
            JsonObject tweet = tweets.get(params.get("id"));
            tweet.addProperty("favorited", path.endsWith("create.json"));
            StandInServer.send(exchange, 200, tweet.toString());
        } else if (path.equals("1.1/favorites/list.json")) {
            JsonArray favorites = new JsonArray();
            for (JsonObject tweet : tweets.values()) {
                if (tweet.get("favorited").getAsBoolean()) {
                    favorites.add(tweet);
                }
            }
            StandInServer.send(exchange, 200, favorites.toString());
        } else {
            StandInServer.send(exchange, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
        }
    }

    private void loadTweets() {
        if (!tweets.isEmpty()) {
            return;
        }
        try {
            for (JsonElement tweet : new JsonParser().parse(server.readDataFile("/social/twitter/tweets.json")).getAsJsonArray()) {
                tweets.put(tweet.getAsJsonObject().get("id_str").getAsString(), tweet.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Facebook Graph -----------------------------------------------------------

    private synchronized void handleGraph(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String body = "POST".equals(method) ? readGraphBody(exchange) : "";
        String path = GRAPH_VERSION.matcher(exchange.getRequestURI().getPath()).replaceFirst("");
        String[] parts = path.split("/");
        String id = parts[0];
        String edge = parts.length > 1 ? parts[1] : "";
        JsonObject post = findPost(id);
        String file;
        if (edge.equals("picture")) {
            StarsService.sendImage(exchange, "fb-" + id);
        } else if (edge.equals("feed") && "POST".equals(method) && loadPage(id) != null) {
            JsonObject added = newObject(id + "_" + (900 + ++created), formValue(body, "message"));
            pages.get(id).add(0, added);
            sendId(exchange, added);
        } else if (edge.equals("feed") && loadPage(id) != null) {
            JsonObject answer = new JsonObject();
            JsonArray data = new JsonArray();
            for (JsonObject pagePost : pages.get(id)) {
                data.add(pagePost);
            }
            answer.add("data", data);
            StandInServer.send(exchange, 200, answer.toString());
        } else if (edge.equals("likes") && post != null && ("POST".equals(method) || "DELETE".equals(method))) {
            JsonObject summary = post.getAsJsonObject("likes").getAsJsonObject("summary");
            boolean like = "POST".equals(method);
            if (summary.get("has_liked").getAsBoolean() != like) {
                summary.addProperty("total_count", summary.get("total_count").getAsInt() + (like ? 1 : -1));
                summary.addProperty("has_liked", like);
            }
            StandInServer.send(exchange, 200, "{\"success\":true}");
        } else if (edge.equals("comments") && post != null && "POST".equals(method)) {
            JsonObject comment = newObject(id + "_c" + ++created, formValue(body, "message"));
            comment.addProperty("like_count", 0);
            post.getAsJsonObject("comments").getAsJsonArray("data").add(comment);
            sendId(exchange, comment);
        } else if (edge.isEmpty() && post != null) {
            StandInServer.send(exchange, 200, post.toString());
        } else if (edge.isEmpty() && (file = server.readDataFile("/social/facebook/photos/" + id)) != null
                || id.equals("me") && (file = server.readDataFile("/social/facebook/" + (edge.isEmpty() ? "me" : edge))) != null) {
            StandInServer.send(exchange, 200, file);
        } else {
            StandInServer.send(exchange, 404, "{\"error\":{\"message\":\"Unknown path components: /" + path
                    + "\",\"type\":\"OAuthException\",\"code\":2500}}");
        }
    }

    /** The page's posts, loaded from its data file the first time; null for an unknown page. */
    private List<JsonObject> loadPage(String pageId) throws IOException {
        if (!pages.containsKey(pageId)) {
            String file = server.readDataFile("/social/facebook/pages/" + pageId + ".json");
            if (file == null) {
                return null;
            }
            List<JsonObject> posts = new ArrayList<>();
            for (JsonElement post : new JsonParser().parse(file).getAsJsonArray()) {
                posts.add(post.getAsJsonObject());
            }
            pages.put(pageId, posts);
        }
        return pages.get(pageId);
    }

    /** A post id is "{page}_{post}": its page's posts are loaded to find it. */
    private JsonObject findPost(String id) {
        try {
            if (id.contains("_")) {
                loadPage(id.substring(0, id.indexOf('_')));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (List<JsonObject> posts : pages.values()) {
            for (JsonObject post : posts) {
                if (post.get("id").getAsString().equals(id)) {
                    return post;
                }
            }
        }
        return null;
    }

    /** A new post or comment of the signed-in user (facebook/me.json). */
    private JsonObject newObject(String id, String message) throws IOException {
        JsonObject me = new JsonParser().parse(server.readDataFile("/social/facebook/me.json")).getAsJsonObject();
        JsonObject from = new JsonObject();
        from.add("id", me.get("id"));
        from.add("name", me.get("name"));
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.add("from", from);
        object.addProperty("message", message);
        object.addProperty("created_time", "2024-01-01T21:00:00+0000");
        JsonObject likes = new JsonObject();
        JsonObject summary = new JsonObject();
        summary.addProperty("total_count", 0);
        summary.addProperty("has_liked", false);
        likes.add("summary", summary);
        object.add("likes", likes);
        JsonObject comments = new JsonObject();
        comments.add("data", new JsonArray());
        object.add("comments", comments);
        return object;
    }

    private static void sendId(HttpExchange exchange, JsonObject object) throws IOException {
        StandInServer.send(exchange, 200, "{\"id\":\"" + object.get("id").getAsString() + "\"}");
    }

    /** The request body, which the SDK may send gzipped. */
    private static String readGraphBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A field of the SDK's form body (URL-encoded, or multipart when it carries a file). */
    private static String formValue(String body, String name) throws IOException {
        Matcher multipart = Pattern.compile("name=\"" + name + "\"[^\\n]*\\n(?:[^\\n]+\\n)*?\\r?\\n(.*?)\\r?\\n--", Pattern.DOTALL).matcher(body);
        return multipart.find() ? multipart.group(1) : IdentityService.parseParams(body).get(name);
    }
}
