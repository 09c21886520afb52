/*
 * Drives the child-lock access screen under Robolectric, with a real group made for a newly
 * signed-up owner. The group's chat is first resolved into the local cache. Then the screen's
 * never-allow row opens the contact picker, and the test checks that the picked group comes back
 * both as a stored exception and as a row on the screen.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.jallavan.rghapp.ContactSelectFragment;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ChatObject;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ChildLockAccessFragmentJobsTest {

    // With groups open to everybody, the never-allow row picks one of the user's groups; it is stored as an exception and named in the row.
    @Test
    public void pickedGroupBecomesNeverAllowException() throws Exception {
        JsonObject owner = GroupAdminTest.signUp("989310000401", "Owner");
        String group = GroupAdminTest.create("addGroup", GroupAdminTest.auth(owner), "Skaters");
        MainActivity main = MsgViews.open("989310000401", null);
        java.util.concurrent.atomic.AtomicBoolean stored = new java.util.concurrent.atomic.AtomicBoolean();
        // Resolves the group's chat so it is cached before the screen opens, so the picker has the
        // group to list; a non-null cachedChat is the only signal awaited.
        MessengerManager2.getInstance(0).resolveChat(group, ChatObject.ChatType.Group, null, null, null, null, null, null)
                .subscribe(info -> stored.set(info.cachedChat != null));
        TestBackend.await(stored::get);

        ChildLockAccessFragment screen = new ChildLockAccessFragment(1);
        main.presentFragment(screen);
        RecyclerView2 list = MelvViews.first(screen.getFragmentView(), RecyclerView2.class);
        // More than two child views means the list has laid out beyond its first rows, so position
        // 1 has a view holder; without this wait, findViewHolderForAdapterPosition could return
        // null.
        TestBackend.await(() -> list.getChildCount() > 2);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        MsgViews.tapRow(main.getString(R.string.NeverAllow));
        assertTrue(MsgViews.top() instanceof ContactSelectFragment);
        // Picking the group should return to this screen on its own; the await below, not an
        // assertion, checks that return and the new row.
        MsgViews.tapRow("Skaters");

        TestBackend.await(() -> MsgViews.top() == screen && MsgViews.row(screen, "Skaters") != null);
        // Reads the preferences of account 0, the same index used for MessengerManager2 above, so
        // the screen and the check share one account's stored child-lock settings.
        assertTrue(AppPreferences.getInstance(0).getChildLockSettings().messengerSettingObject.groupSetting.exceptionsMines.contains(group));
    }
}
