/*
 * Hosts a view built elsewhere in a bare dialog window, first detaching it so that the same view
 * can be reused.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A plain floating dialog around a view the caller built (a list of options, a confirm box):
 * no title, no frame of its own, closed by back or a tap outside.
 */
public class SheetDialog extends Dialog {

    public SheetDialog(Context context, View content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent; without this, setContentView would throw for a view
        // still attached elsewhere.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            // Transparent so that only the content's own background and shape are visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(true);
    }
}
