/*
 * Exercises the privacy settings hub and the screens it opens: the phone-number visibility
 * control, the self-destruct period dialog and the active sessions list. Each test signs in a
 * fresh number, presents PrivacySettingsActivity in a newly built MainActivity and waits for its
 * privacySetting to load. It then taps rows found by their exact text and confirms the result by
 * reading the test backend. The static fragment stack is cleared first, so top() always returns
 * the screen most recently pushed during the test.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BPrivacySettingsTest {

    /**
     * Depth-first search for the first view of the given type, the root included; returns null
     * when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that shows this text, or null. */
    private static View row(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (row.getParent() != null && !(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row.getParent() != null ? row : null;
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

    /**
     * Clears the stack, signs in, presents the hub and waits until privacySetting is non-null, so
     * callers start with the server's settings loaded.
     */
    private static PrivacySettingsActivity openHub(String phone) throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivacySettingsActivity hub = new PrivacySettingsActivity();
        main.presentFragment(hub);
        TestBackend.await(() -> hub.privacySetting != null);
        return hub;
    }

    private static JsonObject privacyAtServer() throws Exception {
        String auth = AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
        return TestBackend.call("getPrivacySetting", new JsonObject(), auth).getAsJsonObject("privacy_setting");
    }

    /**
     * The last element of the static stack; it throws when the stack is empty.
     */
    private static Object top() {
        return MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1);
    }

    /** The phone-number row opens its control; choosing nobody is stored. */
    @Test
    public void phoneNumberRowOpensControlAndNobodyIsSaved() throws Exception {
        PrivacySettingsActivity hub = openHub("989151300001");
        // Rows are found by their exact displayed text, so a changed label string breaks these
        // lookups.
        row(hub.getFragmentView(), "نمایش شماره موبایل من").performClick();
        TestBackend.await(() -> top() instanceof PrivacyControlFragment);
        PrivacyControlFragment control = (PrivacyControlFragment) top();
        TestBackend.await(() -> row(control.getFragmentView(), "هیچ کس") != null);
        // The question header confirms that the control screen opened for the phone number and not
        // for another setting.
        assertNotNull(row(control.getFragmentView(), "چه کسی می تواند شماره موبایل من را ببیند؟"));
        row(control.getFragmentView(), "هیچ کس").performClick();
        // Item 1 of the action bar menu saves; the hub becoming top again marks the save as done
        // before the server is read.
        control.getActionBar().createMenu().getItem(1).performClick();
        TestBackend.await(() -> top() == hub);
        assertEquals("Nobody", privacyAtServer().get("show_my_phone_number").getAsString());
    }

    /** Picking 12 months in the self-destruct dialog is stored at the server. */
    @Test
    public void selfDestructPeriodIsSaved() throws Exception {
        PrivacySettingsActivity hub = openHub("989151400001");
        RecyclerView list = find(hub.getFragmentView(), RecyclerView.class);
        // Scrolls to the last item so the self-destruct row gets bound before it is looked for.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestBackend.await(() -> row(hub.getFragmentView(), "اگر برای این مدت نبودید") != null);
        row(hub.getFragmentView(), "اگر برای این مدت نبودید").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView months = find(dialog.getWindow().getDecorView(), ListView.class);
        // Position 2 is expected to be the 12-month choice, as the checks below confirm; the wait
        // on the hub's own field shows the reply came back before the server is read.
        months.performItemClick(months.getChildAt(2), 2, 2);
        TestBackend.await(() -> hub.privacySetting.delete_account_not_active_months == 12);
        assertEquals(12, privacyAtServer().get("delete_account_not_active_months").getAsInt());
    }

    /** Sessions: the other device's session is listed and ended; its token stops working. */
    @Test
    public void otherSessionIsEnded() throws Exception {
        // Signs in the same number separately first, which creates a second session; its token is
        // kept to test after that session ends.
        String otherDevice = TestBackend.signIn("989151300002");
        PrivacySettingsActivity hub = openHub("989151300002");
        // A tall 3000-pixel layout lets the sessions row get bound without scrolling.
        hub.getFragmentView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        hub.getFragmentView().layout(0, 0, 480, 3000);
        row(hub.getFragmentView(), "دستگاه های فعال").performClick();
        // Waits for the sessions screen and for another device's row, which valueRow finds by how
        // its value text begins.
        TestBackend.await(() -> top() instanceof ActiveSessionsFragment && valueRow(((ActiveSessionsFragment) top()).getFragmentView()) != null);
        ActiveSessionsFragment sessions = (ActiveSessionsFragment) top();
        assertNotNull(row(sessions.getFragmentView(), "این دستگاه"));
        valueRow(sessions.getFragmentView()).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Waits for that row to disappear after the dialog's positive button confirms ending the
        // session.
        TestBackend.await(() -> valueRow(sessions.getFragmentView()) == null);
        // A null reply to the old token is taken to mean the session was ended at the server.
        assertNull(TestBackend.call("getMySessions", new JsonObject(), otherDevice));
    }

    /** The session row of another device (its value starts with the device's address), or null. */
    private static View valueRow(View view) {
        // Matches on a prefix, not the whole text, and returns the TextView's parent, the cell to
        // click; the current device's row is found by its label instead.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("127.0.0.1")) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = valueRow(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
