package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend STAND-IN (see StandInBackend): the methods of the services home page (kt
 * area). The stand-in holds a catalogue of services, movie categories and matches; each user's
 * favourite services (in order) and score predictions are kept in User.extra. The home page is
 * built from that state and paged by start_id; a prediction is refused once its match's
 * prediction time is over.
 */
final class KtMethods {

    /** Key of a user's favourite service ids (ordered) in StandInBackend.User.extra. */
    private static final String FAVORITES = "kt.favorites";
    /** Key set in StandInBackend.User.extra once the user has saved favourites. */
    private static final String FAVORITES_SAVED = "kt.favorites.saved";
    /** Key of a user's predictions (match id to [team1, team2]) in StandInBackend.User.extra. */
    private static final String PREDICTIONS = "kt.predictions";
    private static final int SECTIONS_PER_PAGE = 2;
    private static final int MOVIES_PER_PAGE = 4;
    private static final int MAX_FAVORITES = 8;
    /** The movies of the slider section, kept as one more category (not listed in the collection). */
    private static final String SLIDER = "slider";

    /** The services anyone may add, by id. */
    private final Map<String, JsonObject> services = new LinkedHashMap<>();
    /** Movie categories of the collection section: id to titles. */
    private final Map<String, List<String>> categories = new LinkedHashMap<>();
    /** Matches open to prediction, by id. */
    private final Map<String, JsonObject> matches = new LinkedHashMap<>();

    private KtMethods() {
        String[] names = {"Weather", "News", "Music", "Games", "Taxi", "Bills", "Charge", "Maps", "Shop", "Books"};
        for (int i = 0; i < names.length; i++) {
            JsonObject service = new JsonObject();
            service.addProperty("id", "svc" + (i + 1));
            service.addProperty("type", "service");
            service.addProperty("title", names[i]);
            service.addProperty("icon_url", "https://api.example/icons/svc" + (i + 1) + ".png");
            JsonObject link = new JsonObject();
            link.addProperty("type", "url");
            link.addProperty("link_url", "https://api.example/services/" + names[i].toLowerCase());
            service.add("action_link", link);
            services.put("svc" + (i + 1), service);
        }
        for (int c = 1; c <= 2; c++) {
            List<String> titles = new ArrayList<>();
            for (int m = 1; m <= 10; m++) {
                titles.add("Movie " + c + "-" + m);
            }
            categories.put("cat" + c, titles);
        }
        List<String> releases = new ArrayList<>();
        for (int m = 1; m <= 6; m++) {
            releases.add("Release " + m);
        }
        categories.put(SLIDER, releases);
        long now = System.currentTimeMillis() / 1000;
        addMatch("match1", "Iran", "Japan", now + 2 * 86400);
        addMatch("match2", "Brazil", "Spain", now + 5 * 86400);
    }

    private void addMatch(String id, String team1, String team2, long startSeconds) {
        JsonObject match = new JsonObject();
        match.addProperty("id", id);
        match.add("team_1", team(id + "a", team1));
        match.add("team_2", team(id + "b", team2));
        match.addProperty("match_start_datetime", startSeconds);
        match.addProperty("match_end_datetime", startSeconds + 7200);
        match.addProperty("predict_end_datetime", startSeconds - 3600);
        matches.put(id, match);
    }

    private static JsonObject team(String id, String name) {
        JsonObject team = new JsonObject();
        team.addProperty("id", id);
        team.addProperty("name", name);
        team.addProperty("flag_url", "https://api.example/flags/" + id + ".png");
        return team;
    }

    static void install(StandInBackend backend) {
        KtMethods kt = new KtMethods();
        backend.register("getServiceHomePage", kt::getServiceHomePage);
        backend.register("getSectionItems", kt::getSectionItems);
        backend.register("setUserFavoriteServices", kt::setUserFavoriteServices);
        backend.register("setUserPrediction", kt::setUserPrediction);
    }

    @SuppressWarnings("unchecked")
    private List<String> favorites(StandInBackend.User user) {
        Object value = user.extra.get(FAVORITES);
        if (value == null) {
            // A new user starts with the first four services.
            List<String> initial = new ArrayList<>(new ArrayList<>(services.keySet()).subList(0, 4));
            user.extra.put(FAVORITES, initial);
            return initial;
        }
        return (List<String>) value;
    }

    @SuppressWarnings("unchecked")
    private Map<String, int[]> predictions(StandInBackend.User user) {
        return (Map<String, int[]>) user.extra.computeIfAbsent(PREDICTIONS, k -> new HashMap<String, int[]>());
    }

