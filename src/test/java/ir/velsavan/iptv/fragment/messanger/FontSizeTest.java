/*
 * Drives the appearance screen's SeekBarView with touch events built by hand. It checks that the
 * chosen size reaches both ThemeUtils.chatMessageTextPaint and the AppearanceSettingObject JSON
 * stored in messenger preferences.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.ralbefen.messenger.manager.MessengerPreferences;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.messenger.AppearanceSettingObject;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class FontSizeTest {

    /** The appearance screen's loads end with it, so none reaches the next test. */
    @After
    public void closeScreens() {
        MsgViews.closeScreens();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event at the given x and at y 5 with no meta state; down and up share the
        // same point, and the event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Dragging the slider to its end sets size 30, shown in the preview and stored. */
    @Test
    public void sliderSetsFontSize() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150040002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppearanceSettingFragment screen = new AppearanceSettingFragment();
        main.presentFragment(screen);
        // A measured width above zero is awaited because the touch x is taken from it; with a
        // width of zero both touches would land at x 0.
        TestBackend.await(() -> MelvViews.first(screen.getFragmentView(), SeekBarView.class) != null && MelvViews.first(screen.getFragmentView(), SeekBarView.class).getMeasuredWidth() > 0);
        SeekBarView slider = MelvViews.first(screen.getFragmentView(), SeekBarView.class);
        // Touching at x equal to the measured width hits the slider's far end, which the
        // assertions expect to be size 30.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getMeasuredWidth());
        touch(slider, MotionEvent.ACTION_UP, slider.getMeasuredWidth());
        // The paint's size is compared to dp(30) within a tolerance of 0.5.
        assertEquals(AndroidUtilities.dp(30), ThemeUtils.chatMessageTextPaint.getTextSize(), 0.5f);
        // The stored preference is parsed back with Gson, and android_font_size holds the plain
        // value 30, not pixels.
        AppearanceSettingObject stored = new Gson().fromJson(MessengerPreferences.getInstance(0)
                .getStringPref(MessengerPreferences.Key.AppearanceSettingObject), AppearanceSettingObject.class);
        assertEquals(30, stored.android_font_size);
    }
}
