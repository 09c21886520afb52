/*
 * Launches MainActivity with nobody signed in and follows it to IntroActivity. The main activity
 * is expected to start the intro and finish itself. The intro, built from that same intent, must
 * show a slide pager with slides, a non-empty title and the login button text.
 */
package ir.velsavan.iptv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.velsavan.iptv.loginIntro.IntroActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoggedOutShowsIntroWithSlidesAndLoginButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity returns the intent Robolectric recorded from startActivity, and
        // is null if MainActivity started nothing.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Building the intro from the recorded intent passes along whatever extras MainActivity
        // put in it.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewpager_looper);
        assertTrue(pager.getAdapter().getCount() > 0);
        assertFalse(((TextView) intro.findViewById(R.id.textViewTitle)).getText().toString().isEmpty());
        Button login = intro.findViewById(R.id.buttonLogin);
        assertEquals(intro.getString(R.string.loginAndAcceptTerms), login.getText().toString());
    }
}
