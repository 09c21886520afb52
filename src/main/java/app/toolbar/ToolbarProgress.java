/*
 * Inflates the toolbar progress layout with no parent and returns it. The view is also kept in a
 * public field, overwritten on each call.
 */
package app.toolbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import app.melvavio.main.R;

public class ToolbarProgress {
    public View view;

    public View createProgressBar(Activity activity) {
        LayoutInflater li = (LayoutInflater) activity.getLayoutInflater();
        view = li.inflate(R.layout.toolbar_progress, null);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        return view;
    }
}
