package stubs.backend;

import com.google.gson.Gson;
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
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the app's backend, which can't be had here. A small HTTP server on 127.0.0.1 that
 * takes the app's envelope (a POST of {"method", "input", "auth"}) and answers
 * {"status", "status_det", "data"}, computing each answer from its in-memory state (users,
 * sessions, pending codes). Sign-in is a plain stand-in: any phone number gets a code, which the
 * stand-in prints, and that code signs in. Only the methods that the app's jobs call are served;
 * any other answers ERROR_ACTION / INVALID_INPUT.
 */
public final class StandInBackend {

    /** How long a sent code stays valid, as the app assumes (five minutes). */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    static final int CODE_DIGITS = 5;

    /** One backend method: computes the reply's data from the input and the signed-in caller. */
    interface Method {
        JsonObject call(JsonObject input, User caller) throws Failure;
    }

    /** A refusal: the status and status_det sent back with no data. */
    static final class Failure extends Exception {
        final String status;
        final String statusDet;

        Failure(String status, String statusDet) {
            super(status + "/" + statusDet);
            this.status = status;
            this.statusDet = statusDet;
        }
    }

    static final class User {
        /** What an area keeps per user (its own state, keyed by its name). */
        final Map<String, Object> extra = new HashMap<>();
        String guid;
        String phone;
        String firstName = "";
        String lastName = "";
        String password;
        String passwordHint;
        String recoveryEmail;
        /** When the user last called the stand-in, in epoch seconds (its last-seen time). */
        long lastSeen;
    }

    /** A code sent by SMS (or e-mail) and the number or user it is for. */
    static final class PendingCode {
        String phone;
        String code;
        long expiresAt;
        boolean used;
        User user;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Method> methods = new HashMap<>();
    private final java.util.Set<String> uploadPaths = new java.util.HashSet<>();
    /** The bytes of each uploaded file by its id, part by part, to be downloaded again. */
    private final Map<String, java.util.TreeMap<Integer, byte[]>> files = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    /** The token of the call being answered (calls are answered one at a time). */
    private String callerAuth;
    private final Map<String, PendingCode> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodeByPhone = new HashMap<>();
    private int nextUser = 1;
    private HttpServer server;

    private StandInBackend() {
        methods.put("sendCode", this::sendCode);
        methods.put("signIn", this::signIn);
        methods.put("setupTwoStepVerification", this::setupTwoStepVerification);
        methods.put("loginTwoStepForgetPassword", this::loginTwoStepForgetPassword);
        methods.put("loginDisableTwoStep", this::loginDisableTwoStep);
        methods.put("requestChangePhoneNumber", this::requestChangePhoneNumber);
        methods.put("verifyChangePhoneNumber", this::verifyChangePhoneNumber);
    }

    /** Adds a method; an area's methods live in a class of their own that calls this. */
    void register(String name, Method method) {
        methods.put(name, method);
    }

    /** The method registered under name, or null: an area may build on another area's answer. */
    Method registered(String name) {
        return methods.get(name);
    }

    /**
     * Adds a raw file upload at a URL path: the file part is posted with no envelope and its keys
     * in headers. Its method gets the headers (names in lower case), "size" and "sha1" (of the
     * bytes) as input, and the caller named by the "auth" header.
     */
    void registerUpload(String path, Method method) {
        uploadPaths.add(path);
        methods.put(path, method);
    }

    /** Every user signed up so far. */
    List<User> users() {
        return new ArrayList<>(usersByPhone.values());
    }

    /** A user by guid, or null. */
    User userByGuid(String guid) {
        for (User user : usersByPhone.values()) {
            if (user.guid.equals(guid)) {
                return user;
            }
        }
        return null;
    }

    /** The token of the call being answered, or null. */
    String callerAuth() {
        return callerAuth;
    }

    /** The tokens of a user's signed-in sessions. */
    List<String> sessionsOf(User user) {
        List<String> tokens = new ArrayList<>();
        for (Map.Entry<String, User> session : sessions.entrySet()) {
            if (session.getValue() == user) {
                tokens.add(session.getKey());
            }
        }
        return tokens;
    }

