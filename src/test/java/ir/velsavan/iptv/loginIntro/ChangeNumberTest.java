/*
 * Drives the change-of-number flow on a signed-in account. The number page turns a typed local
 * number into a code request and starts the code page. Entering the server's latest code there
 * stores the new number and returns to the main activity. Resend fetches a new hash, and a number
 * another user owns is refused with a toast.
 */
package ir.velsavan.iptv.loginIntro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ChangeNumberTest {

    @Before
    public void signedIn() throws Exception {
        // Signs in at the test server and stores the token under `auth1`, so the app's client
        // authenticates as that user before each test.
        String auth = TestBackend.signIn("989141112233");
        AppPreferences.getInstance(0).putString(AppPreferences.Key.auth1, auth);
        ApiMessangerClient.getInstance(0).authenticate(true, null);
    }

    /**
     * Clicks the view if it has a click listener; otherwise recurses and clicks every descendant
     * that has one.
     */
    private static void click(View view) {
        if (view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            click(group.getChildAt(i));
        }
    }

    private LoginActivityRequestChangeNumber numberPage(String typed) {
        LoginActivityRequestChangeNumber page = Robolectric.buildActivity(LoginActivityRequestChangeNumber.class,
                LoginActivityRequestChangeNumber.newIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        ((EditText) page.findViewById(R.id.editTextPhone)).setText(typed);
        // Tapping the button sends the typed number; callers then wait for whatever page it
        // starts.
        click(page.findViewById(R.id.buttonContainerView));
        return page;
    }

    /** Finds the row with the given text on a screen. */
    private static View row(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void mainScreenOpensChangeOfNumber() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main.getWindow().getDecorView(), main.getString(R.string.ChangePhoneNumber)).performClick();
        // Tapping the change-number row on the main screen starts the number page.
        assertEquals(LoginActivityRequestChangeNumber.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newNumberIsVerifiedByItsCode() throws Exception {
        // Typed in local form; the server-side checks below use "989149998877", so the leading 0
        // becomes 98.
        LoginActivityRequestChangeNumber page = numberPage("09149998877");
        // Waits until the number page, after the server answers, starts the code page, and returns
        // that intent.
        Intent codePage = TestBackend.awaitStarted(page);
        assertEquals(LoginActivitySecondPageRequestChangeNumber.class.getName(), codePage.getComponent().getClassName());

        // Built from the exact intent the first page started, so it carries what that page put in
        // it.
        LoginActivitySecondPageRequestChangeNumber second = Robolectric.buildActivity(LoginActivitySecondPageRequestChangeNumber.class, codePage).setup().get();
        ((EditText) second.findViewById(R.id.editTextCode)).setText(TestBackend.get().lastCode("989149998877"));
        // Only the code is typed, with no tap, so entering the code alone submits it.
        Intent next = TestBackend.awaitStarted(second);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("989149998877", AppPreferences.getInstance(0).getString(AppPreferences.Key.phone));
    }

    @Test
    public void resentCodeChangesTheNumber() throws Exception {
        LoginActivitySecondPageRequestChangeNumber second = Robolectric.buildActivity(LoginActivitySecondPageRequestChangeNumber.class,
                TestBackend.awaitStarted(numberPage("09951110001"))).setup().get();
        // The hash of the first request; after resend it must change.
        String firstHash = AppPreferences.getInstance(0).getString(AppPreferences.Key.lastHashCode);
        // Advances the main looper 61 seconds before resend is tapped; the test relies on resend
        // being enabled by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        second.findViewById(R.id.textViewResend).performClick();
        // Waits for the resent request's new hash, so the code typed next is the one just sent.
        TestBackend.await(() -> !firstHash.equals(AppPreferences.getInstance(0).getString(AppPreferences.Key.lastHashCode)));
        ((EditText) second.findViewById(R.id.editTextCode)).setText(TestBackend.get().lastCode("989951110001"));
        assertEquals(MainActivity.class.getName(), TestBackend.awaitStarted(second).getComponent().getClassName());
        assertEquals("989951110001", AppPreferences.getInstance(0).getString(AppPreferences.Key.phone));
    }

    @Test
    public void numberOfAnotherUserIsRefused() throws Exception {
        // Registers that number to another user first, so the change must be refused.
        TestBackend.signIn("989145556677");
        LoginActivityRequestChangeNumber page = numberPage("09145556677");
        // Waits for the refusal toast; afterwards no code page may have been started.
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
