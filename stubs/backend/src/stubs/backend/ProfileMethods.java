package stubs.backend;

import static stubs.backend.StandInBackend.required;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Part of the backend STAND-IN (see StandInBackend): the edit-profile, username and profile-photo
 * methods. It keeps photo-network pages (each owned by a user; a user's first page is the
 * default one, "page-" + guid), each user's messenger username (in StandInBackend.User.extra),
 * and the files received by the two raw upload paths, and computes every answer from that state
 * and the request. addFilePost joins received files to posts.
 */
final class ProfileMethods {

    /** Key of a user's messenger username in StandInBackend.User.extra. */
    static final String USERNAME = "profile.username";
    /** What a username may be: letters, digits and underscore, 5 to 30 of them. */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[a-z0-9_]{5,30}$");
    /** Raw upload path of messenger file parts (the upload_url that requestSendFile hands out). */
    private static final String MESSENGER_UPLOAD = "/upload";
    /** Raw upload path of photo-network files (the server_url of requestUploadFile). */
    private static final String PAGE_UPLOAD = "/melvavio-upload";

    /** A photo-network page. */
    private static final class Page {
        String id;
        String ownerGuid;
        boolean isDefault;
        final JsonObject fields = new JsonObject();
    }

    /** A file slot of the photo-network upload, and what was received in it. */
    private static final class PageFile {
        String ownerGuid;
        String hashRequest;
        String hashReceive;
    }

    private final StandInBackend backend;
    private final Map<String, Page> pages = new LinkedHashMap<>();
    private final Map<String, PageFile> pageFiles = new HashMap<>();
    /** The messenger files received, by file id: the sha1 of their bytes. */
    private final Map<String, String> messengerFiles = new HashMap<>();
    /** The part numbers received of each messenger file, by file id. */
    private final Map<String, Set<Integer>> messengerParts = new HashMap<>();
    /** The guids of the users that took a messenger username here. */
    private final Set<String> usernameOwners = new HashSet<>();
    private int nextPage = 1;
    private int nextFile = 1;

    private ProfileMethods(StandInBackend backend) {
        this.backend = backend;
    }

    /** Each backend's instance, whose pages the other areas name from their one record here. */
    private static final Map<StandInBackend, ProfileMethods> INSTANCES = new java.util.WeakHashMap<>();

    /** A page as every answer names it: id, current username, name, bio, photo and thumbnail; null when no page has the id. */
    static synchronized JsonObject page(StandInBackend backend, String pageId) {
        ProfileMethods methods = INSTANCES.get(backend);
        Page page = methods == null || pageId == null ? null : methods.pages.get(pageId);
        if (page == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", page.id);
        for (String key : new String[]{"username", "name", "bio", "full_photo_url", "full_thumbnail_url"}) {
            if (page.fields.has(key)) {
                json.add(key, page.fields.get(key));
            }
        }
        return json;
    }

    /** The ids of the pages made so far, in the order made. */
    static synchronized java.util.List<String> pageIds(StandInBackend backend) {
        ProfileMethods methods = INSTANCES.get(backend);
        return methods == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(methods.pages.keySet());
    }

    static void install(StandInBackend backend) {
        ProfileMethods methods = new ProfileMethods(backend);
        synchronized (ProfileMethods.class) {
            INSTANCES.put(backend, methods);
        }
        backend.register("createMelvavioProfile", methods::createPage);
        backend.register("getMelvavioProfileInfo", methods::getPage);
        backend.register("updateInstaProfile", methods::updatePage);
        backend.register("isExistUsername", methods::isExistUsername);
        backend.register("checkUsername", methods::checkUsername);
        backend.register("updateUsername", methods::updateUsername);
        backend.register("requestUploadFile", methods::requestUploadFile);
        backend.register("updateMelvavioProfilePhoto", methods::updatePagePhoto);
        backend.register("addFilePost", methods::addFilePost);
        backend.registerUpload(MESSENGER_UPLOAD, methods::receiveMessengerPart);
        backend.registerUpload(PAGE_UPLOAD, methods::receivePageFile);
    }

    private static String usernameOf(StandInBackend.User user) {
        return (String) user.extra.get(USERNAME);
    }

    /** Who holds the username (a user's guid, or "page:" + page id), or null when it is free. */
    private String holderOf(String username) {
        String wanted = username.toLowerCase(Locale.ROOT);
        for (Page page : pages.values()) {
            String name = StandInBackend.text(page.fields, "username");
            if (name != null && name.toLowerCase(Locale.ROOT).equals(wanted)) {
                return "page:" + page.id;
            }
        }
        for (String guid : usernameOwners) {
            StandInBackend.User user = backend.userByGuid(guid);
            String name = user == null ? null : usernameOf(user);
            if (name != null && name.toLowerCase(Locale.ROOT).equals(wanted)) {
                return guid;
            }
        }
        return null;
    }

    /** Whether the holder is the user or one of the user's pages. */
    private boolean heldBy(String holder, StandInBackend.User user) {
        return holder.equals(user.guid) || holder.startsWith("page:") && pages.get(holder.substring(5)).ownerGuid.equals(user.guid);
    }

    private Page defaultPage(StandInBackend.User user) {
        return pages.get("page-" + user.guid);
    }

    private Page ownPage(StandInBackend.User user, String profileId) throws StandInBackend.Failure {
        Page page = profileId == null || profileId.isEmpty() ? defaultPage(user) : pages.get(profileId);
        if (page == null) {
            // A user with no page of its own has no photo-network username either.
            throw new StandInBackend.Failure("ERROR_ACTION", "USERNAME_NOT_EXIST");
        }
        if (!page.ownerGuid.equals(user.guid)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "ACCESS_DENIED");
        }
        return page;
    }