    /** Signs one session out. */
    void endSession(String auth) {
        sessions.remove(auth);
    }

    /** A user by phone number, or null. */
    User userByPhone(String phone) {
        return usersByPhone.get(phone);
    }

    /** Starts a stand-in on 127.0.0.1; port 0 takes a free one. */
    public static StandInBackend start(int port) throws IOException {
        StandInBackend backend = new StandInBackend();
        CoreMethods.install(backend);
        CoreMoreMethods.install(backend);
        ContactMethods.install(backend);
        ContactsMoreMethods.install(backend);
        SessionMethods.install(backend);
        MsgA1Methods.install(backend);
        MsgA2Methods.install(backend);
        UiMethods.install(backend);
        MsgBMethods.install(backend);
        KtMethods.install(backend);
        ProfileMethods.install(backend);
        MelvMethods.install(backend);
        KtVodMethods.install(backend);
        HighlightMethods.install(backend);
        StoryMethods.install(backend);
        MiniMethods.install(backend);
        MelvGridMethods.install(backend);
        MelvMoreMethods.install(backend);
        MelvCellMethods.install(backend);
        ContentMethods.install(backend);
        GroupMethods.install(backend);
        BasketMethods.install(backend);
        DataMoreMethods.install(backend);
        MsgMoreMethods.install(backend);
        CallMethods.install(backend);
        UiMoreMethods.install(backend);
        SearchMethods.install(backend);
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to a phone number or an e-mail address, as the stand-in printed it. */
    public synchronized String lastCode(String phoneOrEmail) {
        return lastCodeByPhone.get(phoneOrEmail);
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in backend at " + backend.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/files/") || exchange.getRequestHeaders().containsKey("start-index")) {
            sendFile(exchange);
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            JsonObject envelope = uploadPaths.contains(exchange.getRequestURI().getPath()) ? uploadEnvelope(exchange)
                    : gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            String name = envelope == null || !envelope.has("method") ? null : envelope.get("method").getAsString();
            Method method = name == null ? null : methods.get(name);
            if (method == null) {
                throw new Failure("ERROR_ACTION", "INVALID_INPUT");
            }
            JsonElement input = envelope.get("input");
            JsonObject data;
            synchronized (this) {
                callerAuth = envelope.has("auth") && !envelope.get("auth").isJsonNull() ? envelope.get("auth").getAsString() : null;
                User caller = callerAuth != null ? sessions.get(callerAuth) : null;
                if (caller != null) {
                    caller.lastSeen = System.currentTimeMillis() / 1000;
                }
                data = method.call(input != null && input.isJsonObject() ? input.getAsJsonObject() : new JsonObject(), caller);
            }
            reply.addProperty("status", "OK");
            reply.addProperty("status_det", "OK");
            reply.add("data", data);
        } catch (Failure failure) {
            reply.addProperty("status", failure.status);
            reply.addProperty("status_det", failure.statusDet);
        } catch (RuntimeException e) {
            reply.addProperty("status", "ERROR_ACTION");
            reply.addProperty("status_det", "INVALID_INPUT");
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Answers an uploaded file: at files/<id> whole, or, posted to the storage address with the
     * file-id, start-index and last-index headers, that range of it. An unknown file is not found.
     */
    private void sendFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String id = path.startsWith("/files/") ? path.substring(7) : exchange.getRequestHeaders().getFirst("file-id");
        java.util.TreeMap<Integer, byte[]> parts = id == null ? null : files.get(id);
        if (parts == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        java.io.ByteArrayOutputStream whole = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts.values()) {
            whole.write(part);
        }
        byte[] bytes = whole.toByteArray();
        int start = 0;
        int end = bytes.length;
        if (exchange.getRequestHeaders().containsKey("start-index")) {
            start = (int) Math.min(end, Long.parseLong(exchange.getRequestHeaders().getFirst("start-index")));
            end = (int) Math.min(end, Long.parseLong(exchange.getRequestHeaders().getFirst("last-index")) + 1);
        }
        exchange.sendResponseHeaders(200, end > start ? end - start : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, start, Math.max(0, end - start));
        }
    }

