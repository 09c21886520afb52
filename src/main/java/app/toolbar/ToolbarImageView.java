/*
 * Inflates the toolbar image layout with no parent and sets its drawable. The view and image from
 * the latest call stay in public fields and are replaced on each call.
 */
package app.toolbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.melvavio.main.R;

public class ToolbarImageView {
    public View view;
    public ImageView imageView;

    public View createImageView(Activity activity, int resId) {
        LayoutInflater li = (LayoutInflater) activity.getLayoutInflater();
        view = li.inflate(R.layout.toolbar_image_view, null);
        imageView = view.findViewById(R.id.imageView);
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
        return view;
    }
}
