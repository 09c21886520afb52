/*
 * Walks the match prediction sheet through the home page that KtHome opens. Each test finds the
 * Iran - Japan row, presses its submit button, and waits for the sheet fragment tagged
 * PredictionBottomSheet to attach with a view. The first test checks the sheet's teams, its
 * Persian date, the rule that enables Submit, the closing of the sheet and the score on the row.
 * It then reads the stored prediction back from the backend's home page. The second test ends the
 * app session before submitting, so the server refuses and the sheet must stay open with the
 * player error toast.
 */
package app.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.KtHome.find;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.NumberFormatter;
import testsupport.KtHome;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PredictionBottomSheetJobsTest {

    /** Opens the home page and the prediction sheet of the first match (Iran - Japan). */
    private static PredictionBottomSheet openSheet(MainActivity main, String phone) throws Exception {
        // Scrolls the home list until the match row is bound; the row's parent holds its submit
        // button.
        TextView match = KtHome.scrollTo("Iran - Japan");
        find((View) match.getParent(), main.getString(R.string.btn_submit_prediction_text)).performClick();
        // The fragment can be found by tag before its view is created, so the test waits for both.
        KtHome.await(() -> main.getSupportFragmentManager().findFragmentByTag("PredictionBottomSheet") != null
                && main.getSupportFragmentManager().findFragmentByTag("PredictionBottomSheet").getView() != null);
        return (PredictionBottomSheet) main.getSupportFragmentManager().findFragmentByTag("PredictionBottomSheet");
    }

    // The sheet shows both teams and the match date (this year's, in the Persian
    // calendar); Submit is enabled once both scores are in, the server stores the prediction, the
    // sheet closes and the match row shows the prediction.
    @Test
    public void predictionIsSentAndShownOnTheCard() throws Exception {
        MainActivity main = KtHome.open("989360000201", false);
        PredictionBottomSheet sheet = openSheet(main, "989360000201");
        View view = sheet.requireView();
        assertNotNull(find(view, "Iran"));
        assertNotNull(find(view, "Japan"));
        String date = ((TextView) view.findViewById(R.id.tvMatchDate)).getText().toString();
        // A Gregorian year Y is Y-621 in the Persian calendar after the spring new year and Y-622
        // before it, so either may appear.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(date, date.contains(NumberFormatter.toPersian(String.valueOf(year - 621)))
                || date.contains(NumberFormatter.toPersian(String.valueOf(year - 622))));
        View submit = view.findViewById(R.id.buttonSubmit);
        ((EditText) view.findViewById(R.id.edtResultTeam1)).setText("2");
        // One score alone keeps Submit disabled; both fields must be filled.
        assertFalse(submit.isEnabled());
        ((EditText) view.findViewById(R.id.edtResultTeam2)).setText("1");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The sheet closes only after the server accepts, so its absence means the prediction was
        // sent.
        KtHome.await(() -> main.getSupportFragmentManager().findFragmentByTag("PredictionBottomSheet") == null);
        TextView match = find(KtHome.screen(), "Iran - Japan");
        // The row shows the two scores with a dash in Persian digits, inside the same layout as
        // the match name.
        assertNotNull(find((LinearLayout) match.getParent(), NumberFormatter.toPersian("2 - 1")));
        JsonObject input = new JsonObject();
        input.addProperty("start_id", "2");
        JsonObject prediction = null;
        // Reads the home page with the token kept under auth1. The loop overwrites prediction, so
        // if several sections carry a prediction_section, the last one's first item is kept.
        for (JsonElement section : TestBackend.call("getServiceHomePage", input,
                ir.velsavan.iptv.helper.AppPreferences.getInstance(0).getString(ir.velsavan.iptv.helper.AppPreferences.Key.auth1))
                .getAsJsonArray("sections_list")) {
            if (section.getAsJsonObject().has("prediction_section")) {
                prediction = section.getAsJsonObject().getAsJsonObject("prediction_section")
                        .getAsJsonArray("prediction_items_list").get(0).getAsJsonObject();
            }
        }
        // If no section had prediction_section, prediction stays null and this line throws.
        assertEquals(2, prediction.get("user_prediction_team_1").getAsInt());
        assertEquals(1, prediction.get("user_prediction_team_2").getAsInt());
    }

    /** A prediction the server refuses (the session ended) leaves the sheet open with a message. */
    @Test
    public void refusedPredictionShowsTheError() throws Exception {
        MainActivity main = KtHome.open("989360000202", false);
        PredictionBottomSheet sheet = openSheet(main, "989360000202");
        View view = sheet.requireView();
        ((EditText) view.findViewById(R.id.edtResultTeam1)).setText("0");
        ((EditText) view.findViewById(R.id.edtResultTeam2)).setText("0");
        // The session is ended after the scores are typed but before the click, so only the submit
        // request meets a closed session.
        KtHome.endAppSession("989360000202");
        view.findViewById(R.id.buttonSubmit).performClick();
        KtHome.await(() -> main.getString(R.string.vod_player_error).equals(ShadowToast.getTextOfLatestToast()));
        // The button still being shown proves the sheet was not dismissed.
        assertTrue(view.findViewById(R.id.buttonSubmit).isShown());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PredictionBottomSheet"));
    }
}