    /**
     * The envelope of a raw upload: its path as the method, its headers, size and digest as input.
     * The bytes are kept under the file's id and part number.
     */
    private JsonObject uploadEnvelope(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        JsonObject input = new JsonObject();
        for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (!header.getValue().isEmpty()) {
                input.addProperty(header.getKey().toLowerCase(java.util.Locale.ROOT), header.getValue().get(0));
            }
        }
        input.addProperty("size", bytes.length);
        String id = text(input, input.has("file-id") ? "file-id" : "file_id");
        if (id != null) {
            String part = text(input, "part-number");
            files.computeIfAbsent(id, k -> new java.util.TreeMap<>()).put(part != null ? Integer.parseInt(part) : 1, bytes);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            input.addProperty("sha1", hex.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("method", exchange.getRequestURI().getPath());
        envelope.add("input", input);
        if (input.has("auth")) {
            envelope.add("auth", input.get("auth"));
        }
        return envelope;
    }

    static String text(JsonObject input, String key) {
        JsonElement value = input.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The input's text under key; a missing or empty one is refused as invalid input. */
    static String required(JsonObject input, String key) throws Failure {
        String value = text(input, key);
        if (value == null || value.isEmpty()) {
            throw new Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        return value;
    }

    static User signedIn(User caller) throws Failure {
        if (caller == null) {
            throw new Failure("ERROR_ACTION", "INVALID_AUTH");
        }
        return caller;
    }

    /** Makes a code, prints it as an SMS would bring it, and keeps it under a new hash. */
    private String sendNewCode(String phone, User user) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CODE_DIGITS; i++) {
            code.append(random.nextInt(10));
        }
        PendingCode pending = new PendingCode();
        pending.phone = phone;
        pending.code = code.toString();
        pending.expiresAt = System.currentTimeMillis() + CODE_LIFETIME_MS;
        pending.user = user;
        String hash = UUID.randomUUID().toString();
        pendingCodes.put(hash, pending);
        lastCodeByPhone.put(phone, pending.code);
        System.out.println("[stand-in backend] code for " + phone + ": " + pending.code);
        return hash;
    }

    /**
     * Checks a code against its hash: null when it matches (and marks it used), else the reason,
     * one of "Invalid", "Expired", "Used".
     */
    private String checkCode(String hash, String phone, String code) {
        PendingCode pending = hash == null ? null : pendingCodes.get(hash);
        if (pending == null || (phone != null && !phone.equals(pending.phone)) || !pending.code.equals(code)) {
            return "Invalid";
        }
        if (pending.used) {
            return "Used";
        }
        if (System.currentTimeMillis() > pending.expiresAt) {
            return "Expired";
        }
        pending.used = true;
        return null;
    }

    JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("user_guid", user.guid);
        json.addProperty("phone", user.phone);
        json.addProperty("first_name", user.firstName);
        json.addProperty("last_name", user.lastName);
        json.addProperty("username", (String) user.extra.get(ProfileMethods.USERNAME));
        json.addProperty("bio", (String) user.extra.get(MsgA2Methods.BIO));
        json.add("avatar_thumbnail", UiMethods.avatarOf(user));
        return json;
    }