    private static JsonObject pageJson(Page page) {
        JsonObject json = page.fields.deepCopy();
        json.addProperty("id", page.id);
        json.addProperty("is_default", page.isDefault);
        return json;
    }

    private static JsonObject profileOutput(Page page) {
        JsonObject data = new JsonObject();
        data.add("profile", pageJson(page));
        return data;
    }

    /** A new page of the caller with a free username; the caller's first page is its default one. */
    private JsonObject createPage(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String username = required(input, "username");
        if (!USERNAME_PATTERN.matcher(username.toLowerCase(Locale.ROOT)).matches()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        if (holderOf(username) != null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "USERNAME_EXIST");
        }
        Page page = new Page();
        page.ownerGuid = user.guid;
        page.isDefault = defaultPage(user) == null;
        page.id = page.isDefault ? "page-" + user.guid : "page-" + user.guid + "-" + (nextPage++);
        page.fields.addProperty("username", username);
        String name = StandInBackend.text(input, "name");
        page.fields.addProperty("name", name != null ? name : username);
        pages.put(page.id, page);
        return profileOutput(page);
    }

    /** The page named target_profile_id, else profile_id, else the caller's default page. */
    private JsonObject getPage(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String id = StandInBackend.text(input, "target_profile_id");
        if (id == null) {
            id = StandInBackend.text(input, "profile_id");
        }
        Page page = id == null ? defaultPage(user) : pages.get(id);
        if (page == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "USERNAME_NOT_EXIST");
        }
        return profileOutput(page);
    }

    /**
     * Changes the given fields of one of the caller's pages (profile_id, or its default page) and
     * answers the page as it now is. A new username must be valid and free.
     */
    private JsonObject updatePage(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Page page = ownPage(user, StandInBackend.text(input, "profile_id"));
        String username = StandInBackend.text(input, "username");
        if (username != null) {
            String holder = holderOf(username);
            if (!USERNAME_PATTERN.matcher(username.toLowerCase(Locale.ROOT)).matches()) {
                throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
            }
            // The page may take its owner's messenger username.
            if (holder != null && !holder.equals("page:" + page.id) && !holder.equals(user.guid)) {
                throw new StandInBackend.Failure("ERROR_ACTION", "USERNAME_EXIST");
            }
        }
        for (String key : new String[]{"username", "name", "bio", "email", "website", "phone"}) {
            JsonElement value = input.get(key);
            if (value != null && !value.isJsonNull()) {
                page.fields.addProperty(key, value.getAsString());
            }
        }
        // The privacy switches change only when named in updated_parameters.
        JsonElement named = input.get("updated_parameters");
        for (String[] key : new String[][]{{"status", "profile_status"}, {"is_message_allowed", "is_message_allowed"}, {"is_mute", "is_mute"}}) {
            JsonElement value = input.get(key[1]);
            if (named != null && named.isJsonArray() && named.getAsJsonArray().contains(new com.google.gson.JsonPrimitive(key[0]))
                    && value != null && !value.isJsonNull()) {
                page.fields.add(key[1], value);
            }
        }
        return profileOutput(page);
    }

    /** Whether a page or another user has the username (the caller's own one is free for its pages). */
    private JsonObject isExistUsername(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String holder = holderOf(required(input, "username"));
        JsonObject data = new JsonObject();
        data.addProperty("exist", holder != null && !holder.equals(user.guid));
        if (holder != null && holder.startsWith("page:")) {
            data.add("profile", pageJson(pages.get(holder.substring(5))));
        }
        return data;
    }

    /** Whether the username is someone else's (the caller's own one, or its page's, counts as free for it). */
    private JsonObject checkUsername(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String username = required(input, "username");
        JsonObject data = new JsonObject();
        if (!USERNAME_PATTERN.matcher(username.toLowerCase(Locale.ROOT)).matches()) {
            data.addProperty("exist", false);
            data.addProperty("status", "Invalid");
            return data;
        }
        String holder = holderOf(username);
        boolean taken = holder != null && !heldBy(holder, user);
        data.addProperty("exist", taken);
        data.addProperty("status", taken ? "Exist" : "OK");
        return data;
    }

    /**
     * Gives the caller the username when it is free (or already the caller's or its page's): exist is then
     * true and the user is answered with it; a username someone else holds gives exist false.
     */
    private JsonObject updateUsername(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String username = required(input, "username");
        if (!USERNAME_PATTERN.matcher(username.toLowerCase(Locale.ROOT)).matches()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        String holder = holderOf(username);
        JsonObject data = new JsonObject();
        if (holder != null && !heldBy(holder, user)) {
            data.addProperty("exist", false);
            return data;
        }
        user.extra.put(USERNAME, username);
        usernameOwners.add(user.guid);
        JsonObject userJson = backend.userJson(user);
        userJson.addProperty("username", username);
        data.addProperty("exist", true);
        data.add("user", userJson);
        return data;
    }

    /** A slot for a photo-network file of one of the caller's pages. */
    private JsonObject requestUploadFile(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String profileId = StandInBackend.text(input, "profile_id");
        if (profileId != null) {
            ownPage(user, profileId);
        }
        required(input, "file_name");
        JsonElement size = input.get("file_size");
        if (size == null || size.getAsLong() <= 0) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        PageFile file = new PageFile();
        file.ownerGuid = user.guid;
        file.hashRequest = Long.toHexString(Double.doubleToLongBits(Math.random()));
        String id = "pf" + (nextFile++);
        pageFiles.put(id, file);
        JsonObject data = new JsonObject();
        data.addProperty("file_id", id);
        data.addProperty("server_url", backend.url() + PAGE_UPLOAD.substring(1));
        data.addProperty("hash_file_request", file.hashRequest);
        return data;
    }

    /** Receives a photo-network file sent to its slot with the slot's request hash. */
    private JsonObject receivePageFile(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        PageFile file = pageFiles.get(required(input, "file_id"));
        if (file == null || !file.ownerGuid.equals(user.guid) || !file.hashRequest.equals(StandInBackend.text(input, "hash_file_request"))
                || input.get("size").getAsLong() == 0) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        file.hashReceive = required(input, "sha1");
        JsonObject data = new JsonObject();
        data.addProperty("hash_file_receive", file.hashReceive);
        return data;
    }

    /**
     * Receives one part of a messenger file; the answer that completes it (parts 1 to total-part
     * all in, in any order) carries its receive hash.
     */
    private JsonObject receiveMessengerPart(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String id = required(input, "file-id");
        required(input, "access-hash-send");
        if (input.get("size").getAsLong() == 0) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        String sha1 = required(input, "sha1");
        messengerFiles.put(id, sha1);
        JsonObject data = new JsonObject();
        String part = StandInBackend.text(input, "part-number");
        String total = StandInBackend.text(input, "total-part");
        Set<Integer> parts = messengerParts.computeIfAbsent(id, k -> new HashSet<>());
        if (part != null) {
            parts.add(Integer.parseInt(part));
        }
        if (part == null || total != null && parts.size() == Integer.parseInt(total)) {
            data.addProperty("access_hash_rec", sha1.substring(0, 16));
        }
        return data;
    }

    /** Makes two received files the photo (and thumbnail) of one of the caller's pages. */
    private JsonObject updatePagePhoto(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Page page = ownPage(user, StandInBackend.text(input, "profile_id"));
        PageFile main = pageFiles.get(required(input, "file_id"));
        PageFile thumb = pageFiles.get(required(input, "thumbnail_file_id"));
        if (main == null || thumb == null || main.hashReceive == null || thumb.hashReceive == null
                || !main.hashReceive.equals(StandInBackend.text(input, "hash_file_receive"))
                || !thumb.hashReceive.equals(StandInBackend.text(input, "thumbnail_hash_file_receive"))) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        page.fields.addProperty("full_photo_url", backend.url() + "files/" + input.get("file_id").getAsString());
        page.fields.addProperty("full_thumbnail_url", backend.url() + "files/" + input.get("thumbnail_file_id").getAsString());
        return profileOutput(page);
    }

    /**
     * Joins two received files (a file and its thumbnail) to a post of the acting page: the post
     * keeps them in its files, and its first file is the one its full_file_url and
     * full_thumbnail_url serve.
     */
    private JsonObject addFilePost(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        JsonObject post = MelvGridMethods.posts(backend).get(required(input, "post_id"));
        PageFile main = pageFiles.get(required(input, "file_id"));
        PageFile thumb = pageFiles.get(required(input, "thumbnail_file_id"));
        if (post == null || !post.get("profile_id").getAsString().equals(MelvMethods.callerPageId(input, caller))
                || main == null || thumb == null || main.hashReceive == null || thumb.hashReceive == null
                || !main.hashReceive.equals(StandInBackend.text(input, "hash_file_receive"))
                || !thumb.hashReceive.equals(StandInBackend.text(input, "thumbnail_hash_file_receive"))) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject file = new JsonObject();
        file.addProperty("full_file_url", backend.url() + "files/" + input.get("file_id").getAsString());
        file.addProperty("full_thumbnail_url", backend.url() + "files/" + input.get("thumbnail_file_id").getAsString());
        String type = StandInBackend.text(input, "file_type");
        file.addProperty("file_type", type != null ? type : "Picture");
        if (!post.has("files")) {
            post.add("files", new com.google.gson.JsonArray());
            for (String key : file.keySet()) {
                post.add(key, file.get(key));
            }
        }
        post.getAsJsonArray("files").add(file);
        return new JsonObject();
    }
}
