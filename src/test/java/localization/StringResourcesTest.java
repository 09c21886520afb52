/*
 * Checks string lookup: a key wins over a resource id, a missing key falls back to the id's text,
 * and format arguments are filled into the resource.
 */
package localization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;

@RunWith(RobolectricTestRunner.class)
public class StringResourcesTest {

    @Test
    public void looksUpByKeyFirstAndFallsBackToTheId() {
        assertEquals("تأیید", StringResources.getString("OK", R.string.openWith));
        assertEquals("باز کردن با", StringResources.getString("NoSuchKey", R.string.openWith));
        // The address is put into the resource's single format slot.
        assertEquals("کد بازیابی به ایمیل a@b فرستاده شد.", StringResources.getStringWithArgs(R.string.RestoreEmailSent, "a@b"));
    }
}
