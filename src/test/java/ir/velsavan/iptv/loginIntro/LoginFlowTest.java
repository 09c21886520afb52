/*
 * Drives phone login end to end: LoginActivity takes a typed number and asks the backend for a
 * code, LoginActivitySecondPage takes the code and opens MainActivity, and MainActivity sends a
 * user back to code entry when a recent request is remembered. The pages hand data on through
 * intent extras named "arg", "arg2" and "arg3". Each step also leaves state in AppPreferences for
 * account 0, which the tests read back. The backend from TestBackend is shared by every test, so
 * each test uses its own phone number.
 */
package ir.velsavan.iptv.loginIntro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import stubs.backend.StandInBackend;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Used to read the code the backend issued for a phone, keyed by the number in its 98 form.
     */
    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = TestBackend.get();
    }

    /** Types a number on the phone page and presses its button; returns the code page's intent. */
    private Intent requestCode(String typed) throws InterruptedException {
        // A new phone page per call, so no state from an earlier request carries over.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextPhone)).setText(typed);
        // The button is found inside a container view, so the click goes through the recursive
        // search below.
        clickButtonIn(login.findViewById(R.id.buttonContainerView));
        // The request runs off the main thread; the returned intent is the page the phone page
        // started once the answer arrived.
        return TestBackend.awaitStarted(login);
    }

    /**
     * Depth-first search that clicks every view holding a click listener and does not look inside
     * it. A view without a listener must be a ViewGroup, since it is cast to one and its children
     * are searched in order.
     */
    private static void clickButtonIn(View view) {
        if (view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            clickButtonIn(group.getChildAt(i));
        }
    }

    @Test
    public void phoneNumberRequestsCodeAndOpensCodePage() throws Exception {
        // The typed number 09121112233 loses its leading 0 and gains 98, so the code page gets
        // 989121112233 in "arg", and the same form is the backend's key and the saved phone.
        Intent next = requestCode("09121112233");
        assertEquals(LoginActivitySecondPage.class.getName(), next.getComponent().getClassName());
        assertEquals("989121112233", next.getStringExtra("arg"));
        assertNotNull(backend.lastCode("989121112233"));
        // getLongExtra falls back to 0, so a missing "arg3" fails the check against 5.
        assertEquals(5, next.getLongExtra("arg3", 0));
        assertEquals("989121112233", AppPreferences.getInstance(0).getString(AppPreferences.Key.lastHashCodeSentPhone));
    }

    @Test
    public void codeRequestSurvivesLeavingAndReturning() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.editTextPhone)).setText("09951110021");
        clickButtonIn(controller.get().findViewById(R.id.buttonContainerView));
        // The activity is taken fully off screen and back while the request is in flight; the code
        // page must still be started after it returns.
        controller.pause().stop().restart().start().resume();
        Intent next = TestBackend.awaitStarted(controller.get());
        assertEquals(LoginActivitySecondPage.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void invalidPhoneIsRejectedWithoutARequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextPhone)).setText("12345");
        clickButtonIn(login.findViewById(R.id.buttonContainerView));
        // Runs any work posted to the main looper, so a page start or toast queued by the click
        // happens before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeSignsInAndOpensMainScreen() throws Exception {
        Intent codePage = requestCode("09124445566");
        LoginActivitySecondPage second = Robolectric.buildActivity(LoginActivitySecondPage.class, codePage).setup().get();
        ((EditText) second.findViewById(R.id.editTextCode)).setText(backend.lastCode("989124445566"));
        Intent next = TestBackend.awaitStarted(second);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful sign-in must leave a non-empty auth1 and the current user's phone in the 98
        // form.
        assertTrue(AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1).length() > 0);
        assertEquals("989124445566", AppPreferences.getInstance(0).getCurrentUser().phone);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A signed-in main screen must not send the user on to another page.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wrongCodeKeepsTheCodePage() throws Exception {
        Intent codePage = requestCode("09127778899");
        LoginActivitySecondPage second = Robolectric.buildActivity(LoginActivitySecondPage.class, codePage).setup().get();
        String code = backend.lastCode("989127778899");
        // Changes only the first digit, so the result always differs from the real code: 12345
        // becomes 22345, and 40213 becomes 10213.
        String wrong = code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1);
        // Clears earlier toasts, so the wait below is met only by a toast raised for the wrong
        // code.
        ShadowToast.reset();
        ((EditText) second.findViewById(R.id.editTextCode)).setText(wrong);
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(second).getNextStartedActivity());
        // No sign-in happened, so auth1 still reads as the empty string.
        assertEquals("", AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1));
    }

    @Test
    public void recentCodeRequestResumesCodeEntry() {
        // Seeds the preferences as if a code had just been sent to 989120000000 with hash "hash".
        // A main screen opened with no sign-in must then go to the code page with that hash in
        // "arg2".
        AppPreferences prefs = AppPreferences.getInstance(0);
        prefs.putString(AppPreferences.Key.lastHashCodeSentPhone, "989120000000");
        prefs.putString(AppPreferences.Key.lastHashCode, "hash");
        prefs.putLong(AppPreferences.Key.lastTimeGetHashCode, System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivitySecondPage.class.getName(), next.getComponent().getClassName());
        assertEquals("hash", next.getStringExtra("arg2"));
    }
}
