/*
 * Builds a local selection of two items, one with an image_url and one without, and shows it in
 * BotSelectionDialog over a running MainActivity. It checks which adapter's view holder each
 * position gets. The RecyclerView is measured and laid out by hand at a fixed size so that view
 * holders exist for both positions. A tap on the image cell must reach the listener's onSelected
 * with that item's title.
 */
package app.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ir.velsavan.iptv.SmallImageAdapter;
import ir.velsavan.iptv.TextBotAdapter;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.BotButtonObject;
import ir.velsavan.iptv.model.MiniFunctionModels;
import presenter.ListItem;
import testsupport.TestBackend;

/** The bot-button selection dialog's cells for choices with and without a picture. */
@RunWith(RobolectricTestRunner.class)
public class BotSelectionDialogCellsTest {

    // A choice with a picture gets the image cell, one without it the text cell; a tap picks it.
    @Test
    public void choicesWithAPictureGetTheImageCell() throws Exception {
        // The stack is static and keeps fragments from earlier tests, so it is cleared before
        // signing in and building the activity.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989350000701");
        Robolectric.buildActivity(MainActivity.class).setup().get();
        MiniFunctionModels.ButtonSelection selection = new MiniFunctionModels.ButtonSelection();
        selection.get_type = BotButtonObject.BotButtonSelection.GetType.Local;
        selection.search_type = BotButtonObject.BotButtonSelection.SearchType.Local;
        selection.selection_id = "s1";
        selection.items = new ArrayList<>();
        BotButtonObject.BotButtonSimpleObject pizza = new BotButtonObject.BotButtonSimpleObject();
        pizza.text = "Pizza";
        pizza.image_url = "https://img.example/pizza.png";
        BotButtonObject.BotButtonSimpleObject water = new BotButtonObject.BotButtonSimpleObject();
        water.text = "Water";
        selection.items.add(pizza);
        selection.items.add(water);
        List<String> picked = new ArrayList<>();
        BotSelectionDialog dialog = new BotSelectionDialog("Menu", null, null, selection, null, new BotSelectionDialog.SelectionListener() {
            @Override
            public void onSelected(Collection<ListItem> items) {
                for (ListItem item : items) {
                    picked.add(item.getTitle());
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
        // Idling lets the dialog's show and the adapter's first pass finish before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(app.melvavio.main.R.id.recyclerView);
        // A fixed 1080 by 1920 pass lays out the list, so findViewHolderForAdapterPosition returns
        // holders for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Position 0 is the item with image_url, so its holder must be the image cell.
        SmallImageAdapter.SmallImageHolder image = (SmallImageAdapter.SmallImageHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Pizza", image.textView.getText().toString());
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof TextBotAdapter.TextBotHolder);
        // is_multi_selection is left false, so one tap picks the item. The pick arrives through
        // the looper, hence the idle before picked is read.
        image.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Pizza"), picked);
    }
}
