/*
 * Checks the intro screen under Robolectric: its login button must start LoginActivity, and the
 * two clickable spans in the terms text must open the terms and privacy addresses held in
 * IntroData through a system chooser. Each test builds its own activity with setup(), which takes
 * it through create, start and resume. It then reads the intents the activity started from its
 * shadow, one per call.
 */
package ir.velsavan.iptv.loginIntro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.velsavan.iptv.IntroData;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void loginButtonOpensPhoneEntry() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.buttonLogin).performClick();
        // getNextStartedActivity takes the oldest queued intent off the shadow's queue, so a
        // second call would not see this one again; only the target class name is compared.
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Registers an activity in the shadow package manager that accepts https VIEW intents in
        // the default category, so the links' VIEW intents have something to resolve to when the
        // page opens them.
        IntentFilter browsable = new IntentFilter(Intent.ACTION_VIEW);
        browsable.addCategory(Intent.CATEGORY_DEFAULT);
        browsable.addDataScheme("https");
        ComponentName browser = new ComponentName("web.browser", "web.browser.Main");
        shadowOf(intro.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(intro.getPackageManager()).addIntentFilterForActivity(browser, browsable);

        TextView terms = intro.findViewById(R.id.textViewTermsAndConditions);
        // Collects every ClickableSpan over the whole text; the test treats the first as the terms
        // link and the second as the privacy link.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(terms);
        // The page starts a chooser rather than the VIEW intent itself, so the address is read
        // from the intent wrapped in the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse(IntroData.termsUrl), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        links[1].onClick(terms);
        // The first chooser was already taken off the queue at the earlier call, so this one is
        // the privacy link's.
        chooser = shadowOf(intro).getNextStartedActivity();
        assertEquals(Uri.parse(IntroData.privacyUrl), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }
}