    private static JsonObject sectionInfo(String title) {
        JsonObject info = new JsonObject();
        info.addProperty("title", title);
        return info;
    }

    private static JsonObject section(String id, String type, String key, JsonObject info, JsonObject data) {
        JsonObject section = new JsonObject();
        section.addProperty("id", id);
        section.addProperty("type", type);
        section.add("section_info", info);
        section.add(key, data);
        return section;
    }

    /** Every section of the caller's home page, in order. */
    private List<JsonObject> sections(StandInBackend.User user) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject favoritesData = new JsonObject();
        favoritesData.addProperty("row", 2);
        favoritesData.addProperty("column", 4);
        favoritesData.addProperty("max_services", MAX_FAVORITES);
        JsonArray chosen = new JsonArray();
        for (String id : favorites(user)) {
            if (services.containsKey(id)) {
                chosen.add(services.get(id));
            }
        }
        favoritesData.add("services_list", chosen);
        JsonObject favoritesInfo = sectionInfo("My services");
        if (!user.extra.containsKey(FAVORITES_SAVED)) {
            // Until the user first saves a choice, the card carries a guide to its editor.
            JsonArray guides = new JsonArray();
            JsonObject guide = new JsonObject();
            guide.addProperty("priority", 1);
            guide.addProperty("text", "Choose your services here");
            guides.add(guide);
            favoritesInfo.add("section_guides_list", guides);
        }
        list.add(section("favorites", "UserFavoriteServices", "user_favorite_services_section", favoritesInfo, favoritesData));

        JsonObject allData = new JsonObject();
        JsonArray all = new JsonArray();
        services.values().forEach(all::add);
        allData.add("services_list", all);
        list.add(section("all", "AllServices", "all_services_section", sectionInfo("All services"), allData));

        JsonObject predictionData = new JsonObject();
        predictionData.addProperty("description", "Predict the score");
        JsonArray items = new JsonArray();
        Map<String, int[]> mine = predictions(user);
        for (JsonObject match : matches.values()) {
            JsonObject item = match.deepCopy();
            int[] guess = mine.get(match.get("id").getAsString());
            if (guess != null) {
                item.addProperty("user_prediction_team_1", guess[0]);
                item.addProperty("user_prediction_team_2", guess[1]);
            }
            items.add(item);
        }
        predictionData.add("prediction_items_list", items);
        list.add(section("prediction", "Prediction", "prediction_section", sectionInfo("Predictions"), predictionData));

