/*
 * Inflates the toolbar button layout with no parent, sets its drawable and can tint it. The view
 * and image from the latest call stay in public fields, so each call replaces them.
 */
package app.toolbar;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.melvavio.main.R;

public class ToolbarImageButton {
    public View view;
    public ImageView imageView;

    public View createButton(Activity activity, int resId) {
        return createButtonWithTint(activity, resId, null);
    }

    public View createButtonWithTint(Activity activity, int resId, Integer color) {
        LayoutInflater li = (LayoutInflater) activity.getLayoutInflater();
        view = li.inflate(R.layout.toolbar_image_view_button, null);
        imageView = view.findViewById(R.id.imageView);
        if (imageView != null) {
            imageView.setImageResource(resId);
            // A null colour leaves the icon untinted. SRC_ATOP paints the colour only over the
            // image's drawn pixels, which keeps its shape.
            if (color != null)
                imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return view;
    }
}
