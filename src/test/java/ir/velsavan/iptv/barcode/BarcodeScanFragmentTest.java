/*
 * Drives the code scanner screen under Robolectric. Each test clears MainActivity's static
 * fragment stack, signs in, builds MainActivity and opens the scanner through its main-list row.
 * It then feeds the scanner either a really decoded camera frame or a code typed into the entry
 * screen. Results are read back from the latest toast, the vibrator shadow and the size of the
 * fragment stack.
 */
package ir.velsavan.iptv.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.CodeEntryFragment;
import testsupport.MelvViews;
import testsupport.TestBackend;
import testsupport.FragViews;

/** The code scanner (opened from its main-list row); the row's listener shows the code in a toast. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanFragmentTest {

    /**
     * Rebuilt in every open(); the scanner is whatever fragment sits on top right after the row is
     * clicked.
     */
    private MainActivity main;
    private BarcodeScanFragment scanner;

    @Before
    public void open() throws Exception {
        // fragmentStack is static and so outlives a test; leftovers would shift getLastFragment
        // and the stack-size checks.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989350000201");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finds the view whose text is the screen_barcode string and clicks it; the cast on the
        // next line fails if that row opened anything other than the scanner.
        FragViews.findText(main.getWindow().getDecorView(), main.getString(R.string.screen_barcode)).performClick();
        scanner = (BarcodeScanFragment) main.getLastFragment();
    }

    /**
     * What the camera hands the scanner for a frame showing this text as a QR code: the code is
     * drawn into a picture and read back with the scanner's own decoder library.
     */
    private static BarcodeResult frameShowing(String text) throws Exception {
        // A 200x200 module matrix; each set bit is painted black and every other pixel white, so
        // the picture holds a clean code.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The pixels go back out as ARGB ints for RGBLuminanceSource; HybridBinarizer thresholds
        // them and MultiFormatReader decodes, so the Result is one the decoder really produced for
        // that text.
        int[] pixels = new int[200 * 200];
        picture.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        return new BarcodeResult(new MultiFormatReader().decode(bitmap), null);
    }

    // The first code read vibrates, goes to the listener and closes the scanner.
    @Test
    public void aScannedCodeGoesToTheListenerAndClosesTheScanner() throws Exception {
        // The camera's callback is read from the fragment's barcodeCallback field so a frame can
        // be delivered with no camera running.
        java.lang.reflect.Field field = BarcodeScanFragment.class.getDeclaredField("barcodeCallback");
        field.setAccessible(true);
        BarcodeCallback camera = (BarcodeCallback) field.get(scanner);
        camera.barcodeResult(frameShowing("MELV-4711"));
        // Runs the work the callback posted to the main looper (toast, closing the screen) before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MELV-4711", ShadowToast.getTextOfLatestToast());
        // The vibrator shadow keeps the length of the last vibration; the scanner must have asked
        // for 10 ms.
        assertEquals(10, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(MainActivity.fragmentStack.isEmpty());
        // A second frame arriving after the scanner closed must not reach the listener, so the
        // toast count stays at one.
        camera.barcodeResult(frameShowing("SECOND"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aTypedCodeGoesToTheListenerAndAnEmptyOneIsRefused() {
        // Opens CodeEntryFragment on top of the scanner, so the stack holds two screens.
        main.findViewById(R.id.textViewEnterCode).performClick();
        CodeEntryFragment entry = (CodeEntryFragment) main.getLastFragment();
        // Confirming with the field still empty shows the frag_enter_code prompt as a toast and
        // passes no code on.
        FragViews.findText(entry.getFragmentView(), main.getString(R.string.frag_confirm_code)).performClick();
        assertEquals(main.getString(R.string.frag_enter_code), ShadowToast.getTextOfLatestToast());
        // The surrounding spaces check that the code is trimmed before it is handed on: " 12345 "
        // must arrive as "12345".
        MelvViews.first(entry.getFragmentView(), EditText.class).setText(" 12345 ");
        FragViews.findText(entry.getFragmentView(), main.getString(R.string.frag_confirm_code)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12345", ShadowToast.getTextOfLatestToast());
        // After a valid code the stack drops from two screens to one.
        assertEquals(1, MainActivity.fragmentStack.size());
    }
}
