/*
 * Builds row and cell views that no screen shows yet, directly inside a fully set-up MainActivity,
 * then checks the text, visibility and progress each one shows after it is bound or updated. Every
 * test first calls start(), which empties the shared fragment stack, signs in through TestBackend
 * and drives the activity through its whole lifecycle. That way each view inflates against a
 * running, signed-in activity. The checks read each view's public fields, or its child views by
 * resource id, rather than going through a screen that hosts them.
 */
package ir.velsavan.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.SpannableString;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.melvavio.main.R;
import ir.velsavan.iptv.UIView.UI_GameOption;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.GameOptionObject;
import ir.velsavan.iptv.musicplayer.PlayableAudioObject;
import ir.velsavan.iptv.model.SectionObject;
import ir.velsavan.iptv.model.ServiceItem;
import testsupport.TestBackend;

/**
 * Rows and cells that no screen of the program shows yet, built in the main activity as a screen
 * would build them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreachedRowsTest {

    /**
     * The fragment stack is static, so it outlives a single activity; a screen pushed by an
     * earlier test would otherwise still be on it. Sign-in comes before setup() so the activity
     * starts as a signed-in user and not on the logged-out path.
     */
    private static Activity start() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989350000501");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // A game option shows its text, then the vote share as a bar and count; a tap reports the option.
    @Test
    public void aGameOptionShowsItsTextThenItsVotesAndReportsATap() throws Exception {
        Activity activity = start();
        // The tap callback is a method reference that stores each reported row, so the last
        // assertion can check that a tap passes the row itself.
        List<UI_GameOption> tapped = new ArrayList<>();
        UI_GameOption row = new UI_GameOption();
        View view = row.createView(activity, tapped::add);
        // A freshly created option view starts hidden and only becomes visible once bind() gives
        // it data.
        assertEquals(View.INVISIBLE, view.getVisibility());
        GameOptionObject option = new GameOptionObject();
        option.text = "Paris";
        row.bind(option);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Paris", row.primaryText.getText().toString());
        row.showLoading();
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressBarContainer).getVisibility());
        // Three votes out of four are expected to show as 75 on the bar, with the formatted 3 as
        // the count text, and to hide the loading container that showLoading() made visible.
        row.setProgress(3, 4, UI_GameOption.OptionStateEnum.green, false);
        assertEquals(75, row.progressBar.getProgress());
        assertEquals(NumberFormatter.format(3), row.secondaryText.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.progressBarContainer).getVisibility());
        // With zero votes out of zero, the bar is expected at 3 rather than 0, and the count text
        // turns invisible instead of showing a number.
        row.setProgress(0, 0, UI_GameOption.OptionStateEnum.red, true);
        assertEquals(3, row.progressBar.getProgress());
        assertEquals(View.INVISIBLE, row.secondaryText.getVisibility());
        view.performClick();
        assertSame(row, tapped.get(0));
    }

    // A playlist row shows the playing track's progress, and a recycled row drops the last one's subtitle.
    @Test
    public void playlistRowsShowTheSubtitleOnlyForProgrammes() throws Exception {
        Activity activity = start();
        PlaylistAdapter rows = new PlaylistAdapter(activity);
        // The holder is created against a throwaway FrameLayout parent, and the same holder is
        // bound twice below to act as a recycled row.
        PlaylistAdapter.PlaylistHolder holder = rows.onCreateViewHolder(new FrameLayout(activity));
        PlayableAudioObject programme = new PlayableAudioObject();
        programme.id = "p1";
        programme.title = "Morning news";
        programme.subtitle = "Radio one";
        // The aod type is what the test relies on to make the subtitle line visible for this item.
        programme.type = PlayableAudioObject.Type.aod;
        rows.onBindViewHolder(holder, programme);
        TextView subtitle = holder.itemView.findViewById(R.id.textView2);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Radio one", subtitle.getText().toString());
        // No track has been started in this test, and the row's progress bar is expected to be
        // invisible.
        assertEquals(View.INVISIBLE, holder.progressBar.getVisibility());
        PlayableAudioObject song = new PlayableAudioObject();
        song.id = "s1";
        song.title = "A song";
        // Rebinding the same holder with a song that has no type and no subtitle must turn the
        // subtitle GONE, not leave the programme's text showing.
        rows.onBindViewHolder(holder, song);
        assertEquals("A song", ((TextView) holder.itemView.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.GONE, subtitle.getVisibility());
    }

    // A tab's badge shows the count, caps it above 99 and hides at zero.
    @Test
    public void aTabBadgeShowsTheCountCappedAndHidesAtZero() throws Exception {
        Activity activity = start();
        TabCell tab = new TabCell();
        // The badge starts invisible before any count is set.
        View view = tab.createView(activity, "Chats", 0xff000000, R.drawable.ic_close_grey);
        assertEquals("Chats", tab.textView.getText().toString());
        assertEquals(View.INVISIBLE, tab.numberView.getVisibility());
        // setBadgeCount is static and is handed the view that createView returned, yet the change
        // must show on the cell's own numberView field.
        TabCell.setBadgeCount(view, 5);
        assertEquals(View.VISIBLE, tab.numberView.getVisibility());
        assertEquals(NumberFormatter.formatNumber(5), tab.numberView.getText().toString());
        // 150 is above 99, so the text is expected to be the plusNightyNine string rather than the
        // formatted number.
        TabCell.setBadgeCount(view, 150);
        assertEquals(activity.getString(R.string.plusNightyNine), tab.numberView.getText().toString());
        // Zero hides the badge again instead of showing a zero.
        TabCell.setBadgeCount(view, 0);
        assertEquals(View.INVISIBLE, tab.numberView.getVisibility());
    }

    // The row builders show what they are given.
    @Test
    public void rowBuildersShowWhatTheyAreGiven() throws Exception {
        Activity activity = start();
        KeyValueView keyValue = new KeyValueView();
        keyValue.createView(activity, "Genre", "Drama");
        // The key is expected with ": " appended, while the value is shown as given.
        assertEquals("Genre: ", keyValue.keyView.getText().toString());
        assertEquals("Drama", keyValue.valueView.getText().toString());

        TextRowView text = new TextRowView();
        text.createColoredTextView(activity, "Hello", R.color.white);
        assertEquals("Hello", text.textView.getText().toString());
        // The colour argument is a resource id, so the expected value is resolved through the
        // resources before it is compared with the text colour.
        assertEquals(activity.getResources().getColor(R.color.white), text.textView.getCurrentTextColor());
        // Only checks that createView accepts a spannable and a zero last argument without
        // throwing.
        new TextRowView().createView(activity, new SpannableString("x"), 0);

        View a = new View(activity);
        View c = new View(activity);
        ThreeColumnRow columns = new ThreeColumnRow();
        // A null middle column must leave column2 empty, while the two given views become direct
        // children of column1 and column3.
        columns.createThreeColumnView(activity, a, null, c);
        assertSame(columns.column1, a.getParent());
        assertEquals(0, columns.column2.getChildCount());
        assertSame(columns.column3, c.getParent());

        CardRowView card = new CardRowView();
        card.createView(activity);
        // container is expected to be the very object with id linearLayout inside rootView, not a
        // copy or a wrapper.
        assertSame(card.rootView.findViewById(R.id.linearLayout), card.container);

        ImagePlayerView player = new ImagePlayerView();
        player.createView(activity, "https://img.example/p.jpg");
        // The close button starts invisible right after the view is created from an image address.
        assertEquals(View.INVISIBLE, player.closeButton.getVisibility());

        ServiceItem service = new ServiceItem();
        service.image_url = "https://img.example/s.jpg";
        // Only checks that the service view inflates with an image view present.
        assertTrue(new ServiceView().createView(activity, service).findViewById(R.id.imageView) != null);

        SectionAdapter sections = new SectionAdapter(activity);
        SectionAdapter.SectionHolder section = sections.onCreateViewHolder(new FrameLayout(activity));
        SectionObject object = new SectionObject();
        object.section_title = "Lesson 1";
        // The section title must end up in the row's textView.
        sections.onBindViewHolder(section, object);
        assertEquals("Lesson 1", ((TextView) section.itemView.findViewById(R.id.textView)).getText().toString());
    }
}
