/*
 * Inflates a row with a text view and a progress container, and places a grey spinner of size 24
 * in that container.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.melvavio.main.R;

public class TextProgressRow {

    public TextView textView;
    public View progressContainer;
    public View rootView;

    public View createView(Activity activity) {

        rootView = activity.getLayoutInflater().inflate(R.layout.row_text_view_and_progressbar, null);
        textView = (TextView) rootView.findViewById(R.id.textView);
        // The container is cast to FrameLayout below, so the layout must declare it as one.
        progressContainer = rootView.findViewById(R.id.progressBarContainer);
        // The spinner is built with ApplicationLoader.mainActivity, not with the activity
        // argument.
        LoadingViews.showGreyProgress(ApplicationLoader.mainActivity, (FrameLayout) progressContainer, 24);

        return rootView;
    }
}
