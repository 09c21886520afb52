/*
 * Lays out a horizontal row with a caption box that takes the free width and a 56dp square
 * thumbnail at its end. setThumbnail fills both parts, and getText reads the box back.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;

/**
 * The head of the share sheet: the shared post's or story's thumbnail beside a box for a
 * caption; getText gives the caption, which is sent as its own message before the post.
 */
public class MelvavioThumbnailView extends LinearLayout {

    private final ImageView imageView;
    private final EditText captionView;

    public MelvavioThumbnailView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = AndroidUtilities.dp(8);
        setPadding(pad, pad, pad, pad);

        // Zero width with weight 1 lets the box take all the width the thumbnail leaves; at most
        // three lines keep the sheet's head short.
        captionView = new EditText(context);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        captionView.setTextColor(ThemeUtils.getColor("dialogTextBlack"));
        captionView.setHintTextColor(ThemeUtils.getColor("dialogTextHint"));
        captionView.setHint("نوشتن پیام...");
        // With no background the box draws no underline.
        captionView.setBackground(null);
        captionView.setMaxLines(3);
        addView(captionView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(AndroidUtilities.dp(56), AndroidUtilities.dp(56)));
    }

    /** Loads the thumbnail from its address; caption, when not empty, fills the caption box. */
    public void setThumbnail(String url, String caption) {
        // A null address clears any image set before.
        if (url != null) {
            Glide.with(getContext()).load(url).into(imageView);
        } else {
            imageView.setImageDrawable(null);
        }
        // An empty or null caption leaves whatever the box already holds.
        if (caption != null && !caption.isEmpty()) {
            captionView.setText(caption);
        }
    }

    /** The caption typed so far. */
    public CharSequence getText() {
        // Returns the box's live text, so later typing changes what a caller holds unless it
        // copies it.
        return captionView.getText();
    }
}
