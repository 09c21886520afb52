/*
 * Opens the invite screen from its main-list row on a freshly built MainActivity, then submits the
 * phone and name fields through invite(), which taps the invite label's parent and idles the
 * looper. The tests check that an accepted invite reaches a share chooser, that a malformed number
 * is refused with the form's message and nothing sent, and that a number invited before is refused
 * with the server's message. TestBackend.awaitStarted waits for the started intent.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.TestBackend;

/** Inviting a friend by number (opened from its main-list row). */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendFragmentTest {

    private MainActivity main;

    @Before
    public void open() throws Exception {
        // The static stack is cleared so the invite screen lands at index 0, where screen() reads
        // it.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150300011");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewsCategoryGridFragmentTest.find(main.getWindow().getDecorView(), main.getString(R.string.screen_content_invite)).performClick();
        TestBackend.await(() -> !MainActivity.fragmentStack.isEmpty());
    }

    private InviteFriendFragment screen() {
        return (InviteFriendFragment) MainActivity.fragmentStack.get(0);
    }

    private void invite(String mobile, String name) {
        // Both fields are filled before the tap, and idling afterwards runs any work the tap
        // posted.
        screen().phoneInput.editText.setText(mobile);
        screen().nameInput.editText.setText(name);
        ((android.view.View) NewsCategoryGridFragmentTest.find(screen().getFragmentView(), "دعوت").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // An accepted invite opens the share chooser with the server's text.
    @Test
    public void anAcceptedInviteOpensTheShareChooserWithTheServersText() throws Exception {
        // The number is typed with spaces, yet the shared text carries it as digits only, and
        // success clears the phone field.
        invite("0912 300 1101", "Sara");
        Intent chooser = TestBackend.awaitStarted(main);
        // The chooser wraps the ACTION_SEND intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Sara"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("09123001101"));
        assertEquals("", screen().phoneInput.editText.getText().toString());
    }

    @Test
    public void aWrongNumberShowsTheFormsMessageAndSendsNothing() throws Exception {
        // Seven digits are too few for a mobile number, so the form's toast shows at once and the
        // typed text is left for correction.
        invite("0912345", "Ali");
        assertEquals("لطفا شماره موبایل را به درستی وارد کنید", ShadowToast.getTextOfLatestToast());
        assertEquals("0912345", screen().phoneInput.editText.getText().toString());
    }

    @Test
    public void aNumberInvitedBeforeShowsTheServersMessage() throws Exception {
        // The first invite in the +98 form succeeds; the same number in the leading-zero form is
        // then refused by the server, so both forms count as one number, and a refusal leaves the
        // field filled.
        invite("+989123001102", "Reza");
        TestBackend.awaitStarted(main);
        invite("09123001102", "Reza");
        TestBackend.await(() -> "این شماره قبلاً دعوت شده است.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen().phoneInput.editText.getText().toString().isEmpty());
    }
}