        JsonObject collectionData = new JsonObject();
        JsonArray categoryList = new JsonArray();
        for (String categoryId : categories.keySet()) {
            if (SLIDER.equals(categoryId)) {
                continue;
            }
            JsonObject category = new JsonObject();
            category.addProperty("id", categoryId);
            category.addProperty("title", "Category " + categoryId);
            JsonObject page = moviePage(categoryId, 0);
            category.add("sub_collection_items_list", page.get("items"));
            category.addProperty("next_start_id", page.get("next").getAsString());
            category.addProperty("has_continue", page.get("more").getAsBoolean());
            categoryList.add(category);
        }
        collectionData.add("collection_items_list", categoryList);
        JsonObject moviesInfo = sectionInfo("Movies", "New this week", "movies");
        moviesInfo.addProperty("button_text", "See all");
        list.add(section("movies", "Collection", "collection_section", moviesInfo, collectionData));
        addCards(list);
        return list;
    }

    private static JsonObject link(String path) {
        JsonObject link = new JsonObject();
        link.addProperty("type", "url");
        link.addProperty("link_url", "https://api.example/" + path);
        return link;
    }

    private static JsonObject sectionInfo(String title, String subtitle, String path) {
        JsonObject info = sectionInfo(title);
        info.addProperty("subtitle", subtitle);
        info.add("action_link", link(path));
        return info;
    }

    /** The other cards of the home page: feed, banner, parallax, voice chats, ads, actions, slider. */
    private void addCards(List<JsonObject> list) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject feed = new JsonObject();
        feed.addProperty("description", "Half price today");
        feed.addProperty("image_url", "https://api.example/feed/offer.jpg");
        list.add(section("feed", "Feed", "feed_section", sectionInfo("Daily offer", "Ends tonight", "offers/daily"), feed));
        JsonObject deal = new JsonObject();
        deal.addProperty("image_url", "https://api.example/feed/deal.jpg");
        deal.addProperty("expiration_time", now + 3600);
        list.add(section("deal", "Feed", "feed_section", sectionInfo("Flash deal", "One hour only", "offers/flash"), deal));
        JsonObject clip = new JsonObject();
        clip.addProperty("image_url", "https://api.example/feed/clip.jpg");
        JsonObject video = new JsonObject();
        video.addProperty("url", "https://api.example/videos/clip.mp4");
        clip.add("video", video);
        list.add(section("clip", "Feed", "feed_section", sectionInfo("Clip of the day", "Tap to listen", "videos/clip"), clip));

        JsonObject banner = new JsonObject();
        banner.addProperty("image_url", "https://api.example/banners/sale.jpg");
        banner.addProperty("background_color_code", "#FFEECC");
        banner.addProperty("title_color_code", "#112233");
        banner.addProperty("subtitle_color_code", "#445566");
        banner.addProperty("expiration_time_color_code", "#AA0000");
        banner.addProperty("expiration_time", now + 7200);
        list.add(section("banner", "Banner", "banner_section", sectionInfo("Summer sale", "Up to half off", "offers/summer"), banner));

        JsonObject parallax = new JsonObject();
        parallax.addProperty("column", 3);
        JsonArray pictures = new JsonArray();
        for (int i = 1; i <= 6; i++) {
            JsonObject picture = new JsonObject();
            picture.addProperty("image_url", "https://api.example/gallery/" + i + ".jpg");
            pictures.add(picture);
        }
        parallax.add("parallax_items_list", pictures);
        list.add(section("gallery", "Parallax", "parallax_section", sectionInfo("Gallery", "Photos of the week", "gallery"), parallax));

        JsonObject voice = new JsonObject();
        voice.addProperty("column", 3);
        JsonArray rooms = new JsonArray();
        String[] roomNames = {"Morning talk", "Book club", "Film night"};
        for (int i = 0; i < roomNames.length; i++) {
            JsonObject room = new JsonObject();
            room.addProperty("id", "room" + (i + 1));
            room.addProperty("name", roomNames[i]);
            room.addProperty("image_url", "https://api.example/rooms/" + (i + 1) + ".jpg");
            room.add("action_link", link("rooms/" + (i + 1)));
            rooms.add(room);
        }
        voice.add("group_voice_chat_items_list", rooms);
        list.add(section("voice", "GroupVoiceChat", "group_voice_chat_section", sectionInfo("Voice chats"), voice));

        JsonObject ads = new JsonObject();
        ads.addProperty("row", 1);
        ads.addProperty("column", 2);
        ads.addProperty("scrollable", true);
        JsonArray adItems = new JsonArray();
        for (int i = 1; i <= 4; i++) {
            JsonObject ad = new JsonObject();
            ad.addProperty("id", "ad" + i);
            ad.addProperty("image_url", "https://api.example/ads/" + i + ".jpg");
            ad.add("action_link", link("ads/" + i));
            adItems.add(ad);
        }
        ads.add("ad_items_list", adItems);
        list.add(section("ads", "Ad", "ad_section", sectionInfo("Sponsored"), ads));

        JsonObject actions = new JsonObject();
        actions.addProperty("has_circular_image", true);
        JsonArray rows = new JsonArray();
        String[][] entries = {{"Pay bills", "Water, power and gas", "Pay"}, {"Top up", "Any operator", "Charge"}};
        for (int i = 0; i < entries.length; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("id", "action" + (i + 1));
            row.addProperty("title", entries[i][0]);
            row.addProperty("subtitle", entries[i][1]);
            row.addProperty("button_text", entries[i][2]);
            row.addProperty("image_url", "https://api.example/actions/" + (i + 1) + ".png");
            row.add("action_link", link("actions/" + (i + 1)));
            rows.add(row);
        }
        actions.add("container_items_list", rows);
        list.add(section("actions", "Container", "container_section", sectionInfo("Quick actions"), actions));

        JsonObject slider = new JsonObject();
        slider.addProperty("column", 3);
        slider.addProperty("image_url", "https://api.example/slider/back.jpg");
        slider.addProperty("title_color_code", "#FFFFFF");
        slider.addProperty("title_font_size", 18);
        JsonObject page = moviePage(SLIDER, 0);
        slider.add("slider_items_list", page.get("items"));
        slider.addProperty("next_start_id", page.get("next").getAsString());
        slider.addProperty("has_continue", page.get("more").getAsBoolean());
        list.add(section("slider", "Slider", "slider_section", sectionInfo("New releases"), slider));
    }

    /** One page of a category's movies from index start: items, next start and whether more remain. */
    private JsonObject moviePage(String categoryId, int start) {
        List<String> titles = categories.get(categoryId);
        JsonArray items = new JsonArray();
        int end = Math.min(titles.size(), start + MOVIES_PER_PAGE);
        for (int i = start; i < end; i++) {
            JsonObject movie = new JsonObject();
            movie.addProperty("id", categoryId + "-" + i);
            movie.addProperty("priority", i);
            movie.addProperty("title", titles.get(i));
            movie.addProperty("image_url", "https://api.example/posters/" + categoryId + "-" + i + ".jpg");
            movie.add("action_link", link("movies/" + categoryId + "-" + i));
            items.add(movie);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("next", String.valueOf(end));
        page.addProperty("more", end < titles.size());
        return page;
    }

    private static int startOf(JsonObject input) throws StandInBackend.Failure {
        String start = StandInBackend.text(input, "start_id");
        if (start == null || start.isEmpty()) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(start));
        } catch (NumberFormatException e) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
    }

    /** The home page sections from start_id, SECTIONS_PER_PAGE at a time. */
    private JsonObject getServiceHomePage(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        List<JsonObject> all = sections(user);
        int start = startOf(input);
        int end = Math.min(all.size(), start + SECTIONS_PER_PAGE);
        JsonArray page = new JsonArray();
        for (int i = start; i < end; i++) {
            page.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("sections_list", page);
        data.addProperty("next_start_id", String.valueOf(end));
        data.addProperty("has_continue", end < all.size());
        return data;
    }

    /**
     * The next movies of one category (section_item_id) of the collection section, or of the
     * slider section (section_id "slider", no section_item_id).
     */
    private JsonObject getSectionItems(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String categoryId = StandInBackend.text(input, "section_item_id");
        boolean slider = categoryId == null && SLIDER.equals(StandInBackend.text(input, "section_id"));
        if (slider) {
            categoryId = SLIDER;
        }
        if (categoryId == null || !categories.containsKey(categoryId) || (SLIDER.equals(categoryId) && !slider)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject page = moviePage(categoryId, startOf(input));
        JsonObject data = new JsonObject();
        data.add(slider ? "section_items" : "sub_section_items", page.get("items"));
        data.add(slider ? "sub_section_items" : "section_items", new JsonArray());
        data.addProperty("next_start_id", page.get("next").getAsString());
        data.addProperty("has_continue", page.get("more").getAsBoolean());
        return data;
    }

    /** Replaces the caller's favourites with services_list, ordered by priority. */
    private JsonObject setUserFavoriteServices(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonElement list = input.get("services_list");
        if (list == null || !list.isJsonArray()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            String id = StandInBackend.text(entry, "section_item_id");
            if (id == null || !services.containsKey(id)) {
                throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
            }
            entries.add(entry);
        }
        if (entries.size() > MAX_FAVORITES) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        entries.sort((a, b) -> Integer.compare(priority(a), priority(b)));
        List<String> ids = new ArrayList<>();
        for (JsonObject entry : entries) {
            if (!ids.contains(StandInBackend.text(entry, "section_item_id"))) {
                ids.add(StandInBackend.text(entry, "section_item_id"));
            }
        }
        user.extra.put(FAVORITES, ids);
        user.extra.put(FAVORITES_SAVED, Boolean.TRUE);
        JsonObject data = new JsonObject();
        JsonArray saved = new JsonArray();
        ids.forEach(saved::add);
        data.add("services_list", saved);
        return data;
    }

    private static int priority(JsonObject entry) {
        JsonElement value = entry.get("priority");
        return value == null || value.isJsonNull() ? Integer.MAX_VALUE : value.getAsInt();
    }

    /** Stores the caller's scores for open matches and answers with what was stored. */
    private JsonObject setUserPrediction(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonElement list = input.get("predictions_list");
        if (list == null || !list.isJsonArray()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, int[]> mine = predictions(user);
        JsonArray stored = new JsonArray();
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject match = matches.get(StandInBackend.text(entry, "section_item_id"));
            JsonElement team1 = entry.get("prediction_team_1");
            JsonElement team2 = entry.get("prediction_team_2");
            if (match == null || team1 == null || team2 == null || team1.isJsonNull() || team2.isJsonNull()
                    || team1.getAsInt() < 0 || team2.getAsInt() < 0) {
                throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
            }
            if (now > match.get("predict_end_datetime").getAsLong()) {
                throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
            }
            mine.put(match.get("id").getAsString(), new int[]{team1.getAsInt(), team2.getAsInt()});
            stored.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("predictions_list", stored);
        return data;
    }
}
