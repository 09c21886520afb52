/*
 * Covers the core answers of MiniFunctionClickHandler.handleClick, one button type per test, over
 * a MainActivity built after signing in a fixed phone number. Recorder turns each ActionCallback
 * call into a prefixed string, so a test can compare the whole sequence of answers with one list;
 * MiniFunctionClickHandlerJobsTest reuses it. Dialog answers are given by pressing the shown
 * dialog's buttons after the main looper is idled, and intents are read back from the activity's
 * shadow. Payment checks wait on TestBackend, then ask the server for the token's recorded status.
 */
package miniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import dialogs.ConfirmDialog;
import dialogs.PickerDialog;
import dialogs.TextInputDialog;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.barcode.BarcodeScanFragment;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ViewObjectAttr;
import ir.velsavan.iptv.model.AuxDataObject;
import ir.velsavan.iptv.model.MiniFunctionModels;
import ir.velsavan.iptv.model.MiniFunctionObject;
import testsupport.TestBackend;

/**
 * A mini-app button tap, handed to MiniFunctionClickHandler.handleClick as the button cell hands
 * it, over the main screen: each button type gives its answer to the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniFunctionClickHandlerTest {

    /**
     * Signed in before every test; MyPhoneNumber and AskMyPhoneNumber are expected to answer with
     * this number, and the payment checks sign in again with it to query the server.
     */
    private static final String PHONE = "989510000902";

    /** What the handler told the button. */
    static class Recorder implements MiniFunctionClickHandler.ActionCallback {
        final List<String> events = new ArrayList<>();
        ArrayList<String> lastList;

        @Override
        public void onResult(String result, ArrayList<String> resultsArr) {
            events.add("result:" + result);
            lastList = resultsArr;
        }

        @Override
        public void onTextResult(String result, String elementId) {
            // Only the text is logged; the element id is not.
            events.add("text:" + result);
        }

        @Override
        public void onLocation(double x, double y) {
            // Doubles are appended with Java's default formatting, so 35.7 and 51.4 give
            // location:35.7,51.4; every test here expects latitude as x.
            events.add("location:" + x + "," + y);
        }

        @Override
        public void onError() {
            events.add("error");
        }

        @Override
        public void onCancel2() {
            events.add("cancel");
        }

        @Override
        public void onUploadUnavailable() {
            events.add("unavailable");
        }

        /**
         * Logs the status, then the status code, then the message; a null code prints as null.
         */
        @Override
        public void onPaymentStatus(String msg, AuxDataObject.PaymentStatusType status, String statusCode) {
            events.add("payment:" + status + ":" + statusCode + ":" + msg);
        }
    }

    /**
     * JUnit creates a fresh test instance for each test, so each test gets a new recorder with an
     * empty log.
     */
    private final Recorder callback = new Recorder();
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Clears the static fragment stack so fragments from earlier tests don't linger behind
        // getLastFragment.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(PHONE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MiniFunctionObject button(MiniFunctionModels.ButtonType type) {
        MiniFunctionObject button = new MiniFunctionObject();
        button.type = type;
        button.title = "Button";
        return button;
    }

    /**
     * Runs everything queued on the main looper, so the dialogs shown and callbacks posted by a
     * tap are in place.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dispatchesByType_alertShowsItsMessage_paymentInAChatIsUnavailable() {
        // An Alert button shows its message in a plain AlertDialog once the looper runs.
        MiniFunctionObject alert = button(MiniFunctionModels.ButtonType.Alert);
        alert.button_alert = new MiniFunctionObject.ButtonAlert();
        alert.button_alert.message = "Hello there";
        MiniFunctionClickHandler.handleClick(alert, null, null, null, callback);
        idle();
        // The message is read from the standard android.R.id.message view of the AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello there", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        MiniFunctionObject payment = button(MiniFunctionModels.ButtonType.Payment);
        payment.button_payment = new MiniFunctionObject.ButtonPayment();
        payment.button_payment.button_payment_token = "tok";
        // A payment tapped with a chat guid, and a calendar with no calendar part, are both
        // answered at once with onUploadUnavailable, with no dialog and no server call, as the two
        // unavailable entries show.
        MiniFunctionClickHandler.handleClick(payment, null, null, "u0chatguid", callback);
        MiniFunctionClickHandler.handleClick(button(MiniFunctionModels.ButtonType.Calendar), null, null, null, callback);
        assertEquals(List.of("unavailable", "unavailable"), callback.events);
    }

    @Test
    public void returnsIdentityAndPlainValues() {
        // These three answer synchronously, so no idling is needed: Simple gives its title,
        // MyPhoneNumber the signed-in number, and MyUsername gives - for this account.
        MiniFunctionClickHandler.handleClick(button(MiniFunctionModels.ButtonType.Simple), null, null, null, callback);
        MiniFunctionClickHandler.handleClick(button(MiniFunctionModels.ButtonType.MyPhoneNumber), null, null, null, callback);
        MiniFunctionClickHandler.handleClick(button(MiniFunctionModels.ButtonType.MyUsername), null, null, null, callback);
        assertEquals(List.of("result:Button", "result:" + PHONE, "result:-"), callback.events);
    }

    @Test
    public void askMyPhoneNumber_asksFirst_andSendsOnlyOnYes() {
        MiniFunctionClickHandler.handleClick(button(MiniFunctionModels.ButtonType.AskMyPhoneNumber), null, null, null, callback);
        idle();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // The question is up and nothing has been sent yet; the number follows only the positive
        // button.
        assertTrue(dialog.isShowing());
        assertTrue(callback.events.isEmpty());
        dialog.positiveButton.performClick();
        idle();
        assertEquals(List.of("result:" + PHONE), callback.events);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void textbox_givesTheTextEntered_orCancelWhenClosed() {
        MiniFunctionObject textbox = button(MiniFunctionModels.ButtonType.Textbox);
        textbox.button_textbox = new MiniFunctionModels.ButtonEditText();
        // The default fills the field on each opening; the first answer types over it.
        textbox.button_textbox.default_value = "abc";
        MiniFunctionClickHandler.handleClick(textbox, null, null, null, callback);
        idle();
        TextInputDialog dialog = (TextInputDialog) ShadowDialog.getLatestDialog();
        dialog.editText.setText("hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The same button is tapped again: the field shows abc again, not the earlier hello, and
        // the negative button answers cancel.
        MiniFunctionClickHandler.handleClick(textbox, null, null, null, callback);
        idle();
        TextInputDialog second = (TextInputDialog) ShadowDialog.getLatestDialog();
        assertEquals("abc", second.editText.getText().toString());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("result:hello", "cancel"), callback.events);
    }

    @Test
    public void numberAndStringPickers_giveThePickedValue() {
        MiniFunctionObject number = button(MiniFunctionModels.ButtonType.NumberPicker);
        number.button_number_picker = new MiniFunctionObject.ButtonNumberPicker();
        // The range is 1 to 10, opening on 4; the picker is moved to 7 before confirming, so 7 is
        // reported.
        number.button_number_picker.min_value = 1;
        number.button_number_picker.max_value = 10;
        number.button_number_picker.default_value = 4;
        MiniFunctionClickHandler.handleClick(number, null, null, null, callback);
        idle();
        PickerDialog numbers = (PickerDialog) ShadowDialog.getLatestDialog();
        numbers.numberPicker.setValue(7);
        numbers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MiniFunctionObject strings = button(MiniFunctionModels.ButtonType.StringPicker);
        strings.button_string_picker = new MiniFunctionObject.ButtonStringPicker();
        // Confirming without moving the picker gives the default, green, not the first item, red.
        strings.button_string_picker.items = new String[]{"red", "green", "blue"};
        strings.button_string_picker.default_value = "green";
        MiniFunctionClickHandler.handleClick(strings, null, null, null, callback);
        idle();
        ((PickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("result:7", "result:green"), callback.events);
    }

    @Test
    public void numberPicker_withAnEmptyRange_opensNothing() {
        MiniFunctionObject number = button(MiniFunctionModels.ButtonType.NumberPicker);
        number.button_number_picker = new MiniFunctionObject.ButtonNumberPicker();
        // Min 5 above max 2 makes an empty range: no dialog opens and nothing is reported, which
        // is checked by comparing the latest dialog before and after the tap.
        number.button_number_picker.min_value = 5;
        number.button_number_picker.max_value = 2;
        Dialog before = ShadowDialog.getLatestDialog();
        MiniFunctionClickHandler.handleClick(number, null, null, null, callback);
        idle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertTrue(callback.events.isEmpty());
    }

    @Test
    public void calendar_givesTheDatePicked_inBothCalendars() {
        MiniFunctionObject gregorian = button(MiniFunctionModels.ButtonType.Calendar);
        gregorian.button_calendar = new MiniFunctionModels.ButtonCalendar();
        gregorian.button_calendar.type = MiniFunctionModels.ButtonCalendar.Type.DateGregorian;
        // Confirming without changing the date returns the default in the same yyyy-MM-dd form.
        gregorian.button_calendar.default_value = "2000-03-15";
        MiniFunctionClickHandler.handleClick(gregorian, null, null, null, callback);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("تایید", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MiniFunctionObject persian = button(MiniFunctionModels.ButtonType.Calendar);
        persian.button_calendar = new MiniFunctionModels.ButtonCalendar();
        persian.button_calendar.type = MiniFunctionModels.ButtonCalendar.Type.DatePersian;
        // A Persian-calendar default is returned unchanged in its own calendar, not converted to
        // Gregorian.
        persian.button_calendar.default_value = "1402-05-09";
        MiniFunctionClickHandler.handleClick(persian, null, null, null, callback);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("result:2000-03-15", "result:1402-05-09"), callback.events);
    }

    @Test
    public void payment_isRefused_theButtonStaysUnpaid() throws Exception {
        MiniFunctionObject payment = button(MiniFunctionModels.ButtonType.Payment);
        payment.button_payment = new MiniFunctionObject.ButtonPayment();
        // The test server has not seen this token paid; the tap queries it, and the handler
        // reports Check with status code NotPaid.
        payment.button_payment.button_payment_token = "mini-pay-1";
        MiniFunctionClickHandler.handleClick(payment, null, null, null, callback);
        TestBackend.await(() -> !callback.events.isEmpty());
        assertEquals(List.of("payment:Check:NotPaid:در حال بررسی وضعیت پرداخت..."), callback.events);
        // Neither is_paid nor isPaying is left set, so the button stays unpaid and can be tapped
        // again.
        assertTrue(!payment.button_payment.is_paid);
        assertTrue(!payment.button_payment.isPaying);

        JsonObject query = new JsonObject();
        query.addProperty("button_payment_token", "mini-pay-1");
        // Asking the server afterwards shows one status request for this token, so the tap made
        // exactly one.
        JsonObject status = TestBackend.call("getPaymentStatus", query, TestBackend.signIn(PHONE));
        assertEquals("NotPaid", status.get("status").getAsString());
        assertEquals(1, status.get("request_count").getAsInt());
    }

    @Test
    public void payment_alreadyPaid_asksNothing_andSaysItIsChecking() throws Exception {
        MiniFunctionObject payment = button(MiniFunctionModels.ButtonType.Payment);
        payment.button_payment = new MiniFunctionObject.ButtonPayment();
        payment.button_payment.button_payment_token = "mini-pay-2";
        // Already marked paid on the client side, so the handler only shows the checking message
        // in a dialog.
        payment.button_payment.is_paid = true;
        MiniFunctionClickHandler.handleClick(payment, null, null, null, callback);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("در حال بررسی وضعیت پرداخت...", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        JsonObject query = new JsonObject();
        query.addProperty("button_payment_token", "mini-pay-2");
        // The server's NotRequested status and the empty log show that the tap neither asked the
        // server nor answered the button.
        assertEquals("NotRequested", TestBackend.call("getPaymentStatus", query, TestBackend.signIn(PHONE)).get("status").getAsString());
        assertTrue(callback.events.isEmpty());
    }

    @Test
    public void smsAndCall_openTheMessagingAppAndTheDialer() {
        MiniFunctionObject sms = button(MiniFunctionModels.ButtonType.SMS);
        sms.button_sms = new MiniFunctionObject.ButtonSms();
        sms.button_sms.to_number = "09120000000";
        sms.button_sms.message = "code 12";
        // SMS and Call start their activities synchronously; each started intent is taken from the
        // shadow in order.
        MiniFunctionClickHandler.handleClick(sms, null, null, null, callback);
        Intent smsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, smsIntent.getAction());
        // The number goes into an smsto: URI and the message into the sms_body extra.
        assertEquals(Uri.parse("smsto:09120000000"), smsIntent.getData());
        assertEquals("code 12", smsIntent.getStringExtra("sms_body"));

        MiniFunctionObject call = button(MiniFunctionModels.ButtonType.Call);
        call.button_call = new MiniFunctionObject.ButtonCall();
        call.button_call.phone_number = "02188000000";
        MiniFunctionClickHandler.handleClick(call, null, null, null, callback);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Call uses ACTION_DIAL, which opens the dialer with the number filled in rather than
        // placing the call.
        assertEquals(Uri.parse("tel:02188000000"), dial.getData());
    }

    @Test
    public void barcode_opensTheScanner() {
        MiniFunctionClickHandler.handleClick(button(MiniFunctionModels.ButtonType.Barcode), null, null, null, callback);
        // The scanner fragment is pushed without idling the looper.
        assertTrue(main.getLastFragment() instanceof BarcodeScanFragment);
    }

    @Test
    public void myLocation_sendsTheLastFix_latitudeFirst_andKeepsIt() {
        // Location is on, GPS enabled and fine-location granted, then a fresh fix is simulated
        // before the tap so it is the last known fix.
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        MiniFunctionClickHandler.handleClick(button(MiniFunctionModels.ButtonType.MyLocation), null, null, null, callback);
        idle();
        assertEquals(List.of("location:35.7,51.4"), callback.events);
        // The sent fix is also kept under lastLocation in AppPreferences; the stored format is
        // only checked to contain both numbers.
        String kept = AppPreferences.getInstance(0).getString(AppPreferences.Key.lastLocation, null);
        assertTrue(kept.contains("35.7") && kept.contains("51.4"));
    }

    @Test
    public void myLocation_withoutALastFix_sendsOnlyTheFirstProvidersFix() {
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Tapped with no last fix, so the handler must wait for an update; the GPS fix arrives
        // first and is the one sent.
        MiniFunctionClickHandler.handleClick(button(MiniFunctionModels.ButtonType.MyLocation), null, null, null, callback);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(35.7);
        gps.setLongitude(51.4);
        shadowOf(manager).simulateLocation(gps);
        idle();
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(35.8);
        network.setLongitude(51.5);
        // A later network fix must not produce a second answer: only one location event is
        // expected.
        shadowOf(manager).simulateLocation(network);
        idle();
        assertEquals(List.of("location:35.7,51.4"), callback.events);
    }

    @Test
    public void galleryImage_opensThePicker_andWithoutUploadSettingsIsUnavailableInAChat() {
        MiniFunctionObject image = button(MiniFunctionModels.ButtonType.GalleryImage);
        image.file_upload_properties = new MiniFunctionModels.FileUploadProperties();
        MiniFunctionClickHandler.handleClick(image, new ViewObjectAttr(), null, null, callback);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A File button tapped in a chat, with no upload properties set, is answered unavailable.
        MiniFunctionClickHandler.handleClick(button(MiniFunctionModels.ButtonType.File), null, null, "u0chatguid", callback);
        assertEquals(List.of("unavailable"), callback.events);
    }
}