    private JsonObject sendCode(JsonObject input, User caller) throws Failure {
        String phone = text(input, "phone_number");
        if (phone == null || phone.isEmpty()) {
            throw new Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject data = new JsonObject();
        User user = usersByPhone.get(phone);
        if (user != null && user.password != null) {
            String passKey = text(input, "pass_key");
            if (passKey == null || passKey.isEmpty()) {
                data.addProperty("status", "SendPassKey");
                data.addProperty("hint_pass_key", user.passwordHint);
                data.addProperty("has_confirmed_recovery_email", user.recoveryEmail != null);
                return data;
            }
            if (!passKey.equals(user.password)) {
                data.addProperty("status", "InvalidPassKey");
                data.addProperty("hint_pass_key", user.passwordHint);
                return data;
            }
        }
        data.addProperty("status", "OK");
        data.addProperty("phone_code_hash", sendNewCode(phone, user));
        data.addProperty("code_digits_count", CODE_DIGITS);
        return data;
    }

    private JsonObject signIn(JsonObject input, User caller) {
        String phone = text(input, "phone_number");
        String problem = checkCode(text(input, "phone_code_hash"), phone, text(input, "phone_code"));
        JsonObject data = new JsonObject();
        if (problem != null) {
            data.addProperty("status", "CodeIs" + problem);
            return data;
        }
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.guid = "u" + (nextUser++);
            user.phone = phone;
            usersByPhone.put(phone, user);
        }
        String auth = UUID.randomUUID().toString().replace("-", "");
        sessions.put(auth, user);
        data.addProperty("status", "OK");
        data.addProperty("auth", auth);
        data.add("user", userJson(user));
        return data;
    }

    private JsonObject setupTwoStepVerification(JsonObject input, User caller) throws Failure {
        User user = signedIn(caller);
        String password = text(input, "password");
        if (password == null || password.isEmpty()) {
            throw new Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        user.password = password;
        user.passwordHint = text(input, "hint");
        user.recoveryEmail = text(input, "recovery_email");
        return new JsonObject();
    }

    private JsonObject loginTwoStepForgetPassword(JsonObject input, User caller) throws Failure {
        User user = usersByPhone.get(text(input, "phone_number"));
        if (user == null || user.password == null || user.recoveryEmail == null) {
            throw new Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject data = new JsonObject();
        data.addProperty("forget_password_code_hash", sendNewCode(user.recoveryEmail, user));
        data.addProperty("confirmed_recovery_email", user.recoveryEmail);
        return data;
    }

    private JsonObject loginDisableTwoStep(JsonObject input, User caller) {
        String hash = text(input, "forget_password_code_hash");
        PendingCode pending = hash == null ? null : pendingCodes.get(hash);
        String problem = pending == null || pending.user == null || !pending.user.phone.equals(text(input, "phone_number"))
                ? "Invalid" : checkCode(hash, null, text(input, "forget_password_code"));
        JsonObject data = new JsonObject();
        if (problem != null) {
            data.addProperty("status", "CodeIs" + problem);
            return data;
        }
        pending.user.password = null;
        pending.user.passwordHint = null;
        data.addProperty("status", "OK");
        return data;
    }

    private JsonObject requestChangePhoneNumber(JsonObject input, User caller) throws Failure {
        User user = signedIn(caller);
        String phone = text(input, "new_phone_number");
        if (phone == null || phone.isEmpty()) {
            throw new Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject data = new JsonObject();
        if (usersByPhone.containsKey(phone)) {
            data.addProperty("status", "Exist");
            return data;
        }
        data.addProperty("status", "OK");
        data.addProperty("hash", sendNewCode(phone, user));
        data.addProperty("code_digits_count", CODE_DIGITS);
        return data;
    }

    private JsonObject verifyChangePhoneNumber(JsonObject input, User caller) throws Failure {
        User user = signedIn(caller);
        String hash = text(input, "hash");
        PendingCode pending = hash == null ? null : pendingCodes.get(hash);
        String problem = pending == null || pending.user != user ? "Invalid" : checkCode(hash, null, text(input, "code"));
        JsonObject data = new JsonObject();
        if (problem != null) {
            data.addProperty("status", "Invalid".equals(problem) ? "NotValid" : problem);
            return data;
        }
        if (usersByPhone.containsKey(pending.phone)) {
            data.addProperty("status", "NotValid");
            return data;
        }
        usersByPhone.remove(user.phone);
        user.phone = pending.phone;
        usersByPhone.put(user.phone, user);
        data.addProperty("status", "IsValid");
        data.add("user", userJson(user));
        return data;
    }
}
