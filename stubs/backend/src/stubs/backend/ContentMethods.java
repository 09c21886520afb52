package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Part of the backend STAND-IN (see StandInBackend): the content server (app.network.ApiService),
 * which speaks no envelope: each endpoint is a path ("inviteFriend", "getNewsCategoryList" ...)
 * whose body and reply are bare JSON models. It runs as a second small HTTP server on 127.0.0.1,
 * started with the backend, and points the app at itself through the "content.url" property (the
 * app reads it in app.network.NetworkApi). It keeps in memory the news catalogue, the comments and
 * other actions on content items, the invited numbers, the purchase catalogue (operators, their
 * periods and packages) and the payment sessions it issued, and computes every answer from them
 * and the request. Payment is a plain stand-in that never takes money: a purchase is answered as
 * unpaid, and nothing is bought.
 */
final class ContentMethods {

    /** One content endpoint: computes the reply from the request body. */
    private interface Endpoint {
        JsonObject call(JsonObject body);
    }

    private static final Pattern MOBILE = Pattern.compile("^09\\d{9}$");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** News categories by id, in catalogue order; each carries its place in the grid. */
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    /** News items of each category, newest first. */
    private final Map<String, List<JsonObject>> news = new HashMap<>();
    /** Comments of each content item ("type/id"), oldest first. */
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    /** Likes, rates and views of each content item ("type/id" + "#" + action). */
    private final Map<String, Integer> actionCounts = new HashMap<>();
    /** Numbers invited so far, with the name each was invited under. */
    private final Map<String, String> invited = new LinkedHashMap<>();
    /** Purchase choices by list kind: "3g" lists operators, an operator's value its periods ... */
    private final Map<String, List<JsonObject>> payLists = new HashMap<>();
    /** Payment sessions issued: token to session key and pin key. */
    private final Map<String, String[]> paySessions = new HashMap<>();
    /** Purchase requests refused as unpaid, as the inputs that made them. */
    private final List<JsonObject> unpaidPurchases = new ArrayList<>();
    /** Banner lists by list name. */
    private final Map<String, List<JsonObject>> banners = new HashMap<>();
    private final Set<String> contentTypes = new HashSet<>();
    private int nextComment = 1;
    private HttpServer server;

    private ContentMethods() {
        endpoints.put("inviteFriend", this::inviteFriend);
        endpoints.put("doActionOnObject", this::doActionOnObject);
        endpoints.put("getCommentList", this::getCommentList);
        endpoints.put("getNewsCategoryList", this::getNewsCategoryList);
        endpoints.put("fetchNewsList", this::fetchNewsList);
        endpoints.put("getTokenPay", this::getTokenPay);
        endpoints.put("getListPay", this::getListPay);
        endpoints.put("getBuyService", this::getBuyService);
        endpoints.put("getList", this::getList);
        for (String type : new String[]{"news", "vod", "aod", "tv", "course"}) {
            contentTypes.add(type);
        }
        addCategory("c1", "اخبار ورزشی", 1, 1, 2, 1);
        addCategory("c2", "اقتصادی", 2, 2, 1, 1);
        addCategory("c3", "فناوری", 3, 3, 1, 2);
        addCategory("c4", "فرهنگی", 4, 0, 1, 1);
        addCategory("c5", "سیاسی", 5, 1, 3, 1);
        addNews("c1", "n1", "پیروزی تیم ملی در بازی دوستانه");
        addNews("c1", "n2", "برنامه‌ی هفته‌ی آینده‌ی لیگ");
        addNews("c2", "n3", "گزارش بازار امروز");
        addNews("c3", "n4", "عرضه‌ی گوشی‌های تازه");
        addNews("c5", "n5", "نشست امروز مجلس");
        addPayChoice("3g", "0912", "mci", null);
        addPayChoice("3g", "0935", "mtn", null);
        addPayChoice("mci", "روزانه", "mci_day", null);
        addPayChoice("mci", "ماهانه", "mci_month", null);
        addPayChoice("mci_day", "۱ گیگابایت یک‌روزه", "mci_day_1g", "15000");
        addPayChoice("mci_month", "۱۰ گیگابایت ماهانه", "mci_month_10g", "120000");
        addPayChoice("mtn", "هفتگی", "mtn_week", null);
        addPayChoice("mtn_week", "۳ گیگابایت هفتگی", "mtn_week_3g", "45000");
        for (int i = 1; i <= 3; i++) {
            JsonObject banner = new JsonObject();
            banner.addProperty("id", "b" + i);
            banner.addProperty("image_url", "https://content.example/banner" + i + ".jpg");
            banners.computeIfAbsent("home_banners", k -> new ArrayList<>()).add(banner);
        }
    }

