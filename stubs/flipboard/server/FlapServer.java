// Stands in for the app's server (the code calls it Flap), which can't be had: a small JDK HTTP server that
// loads a JSON data file (system property flap.data, default stubs/flap-data.json) into memory and does the
// work of each endpoint FlapClient calls. "${server}" in the data file becomes this server's URL.
package flipboard.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class FlapServer {
    public static final String DEFAULT_DATA = "stubs/flap-data.json";
    private static final int PAGE_SIZE = 10;
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPomr2CJMQwqmFUw/DVAAD2X80QyT0vqgAAAABJRU5ErkJggg==");

    private final Gson gson = new Gson();
    private final HttpServer http;
    private JsonObject data;
    private JsonObject user;
    private boolean signedIn = true;
    private final List<JsonObject> usageEvents = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<String> pageHits = new ArrayList<>();
    private int flips;

    private FlapServer(int port, String dataFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("${server}", url().substring(0, url().length() - 1))).getAsJsonObject();
        user = data.getAsJsonObject("user");
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts a server on the port (0 = a free one) serving the data file (null = flap.data or the shipped one). */
    public static FlapServer start(int port, String dataFile) {
        try {
            String given = System.getProperty("flap.data", "");
            return new FlapServer(port, dataFile != null ? dataFile : given.isEmpty() ? DEFAULT_DATA : given);
        } catch (IOException e) {
            throw new IllegalStateException("the server stand-in did not start", e);
        }
    }

    /** Arguments: [port (8765)] [data file]. */
    public static void main(String[] args) {
        FlapServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? args[1] : null);
        System.out.println("serving " + server.url());
    }

    public String url() {
        InetSocketAddress address = http.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<JsonObject> usageEvents() {
        return new ArrayList<>(usageEvents);
    }

    /** Show-less feedback received: sectionId, itemId, reason. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The section as held now (meta and items), or null. */
    public synchronized JsonObject section(String id) {
        JsonObject section = data.getAsJsonObject("sections").getAsJsonObject(id);
        return section != null ? section.deepCopy() : null;
    }

    /** The ads as held now; a test may change them. */
    public synchronized JsonArray ads() {
        return data.getAsJsonArray("ads");
    }

    /** Ids of the users blocked on the service flipboard. */
    public synchronized List<String> blocked() {
        List<String> ids = new ArrayList<>();
        for (JsonElement link : blockedList("flipboard")) {
            ids.add(link.getAsJsonObject().get("userID").getAsString());
        }
        return ids;
    }

    /** The names of the /pages/ asked for, such as ad tracking URLs, in order. */
    public synchronized List<String> pageHits() {
        return new ArrayList<>(pageHits);
    }

    public synchronized JsonObject userState() {
        return buildUserState();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/media/")) {
                send(exchange, 200, "image/png", IMAGE);
            } else if (path.startsWith("/pages/flipmag-")) {
                // An item in magazine form: one <section> a page.
                String name = path.substring("/pages/".length());
                StringBuilder html = new StringBuilder("<html><head><title>" + name + "</title></head><body>");
                for (int page = 1; page <= 6; page++) {
                    html.append("<section><h1>").append(name).append(' ').append(page)
                            .append("</h1><p>A made-up magazine page.</p></section>");
                }
                send(exchange, 200, "text/html", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/pages/")) {
                String name = path.substring("/pages/".length());
                synchronized (this) {
                    pageHits.add(name);
                }
                send(exchange, 200, "text/html", ("<html><head><title>" + name + "</title></head><body><h1>" + name
                        + "</h1><p>A made-up page of the server stand-in.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] body = exchange.getRequestBody().readAllBytes();
                Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
                }
                Object result;
                synchronized (this) {
                    result = route(path, params, body);
                }
                send(exchange, 200, "application/json", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Failure failure) {
            send(exchange, failure.code, "application/json", gson.toJson(result(false, failure.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", gson.toJson(result(false, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, List<String>> params, byte[] body) {
        switch (path) {
            case "/v1/userState":
                return buildUserState();
            case "/v1/signIn": {
                String name = param(params, "name");
                if (name == null || name.trim().isEmpty()) {
                    throw new Failure(400, "an account name is needed");
                }
                signedIn = true;
                user.addProperty("uid", name.trim());
                for (JsonElement account : user.getAsJsonArray("accounts")) {
                    if ("flipboard".equals(string(account.getAsJsonObject(), "service"))) {
                        account.getAsJsonObject().addProperty("name", name.trim());
                    }
                }
                return buildUserState();
            }
            case "/v1/logOut":
                signedIn = false;
                return result(true, null);
            case "/v1/section":
                return page(param(params, "sectionId"), param(params, "pageKey"));
            case "/v1/items/read": {
                boolean read = Boolean.parseBoolean(param(params, "read"));
                int count = 0;
                for (String itemId : list(params, "itemId")) {
                    findItem(param(params, "sectionId"), itemId).addProperty("isRead", read);
                    count++;
                }
                JsonObject answer = result(true, null);
                answer.addProperty("count", count);
                return answer;
            }
            case "/v1/users/blocks": {
                JsonObject answer = new JsonObject();
                answer.add("items", blockedList(param(params, "service")).deepCopy());
                return answer;
            }
            case "/v1/users/unblock":
                return unblock(param(params, "service"), list(params, "userid"));
            case "/v1/flip":
                return flip(param(params, "magazineId"), param(params, "url"), param(params, "comment"), param(params, "itemId"));
            case "/v1/items/like":
                findItem(param(params, "sectionId"), param(params, "itemId"))
                        .addProperty("isLiked", Boolean.parseBoolean(param(params, "like")));
                return result(true, null);
            case "/v1/items/comments": {
                JsonArray comments = data.getAsJsonObject("comments").getAsJsonArray(String.valueOf(param(params, "itemId")));
                return comments != null ? comments : new JsonArray();
            }
            case "/v1/items/save": {
                JsonObject copy = findItem(param(params, "sectionId"), param(params, "itemId")).deepCopy();
                items(data.get("savedSectionId").getAsString()).add(copy);
                return result(true, null);
            }
            case "/v1/items/showLess": {
                findItem(param(params, "sectionId"), param(params, "itemId"));
                JsonObject entry = new JsonObject();
                entry.addProperty("sectionId", param(params, "sectionId"));
                entry.addProperty("itemId", param(params, "itemId"));
                entry.addProperty("reason", param(params, "reason"));
                feedback.add(entry);
                return result(true, null);
            }
            case "/v1/sections/follow":
                return follow(param(params, "sectionId"), Boolean.parseBoolean(param(params, "follow")));
            case "/v1/items/related": {
                JsonObject related = data.getAsJsonObject("related");
                JsonElement group = related.get(String.valueOf(param(params, "itemId")));
                return group != null ? group : related.get("default");
            }
            case "/v1/ads":
                return data.getAsJsonArray("ads");
            case "/v1/usage":
                usageEvents.add(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                return result(true, null);
            case "/v1/config/services":
                return data.getAsJsonArray("services");
            default:
                throw new Failure(404, "no endpoint " + path);
        }
    }

    /** Signed out, the state keeps the sections but has no uid, magazines or accounts. */
    private JsonObject buildUserState() {
        JsonObject state = new JsonObject();
        JsonArray sections = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("sections")) {
            sections.add(section(id.getAsString()).get("meta"));
        }
        state.add("sections", sections);
        state.add("magazines", signedIn ? user.get("magazines").deepCopy() : new JsonArray());
        state.add("accounts", signedIn ? user.get("accounts").deepCopy() : new JsonArray());
        if (signedIn) {
            state.add("uid", user.get("uid"));
        }
        if (data.has("appState")) {
            state.add("appState", data.get("appState"));
        }
        return state;
    }

    /** Items from the index pageKey (0 when null), PAGE_SIZE at a time; nextPageKey is null on the last page. */
    private JsonObject page(String sectionId, String pageKey) {
        JsonObject section = section(sectionId);
        if (section == null) {
            throw new Failure(404, "no section " + sectionId);
        }
        JsonArray all = section.getAsJsonArray("items");
        int start = pageKey != null ? Integer.parseInt(pageKey) : 0;
        JsonArray items = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + PAGE_SIZE); i++) {
            items.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("meta", section.get("meta"));
        page.add("items", items);
        if (start + PAGE_SIZE < all.size()) {
            page.addProperty("nextPageKey", String.valueOf(start + PAGE_SIZE));
        }
        return page;
    }

    /** Unblocks all the users or none: an id that is not blocked fails the request. */
    private JsonObject unblock(String service, List<String> userIds) {
        JsonArray blocked = blockedList(service);
        List<JsonElement> found = new ArrayList<>();
        for (String id : userIds) {
            JsonElement match = null;
            for (JsonElement link : blocked) {
                if (id.equals(string(link.getAsJsonObject(), "userID"))) {
                    match = link;
                }
            }
            if (match == null) {
                throw new Failure(400, "user " + id + " is not blocked");
            }
            found.add(match);
        }
        for (JsonElement link : found) {
            blocked.remove(link);
        }
        return result(true, null);
    }

    /** Puts a new post for the URL and comment at the top of the magazine; the message is the new item's id. */
    private JsonObject flip(String magazineId, String url, String comment, String itemId) {
        if (!signedIn || magazineId == null || url == null) {
            throw new Failure(400, "flip needs a signed-in user, a magazine and a URL");
        }
        boolean known = false;
        for (JsonElement magazine : user.getAsJsonArray("magazines")) {
            known |= magazineId.equals(string(magazine.getAsJsonObject(), "remoteid"));
        }
        if (!known) {
            throw new Failure(404, "no magazine " + magazineId);
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", "flip-" + (++flips));
        item.addProperty("type", "post");
        item.addProperty("sourceURL", url);
        item.addProperty("text", comment);
        item.addProperty("title", itemId != null ? string(findItem(null, itemId), "title") : url);
        item.addProperty("dateCreated", System.currentTimeMillis() / 1000);
        JsonArray items = items(magazineId);
        JsonArray updated = new JsonArray();
        updated.add(item);
        updated.addAll(items);
        data.getAsJsonObject("sections").getAsJsonObject(magazineId).add("items", updated);
        return result(true, item.get("id").getAsString());
    }

    private JsonObject follow(String sectionId, boolean follow) {
        if (section(sectionId) == null) {
            throw new Failure(404, "no section " + sectionId);
        }
        JsonArray ids = user.getAsJsonArray("sections");
        ids.remove(new com.google.gson.JsonPrimitive(sectionId));
        if (follow) {
            ids.add(sectionId);
        }
        return result(true, null);
    }

    private JsonArray items(String sectionId) {
        JsonObject section = data.getAsJsonObject("sections").getAsJsonObject(sectionId);
        if (section == null) {
            throw new Failure(404, "no section " + sectionId);
        }
        return section.getAsJsonArray("items");
    }

    /** The stored item (a group's or album's child too) in the section, or in any section when none is named. */
    private JsonObject findItem(String sectionId, String itemId) {
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("sections").entrySet()) {
            JsonObject section = entry.getValue().getAsJsonObject();
            if (sectionId == null || sectionId.equals(entry.getKey())
                    || sectionId.equals(string(section.getAsJsonObject("meta"), "feedId"))) {
                JsonObject item = findIn(section.getAsJsonArray("items"), itemId);
                if (item != null) {
                    return item;
                }
            }
        }
        throw new Failure(404, "no item " + itemId);
    }

    private static JsonObject findIn(JsonArray items, String itemId) {
        if (items == null) {
            return null;
        }
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (String.valueOf(itemId).equals(string(item, "id"))) {
                return item;
            }
            JsonObject child = findIn(item.getAsJsonArray("items"), itemId);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private JsonArray blockedList(String service) {
        JsonArray list = data.getAsJsonObject("blocked").getAsJsonArray(String.valueOf(service));
        return list != null ? list : new JsonArray();
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", message);
        return result;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object != null ? object.get(key) : null;
        return value != null && !value.isJsonNull() ? value.getAsString() : null;
    }

    private static String param(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values != null ? values.get(0) : null;
    }

    private static List<String> list(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values != null ? values : new ArrayList<String>();
    }

    private static Map<String, List<String>> parse(String encoded) {
        Map<String, List<String>> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
