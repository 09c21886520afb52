/*
 * Exercises BotSelectionDialog under Robolectric against TestBackend. Each test builds a
 * ButtonSelection and opens the dialog, either directly or through
 * MiniFunctionClickHandler.handleClick. It then drives the dialog's RecyclerView rows and header
 * search field, and checks what the shared listener or the handler callback recorded. Outcomes
 * pile up in order in `picked` or `results`, so one equality assertion also proves that nothing
 * else fired. Every step idles the main looper or polls with TestBackend.await before reading the
 * rows, so work queued on the looper has run first.
 */
package app.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.AuxDataObject;
import ir.velsavan.iptv.model.BotButtonObject;
import ir.velsavan.iptv.model.MiniFunctionModels;
import ir.velsavan.iptv.model.MiniFunctionObject;
import miniapp.MiniFunctionClickHandler;
import presenter.ListItem;
import testsupport.TestBackend;

/**
 * The selection dialog of a bot or mini-app Selection button, opened as
 * MiniFunctionClickHandler opens it: its rows, its search and the choice it hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class BotSelectionDialogTest {

    /**
     * Titles the listener received, in the order received, plus "cancel" for each cancel; JUnit
     * makes a new test instance per test, so this starts empty every time.
     */
    private final List<String> picked = new ArrayList<>();
    /**
     * Strings from the handler callback in the multi-select test, formatted as result, a bar, then
     * the list, or "error" or "cancel".
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // fragmentStack is static and outlives a test, so it is cleared before a new activity is
        // built on it.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157770101");
        Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The item's text is the only field set; it is what a row shows and what comes back as the
     * ListItem title.
     */
    private static BotButtonObject.BotButtonSimpleObject choice(String text) {
        BotButtonObject.BotButtonSimpleObject item = new BotButtonObject.BotButtonSimpleObject();
        item.text = text;
        return item;
    }

    /**
     * Items ship with the button and are searched on the device, under the fixed selection id
     * "s1"; they keep the order of `texts`, which the tests rely on when tapping rows by position.
     */
    private static MiniFunctionModels.ButtonSelection local(boolean multi, String... texts) {
        MiniFunctionModels.ButtonSelection selection = new MiniFunctionModels.ButtonSelection();
        selection.get_type = BotButtonObject.BotButtonSelection.GetType.Local;
        selection.search_type = BotButtonObject.BotButtonSelection.SearchType.Local;
        selection.is_multi_selection = multi;
        selection.selection_id = "s1";
        selection.items = new ArrayList<>();
        for (String text : texts) {
            selection.items.add(choice(text));
        }
        return selection;
    }

    /**
     * Shared by the tests that build the dialog directly; the multi-select test reports through
     * the handler callback instead.
     */
    private final BotSelectionDialog.SelectionListener listener = new BotSelectionDialog.SelectionListener() {
        @Override
        public void onSelected(Collection<ListItem> items) {
            for (ListItem item : items) {
                picked.add(item.getTitle());
            }
        }

        @Override
        public void onCancel() {
            picked.add("cancel");
        }
    };

    /**
     * A forced 1080 by 1920 measure and layout pass creates the view holders; without a layout,
     * findViewHolderForAdapterPosition returns null and tapRow would fail.
     */
    private static RecyclerView list(BotSelectionDialog dialog) {
        RecyclerView list = dialog.findViewById(app.melvavio.main.R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void tapRow(BotSelectionDialog dialog, int position) {
        // The position counts rows in the adapter as it stands now, so after a search it indexes
        // the filtered rows.
        list(dialog).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the work the click queued on the main looper before the caller asserts on its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The search field is looked up inside the header layout rather than on the whole dialog.
     */
    private static EditText searchField(BotSelectionDialog dialog) {
        ViewGroup header = dialog.findViewById(app.melvavio.main.R.id.headerLayout);
        return header.findViewById(app.melvavio.main.R.id.editTextSearch);
    }

    // The choices show as text rows under the search field, which filters them.
    @Test
    public void localSearch_filtersTheRows_andATapReturnsThatChoice() throws Exception {
        // A single-choice Local selection with no bot guid: the three rows come straight from the
        // items.
        BotSelectionDialog dialog = new BotSelectionDialog("Fruit", null, null, local(false, "Apple", "Banana", "Apricot"), null, listener);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list(dialog).getAdapter().getItemCount());

        // "AP" matches Apple and Apricot but not Banana, so matching ignores case; the filtered
        // rows are Apple then Apricot, and row 1 is Apricot.
        searchField(dialog).setText("AP");
        TestBackend.await(() -> list(dialog).getAdapter().getItemCount() == 2);
        tapRow(dialog, 1);
        assertEquals(List.of("Apricot"), picked);
        // A tap on a single-choice row both reports the choice and dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void closeButtonCancels() {
        BotSelectionDialog dialog = new BotSelectionDialog("Fruit", null, null, local(false, "Apple"), null, listener);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // cancel() plays the close button; the listener's onCancel is the only trace it leaves.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one entry, so cancelling reported no title as well.
        assertEquals(List.of("cancel"), picked);
    }

    @Test
    public void apiSelection_loadsTheBotsChoices_andSearchesThemAtTheServer() throws Exception {
        JsonArray items = new JsonArray();
        for (String text : new String[]{"Tehran", "Tabriz", "Shiraz"}) {
            JsonObject item = new JsonObject();
            item.addProperty("text", text);
            items.add(item);
        }
        JsonObject set = new JsonObject();
        set.addProperty("selection_id", "cities");
        set.add("items", items);
        // Stores three choices under the selection id "cities" on the backend for a second
        // signed-in user, and keeps the guid of the bot that holds them.
        String botGuid = TestBackend.call("setBotSelection", set, TestBackend.signIn("989157770102")).get("bot_guid").getAsString();

        MiniFunctionModels.ButtonSelection selection = new MiniFunctionModels.ButtonSelection();
        selection.get_type = BotButtonObject.BotButtonSelection.GetType.Api;
        selection.search_type = BotButtonObject.BotButtonSelection.SearchType.Api;
        selection.selection_id = "cities";
        // With the Api get and search types, the rows come from the server for this bot guid and
        // selection id, not from `items`.
        BotSelectionDialog dialog = new BotSelectionDialog("City", botGuid, null, selection, null, listener);
        dialog.show();
        // Polls until the three stored choices arrive as rows.
        TestBackend.await(() -> list(dialog).getAdapter().getItemCount() == 3);

        searchField(dialog).setText("ta");
        // idleFor advances the looper clock by 600 ms, so work posted with a delay after typing
        // also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Of Tehran, Tabriz and Shiraz only Tabriz contains "ta" in any case, so one row remains.
        TestBackend.await(() -> list(dialog).getAdapter().getItemCount() == 1);
        tapRow(dialog, 0);
        assertEquals(List.of("Tabriz"), picked);
    }

    @Test
    public void selectionButton_multiSelect_joinsThePickedTexts() {
        MiniFunctionObject button = new MiniFunctionObject();
        button.type = MiniFunctionModels.ButtonType.Selection;
        button.title = "Colours";
        button.button_selection = local(true, "Red", "Green", "Blue");
        // Red starts marked as selected; the assertion after opening shows the flag is cleared, so
        // a stale mark does not carry over.
        button.button_selection.items.get(0).presenterIsSelected = true;
        // The handler opens the dialog itself, so the test later takes it from ShadowDialog as the
        // latest dialog shown.
        MiniFunctionClickHandler.handleClick(button, null, null, null, new MiniFunctionClickHandler.ActionCallback() {
            @Override
            public void onResult(String result, ArrayList<String> resultsArr) {
                results.add(result + "|" + resultsArr);
            }

            @Override
            public void onTextResult(String result, String elementId) {
            }

            @Override
            public void onLocation(double x, double y) {
            }

            @Override
            public void onError() {
                results.add("error");
            }

            @Override
            public void onCancel2() {
                results.add("cancel");
            }

            @Override
            public void onUploadUnavailable() {
            }

            @Override
            public void onPaymentStatus(String msg, AuxDataObject.PaymentStatusType status, String statusCode) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        BotSelectionDialog dialog = (BotSelectionDialog) ShadowDialog.getLatestDialog();
        assertTrue(!button.button_selection.items.get(0).presenterIsSelected);
        // Taps Blue and then Red; with multi-selection on, a tap does not return or close.
        tapRow(dialog, 2);
        tapRow(dialog, 0);
        // A multi-selection returns only on confirmSelection.
        dialog.confirmSelection();
        shadowOf(Looper.getMainLooper()).idle();
        // The result joins texts in tap order with a bare comma, "Blue,Red", while the list prints
        // as [Blue, Red].
        assertEquals(List.of("Blue,Red|[Blue, Red]"), results);
    }
}