    static void install(StandInBackend backend) {
        ContentMethods methods = new ContentMethods();
        try {
            methods.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        methods.server.createContext("/", methods::handle);
        methods.server.start();
        String url = "http://127.0.0.1:" + methods.server.getAddress().getPort() + "/";
        // A second stand-in in the same JVM (another Robolectric sandbox) keeps the first address,
        // which the app's content client may already use.
        if (System.getProperty("content.url") == null) {
            System.setProperty("content.url", url);
        }
        System.out.println("[stand-in backend] content server at " + url);
    }

    private void addCategory(String id, String title, int order, int listType, int xAxis, int yAxis) {
        JsonObject category = new JsonObject();
        category.addProperty("id", id);
        category.addProperty("title", title);
        category.addProperty("thumb_Url", "https://content.example/category/" + id + ".jpg");
        category.addProperty("order", order);
        category.addProperty("listType", listType);
        category.addProperty("xAxis", xAxis);
        category.addProperty("yAxis", yAxis);
        categories.put(id, category);
    }

    private void addNews(String categoryId, String id, String title) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("title", title);
        item.addProperty("resTitle", categories.get(categoryId).get("title").getAsString());
        news.computeIfAbsent(categoryId, k -> new ArrayList<>()).add(0, item);
    }

    private void addPayChoice(String list, String title, String value, String amount) {
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("value", value);
        if (amount != null) {
            item.addProperty("dec", amount);
        }
        payLists.computeIfAbsent(list, k -> new ArrayList<>()).add(item);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Endpoint endpoint = endpoints.get(name);
        int code = 200;
        JsonObject reply;
        try {
            JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            if (endpoint == null) {
                code = 404;
                reply = new JsonObject();
            } else {
                synchronized (this) {
                    reply = endpoint.call(body != null ? body : new JsonObject());
                }
            }
        } catch (RuntimeException e) {
            code = 400;
            reply = new JsonObject();
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(JsonObject input, String key) {
        JsonElement value = input.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int number(JsonObject input, String key, int fallback) {
        JsonElement value = input.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsInt();
    }

    /** A number that is not a mobile, or one invited before, is refused with the reason. */
    private JsonObject inviteFriend(JsonObject body) {
        String mobile = text(body, "friend_mobile");
        String name = text(body, "friend_name");
        JsonObject reply = new JsonObject();
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            reply.addProperty("is_valid", false);
            reply.addProperty("message", "شماره‌ی موبایل معتبر نیست.");
        } else if (invited.containsKey(mobile)) {
            reply.addProperty("is_valid", false);
            reply.addProperty("message", "این شماره قبلاً دعوت شده است.");
        } else {
            invited.put(mobile, name == null ? "" : name);
            reply.addProperty("is_valid", true);
            reply.addProperty("share_message", (name == null || name.isEmpty() ? "سلام" : "سلام " + name)
                    + "، برای نصب برنامه از این پیوند استفاده کن: https://content.example/invite/" + mobile);
        }
        return reply;
    }

    /** add_comment stores the text; like, unlike, rate and view change the item's counts. */
    private JsonObject doActionOnObject(JsonObject body) {
        String id = text(body, "object_id");
        String type = text(body, "object_type");
        String action = text(body, "action");
        JsonObject reply = new JsonObject();
        if (id == null || id.isEmpty() || type == null || !contentTypes.contains(type) || action == null) {
            reply.addProperty("status", "ERROR");
            reply.addProperty("message", "INVALID_INPUT");
            return reply;
        }
        String key = type + "/" + id;
        if ("add_comment".equals(action)) {
            String commentText = text(body, "text");
            if (commentText == null || commentText.trim().isEmpty()) {
                reply.addProperty("status", "ERROR");
                reply.addProperty("message", "EMPTY_TEXT");
                return reply;
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", "cm" + (nextComment++));
            comment.addProperty("text", commentText);
            comment.addProperty("time", System.currentTimeMillis() / 1000);
            comments.computeIfAbsent(key, k -> new ArrayList<>()).add(comment);
        } else {
            String counter = key + "#" + ("unlike".equals(action) ? "like" : action);
            int count = actionCounts.getOrDefault(counter, 0);
            actionCounts.put(counter, "unlike".equals(action) ? Math.max(0, count - 1) : count + 1);
        }
        reply.addProperty("status", "OK");
        return reply;
    }

    /** The comments of a content item (object_id, type), from start_index, at most limit. */
    private JsonObject getCommentList(JsonObject body) {
        List<JsonObject> all = comments.getOrDefault(text(body, "type") + "/" + text(body, "object_id"), new ArrayList<>());
        return page(all, number(body, "start_index", 0), number(body, "limit", all.size()));
    }

    private JsonObject page(List<JsonObject> all, int start, int limit) {
        JsonObject reply = new JsonObject();
        JsonArray list = new JsonArray();
        int from = Math.max(0, start);
        int to = Math.min(all.size(), from + Math.max(0, limit));
        for (int i = from; i < to; i++) {
            list.add(all.get(i));
        }
        reply.add("list", list);
        reply.addProperty("has_continue", to < all.size());
        reply.addProperty("total_count", all.size());
        return reply;
    }

    private JsonObject getNewsCategoryList(JsonObject body) {
        JsonArray list = new JsonArray();
        for (JsonObject category : categories.values()) {
            list.add(category.deepCopy());
        }
        JsonObject result = new JsonObject();
        result.add("categoryList", list);
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return reply;
    }

    private JsonObject fetchNewsList(JsonObject body) {
        List<JsonObject> all = news.getOrDefault(text(body, "category_id"), new ArrayList<>());
        int start = Math.max(0, number(body, "start_index", 0));
        int limit = number(body, "limit", all.size());
        JsonObject paged = page(all, start, limit);
        JsonObject reply = new JsonObject();
        reply.add("newsList", paged.get("list"));
        reply.add("has_continue", paged.get("has_continue"));
        return reply;
    }

    /** A new payment session for a device and user; both must be named. */
    private JsonObject getTokenPay(JsonObject body) {
        JsonObject reply = new JsonObject();
        String device = text(body, "device_id");
        String user = text(body, "user_id");
        if (device == null || device.isEmpty() || user == null || user.isEmpty()) {
            reply.addProperty("status", "ERROR");
            return reply;
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        String[] keys = {Long.toHexString(random.nextLong()), String.valueOf(1000 + random.nextInt(9000))};
        paySessions.put(token, keys);
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.addProperty("session_key", keys[0]);
        result.addProperty("pin_key", keys[1]);
        reply.add("result", result);
        reply.addProperty("status", "OK");
        return reply;
    }

    /**
     * The choices of a purchase list (service_type): "3g" gives the operators (a title that
     * prefixes their numbers); an operator's value its periods; a period's value its packages.
     * An operator's or period's list is only given for a number of that operator.
     */
    private JsonObject getListPay(JsonObject body) {
        String kind = text(body, "service_type");
        String mobile = text(body, "operator_id");
        JsonObject reply = new JsonObject();
        List<JsonObject> choices = payLists.get(kind);
        if (choices == null || mobile == null || !MOBILE.matcher(mobile).matches()
                || (!"3g".equals(kind) && (operatorOf(mobile).isEmpty() || !kind.startsWith(operatorOf(mobile))))) {
            reply.addProperty("status", "ERROR");
            return reply;
        }
        JsonArray items = new JsonArray();
        for (JsonObject choice : choices) {
            items.add(choice.deepCopy());
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        reply.add("result", result);
        reply.addProperty("status", "OK");
        return reply;
    }

    private String operatorOf(String mobile) {
        for (JsonObject operator : payLists.get("3g")) {
            if (mobile.startsWith(operator.get("title").getAsString())) {
                return operator.get("value").getAsString();
            }
        }
        return "";
    }

    /**
     * A purchase with a session this server issued. The payment stand-in never takes money, so a
     * known package is answered UNPAID and nothing is bought.
     */
    private JsonObject getBuyService(JsonObject body) {
        JsonObject reply = new JsonObject();
        String[] keys = paySessions.get(text(body, "token"));
        if (keys == null || !keys[0].equals(text(body, "session_key")) || !keys[1].equals(text(body, "pin_key"))) {
            reply.addProperty("status", "INVALID_TOKEN");
            reply.addProperty("message", "نشست پرداخت معتبر نیست.");
            return reply;
        }
        String packageId = text(body, "package_id");
        boolean known = false;
        for (List<JsonObject> list : payLists.values()) {
            for (JsonObject choice : list) {
                known |= choice.has("dec") && choice.get("value").getAsString().equals(packageId);
            }
        }
        if (!known) {
            reply.addProperty("status", "ERROR");
            reply.addProperty("message", "بسته‌ی انتخاب‌شده موجود نیست.");
            return reply;
        }
        unpaidPurchases.add(body.deepCopy());
        reply.addProperty("status", "UNPAID");
        reply.addProperty("message", "پرداخت انجام نشد؛ بسته خریداری نشد.");
        return reply;
    }

    /** A banner list by name (type), from start_index, at most limit. */
    private JsonObject getList(JsonObject body) {
        List<JsonObject> all = banners.getOrDefault(text(body, "type"), new ArrayList<>());
        return page(all, number(body, "start_index", 0), number(body, "limit", all.size()));
    }
}
