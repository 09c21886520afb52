/*
 * Test helpers for the services home page. open clears earlier screens, signs in, sets the
 * first-time guide flag, starts MainActivity and clicks the home row, then waits for "My
 * services". Searches read the top screen from the static fragment stack, and await, settle and
 * scrollUntil move the main looper's clock in 100 ms steps while sleeping briefly in real time.
 * scrollUntil scrolls the home RecyclerView up or down until a condition holds, and fails the test
 * otherwise.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.melvavio.main.R;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.activity.MainActivity;

/** The services home page (kt area) as a test reaches it: opened from its main-list row. */
public final class KtHome {

    private KtHome() {
    }

    /** The shown TextView (or button) with exactly this text under view, or null. */
    public static TextView find(View view, String text) {
        // Only shown views match, unlike FragViews.findText, so a hidden copy of the text is
        // passed over.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nearest ancestor of view of this class, or null. */
    public static <T extends View> T parentOf(View view, Class<T> type) {
        // The climb stops when a parent is not a View, as at the window's root, and then returns
        // null.
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        return null;
    }

    /** Runs the main looper, with its clock moving on, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each moving the looper clock 100 ms and sleeping 20 ms so background
        // threads can progress. That is about 30 s of looper time and 6 s of real time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that becomes true on the last round
        // still passes.
        if (!condition.getAsBoolean()) {
            fail("condition not met in time");
        }
    }

    /** Lets the main looper run for a while (its clock moving on). */
    public static void settle(int millis) throws InterruptedException {
        // millis / 100 rounds, rounded down: settle(500) runs five, settle(250) runs two, and
        // anything under 100 runs none.
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Signs phone in, starts the main screen and opens the services home page from its row. The
     * first-time guide on "My services" counts as seen unless showGuide.
     */
    public static MainActivity open(String phone, boolean showGuide) throws Exception {
        // An earlier test's home list, whose window stays, lets go of its cards as a closed
        // screen does, so it binds none again and their pending guides are cancelled.
        for (ActionBarHost earlier : MainActivity.fragmentStack) {
            // An earlier screen may have no view yet, or no recyclerView, and is then left as it
            // is.
            RecyclerView list = earlier.getFragmentView() == null ? null : earlier.getFragmentView().findViewById(R.id.recyclerView);
            if (list != null) {
                list.setAdapter(null);
            }
        }
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        Context app = RuntimeEnvironment.getApplication();
        // "favorites" true marks the guide as seen. commit writes synchronously, so the activity
        // built next reads the value already stored.
        app.getSharedPreferences("material_intro_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("favorites", !showGuide).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row is found by its shown text in the activity's decor view; a missing row makes
        // this throw.
        find(main.getWindow().getDecorView(), main.getString(R.string.screen_services_home)).performClick();
        View screen = screen();
        // screen() is read once after the click, so the wait watches the page the click opened.
        await(() -> find(screen, main.getString(R.string.svc_my_services)) != null);
        return main;
    }

    /** Ends the app's session from another device of the user: the app's next call is refused. */
    public static void endAppSession(String phone) throws Exception {
        // A fresh token of the same user ends every session other than its own, which includes the
        // app's session.
        String other = TestBackend.signIn(phone);
        for (com.google.gson.JsonElement session : TestBackend.call("getMySessions", new com.google.gson.JsonObject(), other).getAsJsonArray("sessions")) {
            if (!session.getAsJsonObject().get("is_current").getAsBoolean()) {
                com.google.gson.JsonObject input = new com.google.gson.JsonObject();
                input.add("session_key", session.getAsJsonObject().get("session_key"));
                TestBackend.call("terminateSession", input, other);
            }
        }
    }

    public static View screen() {
        // The view of the top screen on the stack; an empty stack makes get throw.
        return MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1).getFragmentView();
    }

    /**
     * Scrolls the home list down (pages load on the way), and back up from its end, until a view
     * shows text.
     */
    public static TextView scrollTo(String text) throws InterruptedException {
        // Runs find once more after the scrolling, to return the view that satisfied the wait.
        scrollUntil(() -> find(screen(), text) != null);
        return find(screen(), text);
    }

    /** Scrolls the home list down, and back up from its end, until the condition holds. */
    public static void scrollUntil(BooleanSupplier condition) throws InterruptedException {
        RecyclerView list = screen().findViewById(R.id.recyclerView);
        // Scroll step in pixels; its sign sets the direction, down first.
        int step = 300;
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            // At an end it waits 500 ms for a page to load. If the list still can't move, it turns
            // around, so at the bottom with nothing more loaded the step becomes −300 and it
            // scrolls up.
            if (!list.canScrollVertically(step)) {
                settle(500);
                if (!list.canScrollVertically(step)) {
                    step = -step;
                }
            }
            list.scrollBy(0, step);
            settle(300);
        }
        // After 100 steps without the condition holding, the test fails.
        fail("not shown in the home list");
    }
}
