/*
 * Shows a camera barcode scanner screen that passes the first decoded text to a code-entry
 * listener and then navigates back. setupViews adds a torch toggle to the action bar when the
 * device has a flash, starts continuous decoding, and offers a manual code-entry screen plus an
 * optional link taken from the scan data. The scannedText field makes the decode callback act only
 * once. onPause stops the camera; onResume restarts it after a delay, skipping the restart if a
 * pause came first. Controls sit at the right in landscape and at the bottom in portrait.
 */
package ir.velsavan.iptv.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import actions.ActionHandler;
import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.fragment.CodeEntryFragment;
import ir.velsavan.iptv.model.BarcodescanData;

import java.util.List;

public class BarcodeScanFragment extends PresenterFragment {
    /**
     * Stays null until the first decode. Once it is set, later callback results are ignored, so
     * each fragment instance reports at most one scanned code.
     */
    String scannedText = null;
    LinearLayout controlsLayout;
    CodeEntryHost.CodeEntryListener listener;
    String title;
    private RGHDecorateBarcodeView barcodeView;
    private RGHViewfinderView viewfinderView;

    private final BarcodescanData scanData;
    /**
     * Set in onPause and cleared in onResume. The delayed resume runnable checks it, so a pause
     * within the 270 ms delay keeps the camera stopped.
     */
    private boolean isPaused;

    public BarcodeScanFragment(CodeEntryHost.CodeEntryListener codeEntryListener, String title,BarcodescanData barcodescanData) {
        this.listener = codeEntryListener;
        this.title = title;
        this.scanData = barcodescanData;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.barcode_fragment;
    }

    /**
     * Checks the platform's camera-flash feature flag. The torch button is added only when this
     * returns true.
     */
    private boolean hasFlashlight() {
        return ApplicationLoader.applicationContext.getApplicationContext()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public boolean isPortrait() {
        // Defaults to portrait if reading the configuration throws. Any orientation other than
        // portrait, including undefined, returns false.
        boolean isPortrait = true;
        try {
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = false;
            }
        } catch (Exception e) {
        }

        return isPortrait;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        actionBar.setTitle(title);

        // Flash light
        if (hasFlashlight()) {
            ImageView flashButton = new ImageView(context);
            flashButton.setImageResource(R.drawable.ic_flashlight_off);
            flashButton.setColorFilter(ThemeUtils.getColor("actionBarDefaultIcon"), PorterDuff.Mode.MULTIPLY);
            flashButton.setOnClickListener(new View.OnClickListener() {
                // The listener tracks torch state itself, starting off to match the off icon. It
                // flips on every click, so the icon and torch stay in step as long as nothing else
                // switches the torch.
                boolean isEnable = false;

                @Override
                public void onClick(View v) {
                    if (!isEnable) {
                        barcodeView.setTorchOn();
                        flashButton.setImageResource(R.drawable.ic_flashlight_on);
                    } else {
                        barcodeView.setTorchOff();
                        flashButton.setImageResource(R.drawable.ic_flashlight_off);
                    }
                    isEnable = !isEnable;
                }
            });
            flashButton.setPadding(AndroidUtilities.dp(8.0f), AndroidUtilities.dp(4.0f), AndroidUtilities.dp(0.0f), AndroidUtilities.dp(4.0f));
            actionBar.addView(flashButton, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        }

        // barcodeView must be assigned here before decoding starts; the torch button's click
        // handler also depends on it.
        barcodeView = (RGHDecorateBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        viewfinderView = (RGHViewfinderView) findViewById(R.id.zxing_viewfinder_view);
        controlsLayout = (LinearLayout) findViewById(R.id.linearLayout);

        // The decoder keeps delivering results to barcodeCallback. The one-shot behaviour comes
        // from the scannedText guard, not from the decoder.
        barcodeView.decodeContinuous(barcodeCallback);
        viewfinderView.setScannerBorder(new BorderConfig(11, R.color.yellow_500));

        findViewById(R.id.textViewEnterCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual entry screen takes its title from the scan data's entry message when
                // that is non-empty, otherwise from this fragment's title. Both branches pass the
                // same listener, so typed codes reach the same place as scanned ones.
                if (scanData != null
                        && scanData.code_entry_message != null
                        && !scanData.code_entry_message.isEmpty()) {
                    presentFragment(new CodeEntryFragment(scanData.code_entry_message, "", listener));
                } else {
                    presentFragment(new CodeEntryFragment(title, "", listener));
                }
            }
        });

        if (scanData != null
                && scanData.code_entry_message != null
                && !scanData.code_entry_message.isEmpty()) {
            TextView textView = (TextView) findViewById(R.id.textViewEnterCode);
            textView.setText(scanData.code_entry_message);
        }

        // The link row is shown only when the scan data flags a link and the link is non-null.
        if (scanData != null
                && scanData.has_link
                && scanData.link != null) {
            TextView textView = (TextView) findViewById(R.id.textViewLink);

            // Concatenating with an empty string turns a null link_title into the text "null"
            // instead of throwing.
            textView.setText(scanData.link_title+"");
            textView.setVisibility(View.VISIBLE);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionHandler actionHandler = new ActionHandler();
                    actionHandler.handleLink(hostActivity,scanData.link);
                }
            });
        }
    }

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            try {
                // scannedText is set before the vibration, listener call and back navigation. If
                // any of those steps throws, the exception is swallowed and later scans are still
                // ignored.
                if (scannedText == null) {
                    scannedText = result.getText();
                    barcodeView.setStatusText(result.getText());

                    Vibrator vb = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    //Vibrate for 10 milliseconds
                    if (vb != null) {
                        vb.vibrate(10);
                    }
                    // The listener is notified first, then the main activity's back press closes
                    // this screen.
                    listener.onCodeEntered(scannedText);
                    ApplicationLoader.mainActivity.onBackPressed();
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only landscape moves the controls to the right-centre position; every other orientation
        // puts them at the bottom centre.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((FrameLayout.LayoutParams) controlsLayout.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

        } else {
            ((FrameLayout.LayoutParams) controlsLayout.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        // Releases the camera while the fragment is not visible.
        barcodeView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;

        // The restart runs 270 ms later on the UI thread. It then requests a layout pass and a
        // redraw of the fragment view.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (isPaused) {
                    return;
                }
                barcodeView.resume();
                getFragmentView().requestLayout();
                getFragmentView().invalidate();
            }
        }, 270);

        // Applies the same placement as onConfigurationChanged, but through isPortrait. An
        // undefined orientation therefore puts the controls at the right here, whereas
        // onConfigurationChanged puts them at the bottom.
        if (!isPortrait()) {
            ((FrameLayout.LayoutParams) controlsLayout.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

        } else {

            ((FrameLayout.LayoutParams) controlsLayout.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }

}
