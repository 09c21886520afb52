/*
 * Stores a shown flag per intro id in the private preferences file material_intro_preferences. Ids
 * never marked read as false, clearAll resets all of them, and writes use apply, so the disk save
 * happens in the background.
 */
package intro;

import android.content.Context;
import android.content.SharedPreferences;

public class IntroPreferences {

    private SharedPreferences prefs;

    public IntroPreferences(Context context) {
        this.prefs = context.getSharedPreferences(
                "material_intro_preferences", Context.MODE_PRIVATE);
    }

    public boolean isShown(String id) {
        return prefs.getBoolean(id, false);
    }
    public void clearAll() {
        prefs.edit().clear().apply();
    }

    public void markShown(String id) {
        prefs.edit().putBoolean(id, true).apply();
    }

}
