/*
 * Covers login for accounts that have a two-step password. The phone page sends such a number to
 * LoginActivityTwoStep, and a right password there leads to the code page. A short password is
 * refused on the page itself, and a wrong one is refused by the server. The forgotten-password
 * path goes through a dialog to LoginActivityForgetPasskey, where the code mailed to the recovery
 * address takes the user on to the code page. Each test first gives its phone a password on the
 * backend, then walks the pages by building each activity from the intent the one before it
 * started.
 */
package ir.velsavan.iptv.loginIntro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.melvavio.main.R;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TwoStepLoginTest {

    /** A user of the stand-in with a two-step password and a recovery address. */
    private static void userWithPassword(String phone) throws Exception {
        JsonObject setup = new JsonObject();
        setup.addProperty("password", "secret1");
        setup.addProperty("hint", "pet");
        setup.addProperty("recovery_email", phone + "@mail.example");
        TestBackend.call("setupTwoStepVerification", setup, TestBackend.signIn(phone));
    }

    /**
     * Clicks every view holding a listener, searching depth-first and not looking inside a view
     * that has one; a view without a listener must be a ViewGroup.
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

    /** The phone page for a number with a password opens the password page. */
    private LoginActivityTwoStep openPasswordPage(String typed) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextPhone)).setText(typed);
        click(login.findViewById(R.id.buttonContainerView));
        Intent next = TestBackend.awaitStarted(login);
        assertEquals(LoginActivityTwoStep.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivityTwoStep.class, next).setup().get();
    }

    @Test
    public void passwordLeadsToCodePage() throws Exception {
        userWithPassword("989131112233");
        LoginActivityTwoStep page = openPasswordPage("09131112233");
        // The password field shows the hint given at setup.
        assertEquals("pet", ((EditText) page.findViewById(R.id.editTextCode)).getHint().toString());
        ((EditText) page.findViewById(R.id.editTextCode)).setText("secret1");
        click(page.findViewById(R.id.buttonContainerView));
        Intent next = TestBackend.awaitStarted(page);
        assertEquals(LoginActivitySecondPage.class.getName(), next.getComponent().getClassName());
        // Getting past the password makes the backend issue a code for the phone, as in the plain
        // flow.
        assertNotNull(TestBackend.get().lastCode("989131112233"));
    }

    @Test
    public void leavingWhileThePasswordIsChecked_opensNoCodePageLater() throws Exception {
        userWithPassword("989960000003");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextPhone)).setText("09960000003");
        click(login.findViewById(R.id.buttonContainerView));
        // The password page is kept as a controller so it can be destroyed while its request is
        // pending.
        ActivityController<LoginActivityTwoStep> page = Robolectric.buildActivity(LoginActivityTwoStep.class, TestBackend.awaitStarted(login)).setup();
        ((EditText) page.get().findViewById(R.id.editTextCode)).setText("secret1");
        // The stand-in answers only once the page is gone.
        synchronized (TestBackend.get()) {
            // The click and the destroy happen while this thread holds the backend's monitor, so
            // the page is gone before any answer to the check can be produced.
            click(page.get().findViewById(R.id.buttonContainerView));
            page.pause().stop().destroy();
        }
        // About one second in all, 40 rounds of 25 ms: long enough for the late answer to arrive
        // and for anything it posts to the main looper to run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNull(shadowOf(page.get()).getNextStartedActivity());
    }

    @Test
    public void shortPasswordIsRefusedOnThePage() throws Exception {
        userWithPassword("989132223344");
        LoginActivityTwoStep page = openPasswordPage("09132223344");
        ((EditText) page.findViewById(R.id.editTextCode)).setText("abcd");
        click(page.findViewById(R.id.buttonContainerView));
        assertEquals("لطفا گذرواژه را به درستی وارد کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefusedByTheServer() throws Exception {
        userWithPassword("989134445566");
        LoginActivityTwoStep page = openPasswordPage("09134445566");
        ((EditText) page.findViewById(R.id.editTextCode)).setText("secret2");
        click(page.findViewById(R.id.buttonContainerView));
        TestBackend.await(() -> "گذرواژه صحیح نیست".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsDisabledByTheMailedCode() throws Exception {
        userWithPassword("989133334455");
        LoginActivityTwoStep page = openPasswordPage("09133334455");
        // The dialog and the visibility of its positive button may change only after the click
        // returns, so the wait below covers all three conditions.
        page.findViewById(R.id.textViewForget).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent recovery = TestBackend.awaitStarted(page);
        assertEquals(LoginActivityForgetPasskey.class.getName(), recovery.getComponent().getClassName());

        LoginActivityForgetPasskey forget = Robolectric.buildActivity(LoginActivityForgetPasskey.class, recovery).setup().get();
        ((EditText) forget.findViewById(R.id.editTextCode)).setText(TestBackend.get().lastCode("989133334455@mail.example"));
        click(forget.findViewById(R.id.buttonContainerView));
        Intent next = TestBackend.awaitStarted(forget);
        assertEquals(LoginActivitySecondPage.class.getName(), next.getComponent().getClassName());

        // A sendCode for the phone with no auth must now answer "OK", which the test takes as the
        // password no longer standing in the way.
        JsonObject send = new JsonObject();
        send.addProperty("phone_number", "989133334455");
        assertEquals("OK", TestBackend.call("sendCode", send, null).get("status").getAsString());
    }
}
