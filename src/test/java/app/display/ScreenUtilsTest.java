/*
 * Fixes density and screen size through a Robolectric qualifier, then checks the two ScreenUtils
 * calls through its Kotlin object's INSTANCE.
 */
package app.display;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sizes given in dp become pixels by the screen's density; the longer side is known. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenUtilsTest {

    // On a 2x screen 10 dp are 20 px, and the longer side of a 360x640 dp screen is
    // 1280 px.
    @Test
    public void dpBecomePixelsByDensity() {
        // xhdpi is density 2, so 10 dp × 2 = 20 px; the 0.01 delta absorbs float rounding.
        assertEquals(20f, ScreenUtils.INSTANCE.dpToPx(RuntimeEnvironment.getApplication(), 10), 0.01f);
        // The taller side is 640 dp × 2 = 1280 px, whereas the 360 dp side would give 720.
        assertEquals(1280, ScreenUtils.INSTANCE.getMaxScreenDimension(RuntimeEnvironment.getApplication()));
    }
}
