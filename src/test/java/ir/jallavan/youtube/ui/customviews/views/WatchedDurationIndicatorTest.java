/*
 * Measures a WatchedDurationIndicator with EXACTLY width and height specs and checks that it
 * reports those sizes unchanged. For example, specs of 300 by 6 must give a measured size of 300
 * by 6, so the bar does not swap in a height of its own.
 */
package ir.jallavan.youtube.ui.customviews.views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchedDurationIndicatorTest {

    // The watched-duration bar takes the size it is offered (a thin bar under a wide
    // thumbnail keeps its height).
    @Test
    public void barKeepsTheOfferedHeight() {
        WatchedDurationIndicator bar = new WatchedDurationIndicator(RuntimeEnvironment.getApplication());
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6, View.MeasureSpec.EXACTLY));
        assertEquals(300, bar.getMeasuredWidth());
        assertEquals(6, bar.getMeasuredHeight());
    }
}
