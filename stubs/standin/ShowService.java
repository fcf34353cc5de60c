/*
 * Stand-in rule of the content server for a show's scheduled programs (ShowLoader through
 * APProgramsGuideLoader), which a plain data file cannot give because the app asks for them page
 * by page until a page comes back empty:
 * - GET /v12/accounts/demo-account/categories/{show}/programs.json?page=N answers page N of the
 *   programs of the data file (stubs/data/v12/accounts/demo-account/categories/{show}/programs.json),
 *   in pages of items_per_page of its pagination (20 when absent); a page after the last one has
 *   no programs. Without a data file it answers 404.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public final class ShowService {

    public static final String PATH = ContentService.BASE_PATH + "accounts/demo-account/categories/";

    private static final int DEFAULT_ITEMS_PER_PAGE = 20;

    private final StandInServer server;

    private ShowService(StandInServer server) {
        this.server = server;
    }

    /** Adds the rule to server. */
    public static ShowService register(StandInServer server) {
        ShowService service = new ShowService(server);
        server.route(PATH, service::sendPage);
        return service;
    }

    private void sendPage(HttpExchange exchange) throws IOException {
        String file = server.readDataFile(exchange.getRequestURI().getPath());
        if (file == null) {
            StandInServer.send(exchange, 404, "");
            return;
        }
        JsonObject guide = new JsonParser().parse(file).getAsJsonObject();
        JsonArray all = guide.getAsJsonArray("programs");
        int perPage = guide.has("pagination") ? guide.getAsJsonObject("pagination").get("items_per_page").getAsInt()
                : DEFAULT_ITEMS_PER_PAGE;
        Map<String, String> params = IdentityService.parseParams(exchange.getRequestURI().getRawQuery());
        int page = params.containsKey("page") ? Math.max(1, Integer.parseInt(params.get("page"))) : 1;
        JsonArray programs = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            programs.add(all.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("programs", programs);
        StandInServer.send(exchange, 200, answer.toString());
    }
}
