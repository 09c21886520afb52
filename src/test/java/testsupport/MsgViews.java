/*
 * Drives the app's screens in Robolectric tests. open and openWithOwnPage clear the shared
 * fragment stack, sign in through TestBackend and build the main activity, so they must come
 * first; top, tapRow and closeScreens then read that same stack. Views are found by the text they
 * hold or draw, and rows, overflow menu entries and dialog items are tapped. Waits go through
 * TestBackend.await, which idles the main looper, so answers posted to the main thread arrive
 * while a test waits.
 */
package testsupport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.SimpleTextView;
import ir.velsavan.iptv.activity.MainActivity;

/** View look-ups for the messenger settings screens' tests. */
public final class MsgViews {

    private MsgViews() {
    }

    /** Starts the program signed in as phone and shows screen as its opener does. */
    public static MainActivity open(String phone, ActionBarHost screen) throws Exception {
        // The stack is reached through the class, not an instance, so screens left by an earlier
        // test would otherwise sit under the new one and top() would still return them.
        MainActivity.fragmentStack.clear();
        // Signing in before the activity is built means the token and user are already stored when
        // it starts.
        TestBackend.signInApp(phone);
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible before any screen is presented.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (screen != null) {
            main.presentFragment(screen);
        }
        return main;
    }

    /** Starts the program signed in as phone and waits until the start has stored and announced the own page. */
    public static MainActivity openWithOwnPage(String phone) throws Exception {
        // The observer is added before open so an announcement sent during start-up can't be
        // missed; only whether the list is non-empty is checked, not what the args hold.
        java.util.List<Object[]> loaded = new java.util.ArrayList<>();
        ir.jallavan.messenger.NotificationCenter.getInstance(0).addObserver((id, account, args) -> loaded.add(args),
                ir.jallavan.messenger.NotificationCenter.melvavioProfileLoaded);
        MainActivity main = open(phone, null);
        // Fails the test if nothing is announced within await's 400 rounds of 25 ms, about 10 s.
        TestBackend.await(() -> !loaded.isEmpty());
        return main;
    }

    /**
     * Closes the screens still open, as back does, so that a load one of them started ends with it
     * and can't reach the next test (for use in @After).
     */
    public static void closeScreens() {
        // Removing the top each round closes screens in the reverse order they opened, as repeated
        // back presses would.
        while (!MainActivity.fragmentStack.isEmpty()) {
            ir.velsavan.iptv.ApplicationLoader.mainActivity.removeFragment(top());
        }
    }

    /** The screen on top of the stack. */
    public static ActionBarHost top() {
        // The last element is the most recently presented screen, e.g. index 2 of three; on an
        // empty stack get(-1) throws IndexOutOfBoundsException.
        return MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1);
    }

    /** Lays the view out at 480 x height pixels. */
    public static void layout(View view, int height) {
        // EXACTLY specs force the size whatever the view asks for; measuring comes before layout
        // so layout uses these sizes. The width is always 480; only the height varies, and row
        // passes 2400.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    /** The texts the view draws, one a line. */
    public static String drawnText(View view) {
        // The canvas wraps a bitmap the size of the view, so the view must already be laid out: a
        // width or height of 0 makes Bitmap.createBitmap throw.
        StringBuilder drawn = new StringBuilder();
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, android.graphics.Paint paint) {
                // Each call appends only the slice from start to end plus a newline, so a label
                // drawn in two pieces shows up as two lines.
                drawn.append(text, start, end).append('\n');
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl,
                    android.graphics.Paint paint) {
                drawn.append(text, start, end).append('\n');
            }
        });
        return drawn.toString();
    }

    /** The first visible text view inside view whose text contains text, or null. */
    public static View text(View view, String text) {
        // A hidden view ends the search for its whole subtree, so a visible child of an invisible
        // parent is never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A substring test: searching for "Bio" also matches a view showing "Bio and links".
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof SimpleTextView && String.valueOf(((SimpleTextView) view).getText()).contains(text)) {
            return view;
        }
        // Children are searched in index order after the view's own text, so the result is the
        // first match of a pre-order walk.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the screen's (first) list that shows text, after laying the screen out; or null. */
    public static View row(ActionBarHost screen, String text) {
        // Laid out 2400 pixels tall so the list has room for many rows; only rows that are
        // children of the list at this moment are searched.
        layout(screen.getFragmentView(), 2400);
        RecyclerView2 list = MelvViews.first(screen.getFragmentView(), RecyclerView2.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), text) != null) {
                // Returns the list's direct child, the whole row, not the inner view holding the
                // text, so a click goes to the row.
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the row of the top screen's list that shows text and taps it. */
    public static void tapRow(String text) throws InterruptedException {
        // Captured once, so the wait and the tap both use the screen that was on top when the call
        // began.
        ActionBarHost screen = top();
        TestBackend.await(() -> row(screen, text) != null);
        // row is called again rather than kept from the wait, so the click goes to the row found
        // by a fresh layout.
        row(screen, text).performClick();
    }

    /** Opens the screen's overflow menu (the bar item tagged 10) and picks the entry with this id; returns its title. */
    public static String pickMenu(ActionBarHost screen, int id) {
        // findViewWithTag compares with equals, so the boxed Integer 10 matches only an Integer
        // tag, not a String "10".
        screen.getActionBar().findViewWithTag(10).performClick();
        // The item is looked up before the action runs, so the title returned belongs to the entry
        // that was picked.
        android.view.MenuItem item = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(id);
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
        // Idling the main looper runs whatever the pick posted, so the screen has reacted when
        // this returns.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return item.getTitle().toString();
    }

    /** Picks item position of the latest list dialog. */
    public static void pickDialogItem(int position) {
        // The position is passed as the item id too, and the row view as null, so a listener sees
        // both numbers equal.
        MelvViews.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, position, position);
    }
}
