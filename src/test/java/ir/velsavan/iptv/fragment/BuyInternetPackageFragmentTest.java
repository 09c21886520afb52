/*
 * Drives the internet-package purchase screen through MainActivity's static fragment stack under
 * Robolectric. Each test starts from an empty stack, a signed-in session with TestBackend and a
 * freshly built activity, then taps the main-list row so the screen sits at index 0. The tests
 * fill the mobile field, open the period and package pickers whose rows appear in dialogs, and
 * check how the screen handles an unpaid purchase, a number of no known operator and a missing
 * period. Text lookups use NewsCategoryGridFragmentTest.find, and TestBackend.await polls until
 * its condition holds.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.TestBackend;

/** Buying an internet package (opened from its main-list row): the payment stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuyInternetPackageFragmentTest {

    private MainActivity main;

    @Before
    public void open() throws Exception {
        // The stack is static and outlives each activity, so entries left by an earlier test would
        // push the buy screen away from index 0.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150300031");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device id is written before the row is tapped, so the screen opened next already
        // finds it.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "device-0031");
        NewsCategoryGridFragmentTest.find(main.getWindow().getDecorView(), main.getString(R.string.screen_content_buy_package)).performClick();
        // The row tap opens the screen asynchronously; screen() is only safe to call once the
        // stack has an entry.
        TestBackend.await(() -> !MainActivity.fragmentStack.isEmpty());
    }

    private BuyInternetPackageFragment screen() {
        // Index 0 is the buy screen because open() cleared the stack first; the confirmation
        // screen pushed later lands at index 1.
        return (BuyInternetPackageFragment) MainActivity.fragmentStack.get(0);
    }

    /** Waits for the picker's row with this text and taps it. */
    private void pick(String text) throws Exception {
        // The picker dialog and its rows can appear after the tap returns, so this waits until the
        // latest dialog is showing and contains the wanted row, rather than taking whichever
        // dialog was shown last.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && NewsCategoryGridFragmentTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NewsCategoryGridFragmentTest.find(dialog.getWindow().getDecorView(), text).performClick();
        // Idling the main looper runs the work the row tap posted, so the field holds the choice
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Periods and packages are picked and the purchase is refused unpaid.
    @Test
    public void aPackageIsChosenButThePurchaseIsRefusedUnpaid() throws Exception {
        // The flow starts only once the token780 preference is non-empty; the empty default means
        // the value has not arrived yet.
        TestBackend.await(() -> !screen().getAppPreferences().getString(AppPreferences.Key.token780, "").isEmpty());
        screen().mobileHolder.inputView.setText("09121234567");
        screen().periodHolder.inputView.performClick();
        pick("روزانه");
        screen().packageHolder.inputView.performClick();
        pick("۱ گیگابایت یک‌روزه");
        ((View) NewsCategoryGridFragmentTest.find(screen().getFragmentView(), "خرید").getParent()).performClick();
        // Tapping the buy label's parent pushes the confirmation screen, so the stack grows from
        // one entry to two.
        TestBackend.await(() -> MainActivity.fragmentStack.size() == 2);
        View confirm = MainActivity.fragmentStack.get(1).getFragmentView();
        ((View) NewsCategoryGridFragmentTest.find(confirm, "پرداخت").getParent()).performClick();
        // The unpaid answer shows as text inside the confirmation view, and the done message must
        // be absent from it.
        TestBackend.await(() -> NewsCategoryGridFragmentTest.find(confirm, "پرداخت انجام نشد؛ بسته خریداری نشد.") != null);
        assertNull(NewsCategoryGridFragmentTest.find(confirm, main.getString(R.string.content_buy_done)));
    }

    @Test
    public void aNumberOfNoKnownOperatorGetsNoPeriodsAndTheFieldStaysUsable() throws Exception {
        screen().mobileHolder.inputView.setText("09991234567");
        screen().periodHolder.inputView.performClick();
        // This prefix matches no operator, so asking for periods ends in the invalid-number toast;
        // isBusy being false afterwards shows the field was released for another try.
        TestBackend.await(() -> "شماره موبایل وارد شده صحیح نیست.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen().isBusy);
    }

    @Test
    public void buyingWithoutAPeriodAsksForOne() throws Exception {
        screen().mobileHolder.inputView.setText("09121234567");
        ((View) NewsCategoryGridFragmentTest.find(screen().getFragmentView(), "خرید").getParent()).performClick();
        // With no period chosen the buy tap shows the period prompt at once and pushes nothing, so
        // the stack keeps its single entry.
        assertEquals("لطفا دوره را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainActivity.fragmentStack.size());
    }
}
