package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.messenger.UserObject2;
import stubs.backend.StandInBackend;

/**
 * One backend stand-in on 127.0.0.1 for all tests (the app's clients keep the address they were
 * made with), the device-like host setup, and a wait for the answers that arrive on the main
 * thread.
 */
public final class TestBackend {

    private static StandInBackend backend;

    private TestBackend() {
    }

    public static synchronized StandInBackend get() {
        if (backend == null) {
            try {
                backend = StandInBackend.start(0);
            } catch (IOException e) {
                // The failure is rethrown unchecked so callers need not declare IOException; the
                // field stays null, so the next get tries to start again.
                throw new IllegalStateException(e);
            }
        }
        // Each Robolectric sandbox has its own stand-in, but system properties are shared by the
        // whole JVM: point the app at this sandbox's stand-in each time a test reaches it.
        System.setProperty("backend.url", backend.url());
        // Applied on every get, so whichever sandbox reaches get has a signed package.
        signPackage();
        return backend;
    }

    /**
     * An installed app always has a signing certificate; Robolectric's package has none. This
     * one is made up, and is none of those the app accepts.
     */
    public static void signPackage() {
        // The shadow package manager serves this PackageInfo, so replacing its signatures changes
        // what later package lookups return.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
    }

    /** Posts one envelope to the stand-in, as the app does, and returns the reply's data. */
    public static JsonObject call(String method, JsonObject input, String auth) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("method", method);
        envelope.add("input", input);
        envelope.addProperty("auth", auth);
        HttpURLConnection connection = (HttpURLConnection) new URL(get().url()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Closing the output stream finishes the request body before the reply is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // Only the reply's data member is returned, null when absent; a status of 400 or more
            // makes getInputStream throw IOException.
            return new Gson().fromJson(in, JsonObject.class).getAsJsonObject("data");
        }
    }

    /** Signs a phone number in at the stand-in, as the login screens do, and returns the token. */
    public static String signIn(String phone) throws IOException {
        return signInData(phone).get("auth").getAsString();
    }

    /** Signs a phone number in at the stand-in and returns the reply's data (auth and user). */
    public static JsonObject signInData(String phone) throws IOException {
        JsonObject send = new JsonObject();
        send.addProperty("phone_number", phone);
        String hash = call("sendCode", send, null).get("phone_code_hash").getAsString();
        JsonObject sign = new JsonObject();
        sign.addProperty("phone_number", phone);
        sign.addProperty("phone_code_hash", hash);
        sign.addProperty("phone_code", get().lastCode(phone));
        // No token exists yet, so both sign-in calls send a null auth.
        return call("signIn", sign, null);
    }

    /** Gives the user that the token signs in a first name and, unless null, a last name. */
    public static void name(String auth, String first, String last) throws IOException {
        // updated_parameters lists only the fields set here, so a null last sends first_name
        // alone.
        JsonObject name = new JsonObject();
        JsonArray changed = new JsonArray();
        name.addProperty("first_name", first);
        changed.add("first_name");
        if (last != null) {
            name.addProperty("last_name", last);
            changed.add("last_name");
        }
        name.add("updated_parameters", changed);
        call("updateProfile", name, auth);
    }

    /** Sets the account's bio at the stand-in, as the profile editor does. */
    public static void bio(String auth, String text) throws IOException {
        JsonObject bio = new JsonObject();
        bio.addProperty("bio", text);
        JsonArray changed = new JsonArray();
        changed.add("bio");
        bio.add("updated_parameters", changed);
        call("updateProfile", bio, auth);
    }

    /** The guid of the user that the token signs in. */
    public static String userGuid(String auth) throws IOException {
        return call("getUserInfo", new JsonObject(), auth).getAsJsonObject("user").get("user_guid").getAsString();
    }

    /**
     * Signs a phone number in and keeps the token and user where the login screens keep them,
     * so that the app starts signed in.
     */
    public static void signInApp(String phone) throws IOException {
        // A main activity of an earlier test drops the work it started, so none of it reaches this one.
        if (ApplicationLoader.mainActivity != null) {
            ApplicationLoader.mainActivity.compositeDisposable.clear();
        }
        JsonObject data = signInData(phone);
        // Account 0, the same index the client below and the MsgViews observer use.
        AppPreferences preferences = AppPreferences.getInstance(0);
        preferences.putString(AppPreferences.Key.auth1, data.get("auth").getAsString());
        preferences.putString(AppPreferences.Key.phone, phone);
        preferences.putUser(new Gson().fromJson(data.get("user"), UserObject2.class));
        // Called last, once token, phone and user are stored.
        ApiMessangerClient.getInstance(0).authenticate(true, null);
    }

    /** Runs the main looper until the activity starts another one (the network answers). */
    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        // 400 rounds of 25 ms sleep: about 10 s plus the time spent idling.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        // fail throws AssertionError, so the return after it is never reached.
        fail("no activity started by " + activity.getClass().getSimpleName());
        return null;
    }

    /** Runs the main looper until the condition holds. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each idle, so one already true returns at once without
        // running the looper.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Tested once more after the last round, so a condition that became true during the final
        // idle still passes.
        if (!condition.getAsBoolean()) {
            fail("condition not met in time");
        }
    }
}
