/*
 * Opens the wallpapers screen signed in, waits for the colour catalogue to load, taps its last
 * entry and presses done. It then checks that the app's messenger preferences now hold a colour
 * background with the expected value.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;


import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.ralbefen.messenger.manager.MessengerPreferences;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.messenger.ChatBackGroundObject;
import testsupport.MelvViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BWallpapersTest {

    /** Picking the last colour of the catalogue and pressing done keeps it as the chat background. */
    @Test
    public void pickedColourBecomesChatBackground() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989152000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WallpapersActivity screen = new WallpapersActivity();
        main.presentFragment(screen);
        RecyclerView list = MelvViews.first(screen.getFragmentView(), RecyclerView.class);
        // More than six items shows that the catalogue has arrived from the backend and the list
        // holds more than its initial entries.
        TestBackend.await(() -> list.getAdapter().getItemCount() > 6);
        int last = list.getAdapter().getItemCount() - 1;
        // The last item can be off-screen, so it is scrolled into view and the test waits until a
        // view holder is bound for it before tapping.
        list.scrollToPosition(last);
        TestBackend.await(() -> list.findViewHolderForAdapterPosition(last) != null);
        list.findViewHolderForAdapterPosition(last).itemView.performClick();
        // Menu item 1 is done; it closes the screen, and the background is read only after the
        // screen is gone from the stack.
        screen.getActionBar().createMenu().getItem(1).performClick();
        TestBackend.await(() -> !MainActivity.fragmentStack.contains(screen));
        ChatBackGroundObject background = MessengerPreferences.getInstance(0).getAppearanceSetting().getChatBackground();
        assertEquals(ChatBackGroundObject.BackGroundTypeEnum.Color, background.chat_background_type);
        // The last colour of the catalogue is expected to be this value; changing the catalogue's
        // order or contents changes the expected colour.
        assertEquals("#FFFFFF", background.chat_background_color.color);
    }
}
