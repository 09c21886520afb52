/*
 * Drives two settings screens on a signed-in main activity. Each test presents a screen, finds its
 * list and taps a row. It then reads the stored preference JSON back through Gson to see the
 * choice saved. The auto-download screen also needs its save action and must close.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.ralbefen.messenger.manager.MessengerPreferences;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ChildLockSettingObject;
import ir.velsavan.iptv.model.MessengerChildLockObject;
import ir.velsavan.iptv.model.messenger.DataSettingObject;
import testsupport.TestBackend;

/**
 * Both tests share `open`, which signs in, presents the screen and returns its list once rows
 * exist.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private static RecyclerView2 open(String phone, ActionBarHost screen) throws Exception {
        // `fragmentStack` is static, so screens left by an earlier test would otherwise still be
        // on it and upset the close check.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.presentFragment(screen);
        RecyclerView2 list = find(screen.getFragmentView());
        // More than two children means rows up to position 2 are attached, which the taps below
        // rely on.
        TestBackend.await(() -> list.getChildCount() > 2);
        return list;
    }

    /**
     * Depth-first search from the view; returns the first `RecyclerView2` met, or null if the tree
     * has none.
     */
    private static RecyclerView2 find(android.view.View view) {
        if (view instanceof RecyclerView2) {
            return (RecyclerView2) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView2 found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Choosing "nobody" for groups is stored in the child-lock settings at once. */
    @Test
    public void childLockLevelIsStored() throws Exception {
        RecyclerView2 list = open("989150030039", new ChildLockAccessFragment(1));
        // Position 2 is the "nobody" row; the setting is read immediately after the click with no
        // wait, so it must be stored synchronously.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ChildLockSettingObject stored = new Gson().fromJson(
                AppPreferences.getInstance(0).getString(AppPreferences.Key.childLockSetting), ChildLockSettingObject.class);
        assertEquals(MessengerChildLockObject.AccessLevelEnum.Nobody, stored.messengerSettingObject.groupSetting.accessLevel);
    }

    /** Toggling photos over mobile data for contacts is sent, stored, and the screen closes. */
    @Test
    public void autoDownloadRuleIsSaved() throws Exception {
        DataAutoDownloadSettings screen = new DataAutoDownloadSettings(2);
        RecyclerView2 list = open("989150030044", screen);
        // Position 1 is the contacts switch; its state before the click is kept to compare with
        // what is saved.
        TextSwitchCell contacts = (TextSwitchCell) list.findViewHolderForAdapterPosition(1).itemView;
        boolean before = contacts.isChecked();
        contacts.performClick();
        // Menu item 1 is the save action. Saving sends the rule and closes the screen, so the
        // empty fragment stack marks completion.
        screen.getActionBar().createMenu().getItem(1).performClick();
        TestBackend.await(MainActivity.fragmentStack::isEmpty);
        DataSettingObject stored = new Gson().fromJson(
                screen.getSettingsStore().getStringPref(MessengerPreferences.Key.dataSettingObject), DataSettingObject.class);
        // The saved flag must be the opposite of the switch's state before the tap.
        assertEquals(!before, stored.cellular_photo_auto_download.contacts);
    }
}
