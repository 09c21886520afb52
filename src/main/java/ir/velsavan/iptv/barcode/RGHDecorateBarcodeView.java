/*
 * Scanner view that adds only the three standard view constructors to the library's
 * DecoratedBarcodeView, so layouts can inflate it by this class name. All preview, decoding and
 * status behaviour comes from the parent.
 */
package ir.velsavan.iptv.barcode;

import android.content.Context;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The camera preview with viewfinder and status line of the code scanner. It is the library's
 * decorated scanner; the app's layout gives it the scanner layout with the app's viewfinder.
 */
public class RGHDecorateBarcodeView extends DecoratedBarcodeView {

    public RGHDecorateBarcodeView(Context context) {
        super(context);
    }

    public RGHDecorateBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RGHDecorateBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
