/*
 * Tests of the group member-rights screen. open reaches the screen through GroupAdminTest's
 * helpers and waits for the ViewAdmins switch to show checked. The tests then flip switch rows or
 * tap the slow-mode slider and press action-bar item 1. After the management screen returns, they
 * read the saved default access or slow mode straight from TestBackend. Rows are found by their
 * label text through MsgViews.row.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.model.ChatObject;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class GroupMemberAccessFragmentJobsTest {

    /** Opens the owner's group's member-rights screen from its management screen. */
    private static GroupMemberAccessFragment open(String phone, JsonObject owner, String group) throws Exception {
        // Signs in as phone, so phone must be the group owner's for the rights row to be offered.
        GroupAdminTest.openManagement(phone, group, ChatObject.ChatType.Group);
        GroupAdminTest.tapRow(GroupAdminTest.text(R.string.groupMemberAccess));
        GroupMemberAccessFragment screen = (GroupMemberAccessFragment) MsgViews.top();
        // The rights load asynchronously. A checked ViewAdmins switch shows the loaded values are
        // on screen before any test flips a switch.
        TestBackend.await(() -> switchRow(screen, R.string.ViewAdmins) != null && switchRow(screen, R.string.ViewAdmins).isChecked());
        return screen;
    }

    private static TextSwitchCell switchRow(GroupMemberAccessFragment screen, int title) {
        View row = MsgViews.row(screen, GroupAdminTest.text(title));
        // A row that is missing or is not a TextSwitchCell gives null, which keeps the wait in
        // open polling.
        return row instanceof TextSwitchCell ? (TextSwitchCell) row : null;
    }

    private static Set<String> serverAccess(JsonObject owner, String group) throws Exception {
        Set<String> names = new HashSet<>();
        // Gathers the access_list of getGroupDefaultAccess into a set, so the order the backend
        // uses does not matter.
        for (JsonElement name : GroupAdminTest.ask("getGroupDefaultAccess", GroupAdminTest.auth(owner), "group_guid", group).getAsJsonArray("access_list")) {
            names.add(name.getAsString());
        }
        return names;
    }

    private static View named(View view, String simpleName) {
        // Matches the exact simple class name, depth-first, and returns the first match.
        if (view.getClass().getSimpleName().equals(simpleName)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = named(((ViewGroup) view).getChildAt(i), simpleName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View view, float x) {
        // Both events share one timestamp and point: x as given, vertically the middle of the
        // view. Each event is recycled after it is dispatched.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    // Switching off "view admins" and pressing done stores the members' rights at the server and closes the screen.
    @Test
    public void switchedOffRightIsSaved() throws Exception {
        JsonObject owner = GroupAdminTest.signUp("989310001011", "Owner");
        String group = GroupAdminTest.create("addGroup", GroupAdminTest.auth(owner), "Gardeners");
        GroupMemberAccessFragment screen = open("989310001011", owner, group);

        switchRow(screen, R.string.ViewAdmins).performClick();
        assertFalse(switchRow(screen, R.string.ViewAdmins).isChecked());
        screen.getActionBar().createMenu().getItem(1).performClick();

        TestBackend.await(() -> MsgViews.top() instanceof ChatMemberManageFragment);
        // Only ViewMembers and SendMessages may be stored once ViewAdmins is off.
        assertEquals(new HashSet<>(java.util.Arrays.asList("ViewMembers", "SendMessages")), serverAccess(owner, group));
    }

    /** Adding members needs seeing them: turning "view members" off also turns "add member" off. */
    @Test
    public void viewMembersOffTakesAddMember() throws Exception {
        JsonObject owner = GroupAdminTest.signUp("989310001012", "Owner");
        String group = GroupAdminTest.create("addGroup", GroupAdminTest.auth(owner), "Bakers");
        GroupMemberAccessFragment screen = open("989310001012", owner, group);

        // AddMember is switched on first, so the dependent rule below has something to turn off.
        switchRow(screen, R.string.AddMember).performClick();
        assertTrue(switchRow(screen, R.string.ViewMembers).isChecked());
        // Switching ViewMembers off must clear AddMember too, so neither name reaches the server.
        switchRow(screen, R.string.ViewMembers).performClick();
        assertFalse(switchRow(screen, R.string.AddMember).isChecked());
        screen.getActionBar().createMenu().getItem(1).performClick();

        TestBackend.await(() -> MsgViews.top() instanceof ChatMemberManageFragment);
        assertEquals(new HashSet<>(java.util.Arrays.asList("ViewAdmins", "SendMessages")), serverAccess(owner, group));
    }

    // The owner taps the slow-mode slider's last stop (one hour); done sends it with the rights.
    @Test
    public void slowModeHourIsSaved() throws Exception {
        JsonObject owner = GroupAdminTest.signUp("989310001021", "Owner");
        String group = GroupAdminTest.create("addGroup", GroupAdminTest.auth(owner), "Debaters");
        GroupMemberAccessFragment screen = open("989310001021", owner, group);

        View slider = named(screen.getFragmentView(), "SlowmodeSlider");
        // Tapping 25dp in from the right edge hits the slider's last stop, which the check below
        // expects to be 3600 seconds.
        tap(slider, slider.getWidth() - AndroidUtilities.dp(25));
        screen.getActionBar().createMenu().getItem(1).performClick();

        TestBackend.await(() -> MsgViews.top() instanceof ChatMemberManageFragment);
        assertEquals(3600, GroupAdminTest.ask("getGroupInfo", GroupAdminTest.auth(owner), "group_guid", group)
                .getAsJsonObject("group").get("slow_mode").getAsInt());
    }
}
