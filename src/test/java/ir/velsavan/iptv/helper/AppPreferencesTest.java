/*
 * Checks that `AppPreferences` keeps a separate store per account index. Values and the signed-in
 * user written for one index must not appear in another.
 */
package ir.velsavan.iptv.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.velsavan.iptv.model.messenger.UserObject2;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void eachAccountKeepsItsOwnValues() {
        AppPreferences.getInstance(0).putString(AppPreferences.Key.auth1, "token0");
        AppPreferences.getInstance(1).putString(AppPreferences.Key.auth1, "token1");
        // Values written through `getInstance` come back through `forAccount`, so both reach the
        // same store of an index.
        assertEquals("token0", AppPreferences.forAccount(0).getString(AppPreferences.Key.auth1));
        assertEquals("token1", AppPreferences.forAccount(1).getString(AppPreferences.Key.auth1));
        // An index never written returns an empty string, not null.
        assertEquals("", AppPreferences.getInstance(2).getString(AppPreferences.Key.auth1));
    }

    @Test
    public void signedInUserIsKeptPerAccount() {
        UserObject2 user = new UserObject2();
        user.user_guid = "u7";
        AppPreferences.getInstance(1).putUser(user);
        assertEquals("u7", AppPreferences.getInstance(1).getCurrentUser().user_guid);
        // Account 0 got no user, yet `getCurrentUser` gives an object whose guid is empty rather
        // than null.
        assertEquals("", AppPreferences.getInstance(0).getCurrentUser().user_guid);
    }
}
