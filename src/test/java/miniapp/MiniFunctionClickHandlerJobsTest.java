/*
 * Taps more kinds of mini-app button through MiniFunctionClickHandler.handleClick over a freshly
 * built MainActivity, and checks what reaches the Recorder shared with
 * MiniFunctionClickHandlerTest. Each test builds a bare button and taps it. It then plays the
 * user's or the system's part: pressing dialog buttons, calling the scanner's or the map's private
 * listener by reflection, feeding a picked file back as an activity result, or simulating a
 * location fix. The main looper is idled after every tap so that posted dialogs and callbacks run
 * before the assertions. Server-side steps, payment and upload, run asynchronously and are waited
 * for with TestBackend.await.
 */
package miniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.selection.BotSelectionDialog;
import dialogs.ConfirmDialog;
import dialogs.TextInputDialog;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.barcode.BarcodeScanFragment;
import ir.velsavan.iptv.fragment.LocationPickerFragment;
import ir.velsavan.iptv.model.BotButtonObject;
import ir.velsavan.iptv.model.Link;
import ir.velsavan.iptv.model.MiniFunctionModels;
import ir.velsavan.iptv.model.MiniFunctionObject;
import ir.velsavan.iptv.model.ViewObjectAttr;
import testsupport.TestBackend;

/**
 * More of what a mini-app or bot button does when tapped. No built screen calls
 * MiniFunctionClickHandler (the chat screen has no bot keypad in this build), so the tap
 * is handed to handleClick as such a button would hand it, over the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniFunctionClickHandlerJobsTest {

    /**
     * Rebuilt before every test; the handler shows its dialogs, fragments and started activities
     * on this screen, so the shadows below are read from it.
     */
    private MainActivity main;

    /** What the handler told the button (the recorder of MiniFunctionClickHandlerTest). */
    private final MiniFunctionClickHandlerTest.Recorder callback = new MiniFunctionClickHandlerTest.Recorder();
    /**
     * This is the same list object the recorder appends to, so clearing it here also clears the
     * recorder's log.
     */
    private final List<String> events = callback.events;

    @Before
    public void start() throws Exception {
        // The fragment stack is static and outlives a single test; clearing it keeps
        // getLastFragment from returning a fragment pushed by an earlier test.
        MainActivity.fragmentStack.clear();
        // Signing in comes before the activity is built, so the screen starts with an account
        // already set.
        TestBackend.signInApp("989320000301");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Only the type and a title are set; every type-specific part stays null until a test fills it
     * in.
     */
    private static MiniFunctionObject button(MiniFunctionModels.ButtonType type) {
        MiniFunctionObject button = new MiniFunctionObject();
        button.type = type;
        button.title = "Button";
        return button;
    }

    /**
     * Passes an empty ViewObjectAttr and no further context, then idles the main looper so any
     * dialog or fragment the tap posts is shown before the caller inspects it.
     */
    private void tap(MiniFunctionObject button) {
        MiniFunctionClickHandler.handleClick(button, new ViewObjectAttr(), null, null, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A Link button is dispatched to the link handler, which opens the address.
    @Test
    public void linkButton_opensTheAddress() {
        MiniFunctionObject link = button(MiniFunctionModels.ButtonType.Link);
        link.button_link = new Link();
        link.button_link.type = Link.LinkTypeEnum.url;
        link.button_link.link_url = "https://example.org/shop";
        tap(link);
        // The start request is read from the activity's shadow, so no browser has to exist for the
        // check.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/shop"), view.getData());
    }

    // Asked for the phone number, "no" sends nothing.
    @Test
    public void askMyPhoneNumber_no_sendsNothing() {
        tap(button(MiniFunctionModels.ButtonType.AskMyPhoneNumber));
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.negativeButton.performClick();
        // Declining closes the dialog and leaves the callback untouched; on yes the number would
        // be sent instead.
        assertFalse(dialog.isShowing());
        assertTrue(events.isEmpty());
    }

    // The code the scanner reads (the camera's decoder hands it over) is the button's result.
    @Test
    public void barcode_theScannedCodeIsTheResult() throws Exception {
        tap(button(MiniFunctionModels.ButtonType.Barcode));
        // The Barcode tap pushes a BarcodeScanFragment, so it is the last fragment on the main
        // screen.
        BarcodeScanFragment scanner = (BarcodeScanFragment) main.getLastFragment();
        // The decoder listener is private, so reflection fetches it, and the test calls it as the
        // camera's decoder would, with no camera involved.
        Field field = BarcodeScanFragment.class.getDeclaredField("barcodeCallback");
        field.setAccessible(true);
        com.journeyapps.barcodescanner.BarcodeCallback decoder = (com.journeyapps.barcodescanner.BarcodeCallback) field.get(scanner);
        // A QR result whose text is TICKET-42, with no raw bytes or points; only its text reaches
        // the button, logged by the recorder after the result: prefix.
        decoder.barcodeResult(new com.journeyapps.barcodescanner.BarcodeResult(
                new com.google.zxing.Result("TICKET-42", null, null, com.google.zxing.BarcodeFormat.QR_CODE), null));
        assertEquals(List.of("result:TICKET-42"), events);
    }

    // A LocationPicker button opens the map picker under its title; the point the map reports goes back latitude first.
    @Test
    public void locationPicker_opensTheMap_andGivesThePickedPoint() throws Exception {
        MiniFunctionObject picker = button(MiniFunctionModels.ButtonType.LocationPicker);
        picker.title = "Where to?";
        tap(picker);
        LocationPickerFragment fragment = (LocationPickerFragment) main.getLastFragment();
        // As with the scanner, the private listener is fetched by reflection and called with a
        // chosen point.
        Field field = LocationPickerFragment.class.getDeclaredField("locationListener");
        field.setAccessible(true);
        ((LocationPickerFragment.LocationSelectedListener) field.get(fragment)).onLocationSelected(35.7, 51.4);
        // Latitude 35.7 comes first and longitude 51.4 second, the order passed to
        // onLocationSelected; the recorder joins them as x,y.
        assertEquals(List.of("location:35.7,51.4"), events);
    }

    // AskMyLocation asks first, and on yes sends the device's last fix.
    @Test
    public void askMyLocation_asksThenSendsTheFix() {
        // Location must be on, the GPS provider enabled and fine-location permission granted, and
        // a fix simulated before the tap, so that a last known fix exists when the user agrees.
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.6);
        fix.setLongitude(52.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        tap(button(MiniFunctionModels.ButtonType.AskMyLocation));
        // Nothing is sent while the question is still open.
        assertTrue(events.isEmpty());
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        // After yes the simulated fix arrives latitude first: 29.6, then 52.5.
        assertEquals(List.of("location:29.6,52.5"), events);
    }

    // A Textbox with the number keypad takes digits only.
    @Test
    public void numberTextbox_usesTheNumberKeypad() {
        MiniFunctionObject textbox = button(MiniFunctionModels.ButtonType.Textbox);
        textbox.button_textbox = new MiniFunctionModels.ButtonEditText();
        textbox.button_textbox.type_keypad = MiniFunctionModels.ButtonEditText.TypeKeypad.Number;
        tap(textbox);
        TextInputDialog dialog = (TextInputDialog) ShadowDialog.getLatestDialog();
        // Masking with TYPE_MASK_CLASS drops the variation and flag bits, so only the input class
        // is compared; the Number keypad must map to TYPE_CLASS_NUMBER.
        assertEquals(InputType.TYPE_CLASS_NUMBER, dialog.editText.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    // Closing the selection list without a choice gives cancel.
    @Test
    public void selection_closedWithoutAChoice_cancels() {
        // One local item, Tea, is enough for the selection dialog to open.
        MiniFunctionObject selection = button(MiniFunctionModels.ButtonType.Selection);
        selection.button_selection = new MiniFunctionModels.ButtonSelection();
        selection.button_selection.get_type = BotButtonObject.BotButtonSelection.GetType.Local;
        selection.button_selection.search_type = BotButtonObject.BotButtonSelection.SearchType.Local;
        selection.button_selection.items = new ArrayList<>();
        BotButtonObject.BotButtonSimpleObject item = new BotButtonObject.BotButtonSimpleObject();
        item.text = "Tea";
        selection.button_selection.items.add(item);
        tap(selection);
        ((BotSelectionDialog) ShadowDialog.getLatestDialog()).cancel();
        // The looper is idled again after cancel(), so anything the cancel posts has run before
        // the log is read; the only event is cancel, since nothing was chosen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), events);
    }

    // A payment whose token the server refuses reports a payment error, and the button can be tapped again.
    @Test
    public void payment_refusedToken_reportsAnError() throws Exception {
        MiniFunctionObject payment = button(MiniFunctionModels.ButtonType.Payment);
        payment.button_payment = new MiniFunctionObject.ButtonPayment();
        // The server refuses this token. handleClick is called directly rather than through tap(),
        // because the answer comes from the server and is awaited instead of idled.
        payment.button_payment.button_payment_token = "";
        MiniFunctionClickHandler.handleClick(payment, null, null, null, callback);
        TestBackend.await(() -> !events.isEmpty());
        // The status is Error and the status code is null, which the recorder's string
        // concatenation writes as null, followed by the error message.
        assertEquals(List.of("payment:Error:null:خطا در پرداخت..."), events);
        // isPaying is back to false after the refusal, so the button can be tapped again.
        assertFalse(payment.button_payment.isPaying);
    }

    // A Gregorian date button whose default is not a date opens on today.
    @Test
    public void gregorianCalendar_withABadDefault_opensOnToday() {
        MiniFunctionObject calendar = button(MiniFunctionModels.ButtonType.Calendar);
        calendar.button_calendar = new MiniFunctionModels.ButtonCalendar();
        calendar.button_calendar.type = MiniFunctionModels.ButtonCalendar.Type.DateGregorian;
        // This default does not parse as a date, yet the dialog must still open, on today.
        calendar.button_calendar.default_value = "soon";
        tap(calendar);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected value is today formatted as yyyy-MM-dd with Locale.US, so its digits are
        // ASCII whatever the device locale.
        assertEquals(List.of("result:" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())), events);
    }

    // A picked file is uploaded to the server and its file id is the result; one over the size limit is refused.
    @Test
    public void galleryImage_uploadsThePickedFile_orRefusesATooLargeOne() throws Exception {
        // A 3000-byte file in the cache dir serves as the picked image; its size matters for the
        // limit check on the second pick.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[3000]);
        }
        MiniFunctionObject image = button(MiniFunctionModels.ButtonType.GalleryImage);
        image.file_upload_properties = new MiniFunctionModels.FileUploadProperties();
        tap(image);
        pickFile(photo);
        // The upload goes to the test server, so the test waits until some event arrives; the
        // result must carry a non-empty file id after result:.
        TestBackend.await(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("result:") && events.get(0).length() > "result:".length());

        events.clear();
        // A limit of 1000 against the 3000-byte file must be refused.
        image.file_upload_properties.max_size = 1000;
        tap(image);
        pickFile(photo);
        // This is checked right after pickFile idles the looper, with no await, so the refusal
        // comes before any upload; it reports error and shows the too-large toast.
        assertEquals(List.of("error"), events);
        assertEquals(main.getString(app.melvavio.main.R.string.mini_upload_too_large), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Answers the picker that the last tap started: it takes the picker's intent, returns
     * RESULT_OK with the file's file: URI, then idles so the handler's result handling runs. A tap
     * must have started a picker first.
     */
    private void pickFile(File file) {
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
