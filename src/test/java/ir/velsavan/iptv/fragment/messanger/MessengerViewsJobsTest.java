/*
 * Builds standalone messenger views on the application context and checks their text and measured
 * sizes. measure offers each view at most 480 by 1000 pixels and lays it out at its own measured
 * size, so the asserted sizes are the ones the views choose within that limit. Expected sizes go
 * through AndroidUtilities.dp, so the checks follow the display density.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.model.messenger.UserObject2;
import testsupport.MelvViews;
import testsupport.MsgViews;

/** The messenger views no screen shows yet, built as a screen would build them. */
@RunWith(RobolectricTestRunner.class)
public class MessengerViewsJobsTest {

    /**
     * AT_MOST rather than EXACTLY lets each view report its preferred size, up to the limit.
     */
    private static void measure(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    // The "switch to inline" bar shows its text in a full-width row 36 dp high.
    @Test
    public void botSwitchBarShowsText() {
        BotSwitchTextView bar = new BotSwitchTextView(RuntimeEnvironment.getApplication());
        bar.setText("Search with @gifbot");
        measure(bar);
        assertEquals("Search with @gifbot", bar.getTextView().getText().toString());
        assertEquals(AndroidUtilities.dp(36), bar.getMeasuredHeight());
        // The width equals AndroidUtilities.getScreenWidth() even though measure allowed at most
        // 480, so the bar takes its width from the screen rather than from the spec.
        assertEquals(AndroidUtilities.getScreenWidth(), bar.getMeasuredWidth());
    }

    // The label row shows its text 40 dp high.
    @Test
    public void labelRowShowsText() {
        TextLabelLayout row = new TextLabelLayout(RuntimeEnvironment.getApplication());
        row.setText("Recent");
        measure(row);
        // The label is found by exact text anywhere inside the row.
        assertNotNull(MsgViews.text(row, "Recent"));
        assertEquals(AndroidUtilities.dp(40), row.getMeasuredHeight());
    }

    // The attribution row reads "Powered by ... Foursquare" and is 56 dp high.
    @Test
    public void attributionRowNamesService() {
        FoursquareAttributionView row = new FoursquareAttributionView(RuntimeEnvironment.getApplication());
        measure(row);
        // The two parts of the attribution are separate text views, each found by exact text.
        assertNotNull(MsgViews.text(row, "Powered by"));
        assertNotNull(MsgViews.text(row, "Foursquare"));
        assertEquals(AndroidUtilities.dp(56), row.getMeasuredHeight());
    }

    // An avatar tile shows the user's name; as an overflow tile ("+N") its caption is empty.
    @Test
    public void avatarTileShowsNameOrCount() {
        InlineUserAvatarView tile = new InlineUserAvatarView(RuntimeEnvironment.getApplication());
        UserObject2 user = new UserObject2();
        user.first_name = "Leila";
        user.last_name = "Sadeghi";
        tile.setUser(user);
        measure(tile);
        // The tile has a fixed size of 100 by 90 dp, whatever its caption.
        assertEquals(AndroidUtilities.dp(100), tile.getMeasuredWidth());
        assertEquals(AndroidUtilities.dp(90), tile.getMeasuredHeight());
        TextView caption = MelvViews.first(tile, TextView.class);
        // The caption is compared with user.getName() rather than a hand-built string, so the test
        // does not depend on how the two names are joined.
        assertEquals(user.getName(), caption.getText().toString());
        // setCount switches the same tile to overflow mode. The caption view found earlier is
        // reused and is now empty.
        tile.setCount(12);
        assertEquals("", caption.getText().toString());
    }
}
