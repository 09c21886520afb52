/*
 * Checks BotSelectionDialog's own bar and layout using local selections built by local(). The bar
 * must show the title, a close button that calls onCancel and dismisses, and a confirm label
 * counting multi-select picks. The grid's span count must come from columns_count. start() clears
 * the static fragment stack, signs in and builds MainActivity before each test. Every dialog step
 * is followed by idling the main looper, and list() measures and lays out the RecyclerView so its
 * holders can be fetched by position.
 */
package app.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.BotButtonObject;
import ir.velsavan.iptv.model.MiniFunctionModels;
import presenter.ListItem;
import testsupport.TestBackend;

/**
 * The selection dialog's own bar (title, close, confirm with the count) built from the toolbar
 * widgets, its grid form and its empty search.
 */
@RunWith(RobolectricTestRunner.class)
public class BotSelectionDialogJobsTest {

    /**
     * JUnit creates a new instance for each test, so picked starts empty every time.
     */
    private final List<String> picked = new ArrayList<>();

    private final BotSelectionDialog.SelectionListener listener = new BotSelectionDialog.SelectionListener() {
        @Override
        public void onSelected(Collection<ListItem> items) {
            for (ListItem item : items) {
                picked.add(item.getTitle());
            }
        }

        @Override
        public void onCancel() {
            // A fixed marker lets a cancel be told apart from picked titles in the same list.
            picked.add("cancel");
        }
    };

    @Before
    public void start() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989320000501");
        Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Builds a selection whose items carry only text, with multi-selection and the column count
     * set as given.
     */
    private static MiniFunctionModels.ButtonSelection local(boolean multi, int columns, String... texts) {
        MiniFunctionModels.ButtonSelection selection = new MiniFunctionModels.ButtonSelection();
        selection.get_type = BotButtonObject.BotButtonSelection.GetType.Local;
        selection.search_type = BotButtonObject.BotButtonSelection.SearchType.Local;
        selection.is_multi_selection = multi;
        selection.columns_count = columns;
        selection.selection_id = "s";
        selection.items = new ArrayList<>();
        for (String text : texts) {
            BotButtonObject.BotButtonSimpleObject item = new BotButtonObject.BotButtonSimpleObject();
            item.text = text;
            selection.items.add(item);
        }
        return selection;
    }

    /**
     * Searches depth first for the first visible TextView whose text contains the given string.
     * EditText fields are skipped, and groups that are not visible are not entered, so hidden
     * labels never match.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && !(view instanceof EditText)
                && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The list is measured and laid out on every call, so holders reflect the state after earlier
     * clicks.
     */
    private static RecyclerView list(BotSelectionDialog dialog) {
        RecyclerView list = dialog.findViewById(app.melvavio.main.R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    // The bar shows the title and a close button; in multi-select the confirm shows the count once something is picked.
    @Test
    public void multiSelectBar_showsTitle_countsThePicks_andCloseCancels() {
        BotSelectionDialog dialog = new BotSelectionDialog("Toppings", null, null, local(true, 1, "Olive", "Onion"), null, listener);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        View window = dialog.getWindow().getDecorView();
        assertNotNull(find(window, "Toppings"));
        // Before any pick, no label starting with the bracketed confirm prefix is shown.
        assertNull(find(window, "تایید ("));

        list(dialog).findViewHolderForAdapterPosition(0).itemView.performClick();
        list(dialog).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two taps give a count of 2, formatted with NumberFormatter as the dialog formats it.
        assertNotNull(find(window, "تایید (" + NumberFormatter.format(2) + ")"));
        // In multi-select, taps only mark items and onSelected waits for confirm, so picked is
        // still empty.
        assertTrue(picked.isEmpty());

        // The bar is the title view's parent. The close button is taken as the first child group
        // whose first child is an ImageView.
        ViewGroup bar = (ViewGroup) find(window, "Toppings").getParent();
        View close = null;
        for (int i = 0; close == null && i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof ImageView) {
                close = child;
            }
        }
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing reports only a cancel and no picks, then dismisses the dialog.
        assertEquals(List.of("cancel"), picked);
        assertFalse(dialog.isShowing());
    }

    // A selection with columns shows its choices in a grid of that many columns.
    @Test
    public void gridSelection_showsColumns_andATapReturnsTheChoice() {
        BotSelectionDialog dialog = new BotSelectionDialog("Colours", null, null, local(false, 3, "Red", "Green"), null, listener);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // columns_count 3 sets the grid's span count, even though there are only two items.
        assertEquals(3, ((GridLayoutManager) list(dialog).getLayoutManager()).getSpanCount());
        list(dialog).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is single-select, so tapping the second item returns Green at once.
        assertEquals(List.of("Green"), picked);
    }
}
