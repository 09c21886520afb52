/*
 * Shows a post about to be shared as one row: a 56dp thumbnail on the right, an optional video or
 * album badge over it, and a multi-line caption field filling the rest of the width. The
 * constructor builds the whole view tree and attaches the caption's input filters. setPost then
 * fills the thumbnail and chooses which badge shows, and onDraw adds a one-pixel divider along the
 * bottom edge.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.melvavio.main.R;

import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.Components.EditTextBoldCursor;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.InputFilterHelper;
import ir.velsavan.iptv.insta.MelvavioDraftManager;

import localization.StringResources;

public class MelvavioPostPreviewView extends FrameLayout {
    Context context;
    FrameLayout thumbContainer;
    ImageView thumbImageView;
    ImageView videoIconView;
    ImageView albumIconView;
    public EditTextBoldCursor captionEditText;
    private final boolean drawBottomLine;

    public MelvavioPostPreviewView(Context context) {
        super(context);
        drawBottomLine = true;
        // FrameLayout skips onDraw by default, so this flag has to be cleared or the bottom
        // divider is never drawn.
        setWillNotDraw(false);
        this.context = context;

        // The badges are added to the thumbnail's own container so they lie over the image: the
        // video icon in the center and the album icon in the top-right corner.
        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, LayoutHelper.createFrame(56, 56, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 16, 16, 16, 16));

        thumbImageView = new ImageView(context);
        thumbContainer.addView(thumbImageView, LayoutHelper.createFrame(56, 56, Gravity.CENTER));

        videoIconView = new ImageView(context);
        videoIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.melvavio_video_filled_32));
        thumbContainer.addView(videoIconView, LayoutHelper.createFrame(32, 32, Gravity.CENTER));

        albumIconView = new ImageView(context);
        albumIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.melvavio_multi_grid_album_icon));
        thumbContainer.addView(albumIconView, LayoutHelper.createFrame(32, 32, Gravity.TOP | Gravity.RIGHT, 0, 0, 0, 0));



        captionEditText = new EditTextBoldCursor(MelvavioPostPreviewView.this.context);
        captionEditText.setHint(StringResources.getString("ShareSendTo", R.string.melvavioAddCaption));
        captionEditText.setSingleLine(false);
        captionEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        captionEditText.setBackgroundDrawable(null);
        captionEditText.setHintTextColor(ThemeUtils.getColor("dialogTextHint"));
        captionEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        captionEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        captionEditText.setCursorColor(ThemeUtils.getColor("dialogTextBlack"));
        captionEditText.setCursorSize(AndroidUtilities.dp(12));
        captionEditText.setCursorWidth(1.5f);
        captionEditText.setTypeface(ThemeUtils.getTypeface());
        captionEditText.setTextColor(ThemeUtils.getColor("dialogTextBlack"));
        // The caption is full width with wrap-content height. The 80dp right margin keeps typed
        // text clear of the 56dp thumbnail, which sits 16dp from the right edge.
        addView(captionEditText, LayoutHelper.createFrame(-1, -2, Gravity.CENTER_VERTICAL, 8.0f, 8, 80, 8));
        InputFilter[] filters = new InputFilter[2];
        // Only the first filter the helper builds for this field is kept, so the array holds that
        // filter plus the hashtag filter below.
        filters[0] = InputFilterHelper.createFilters(2200, 64, captionEditText)[0];
        // limits the caption to fewer than 15 hashtags
        filters[1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source == null) {
                    return null;
                }
                // The check runs only when the inserted text contains a '#'. It counts the hashes
                // already in the field by comparing lengths before and after removing them:
                // "a#b#c" (5) minus "abc" (3) gives 2. At 15 or more, returning "" drops the
                // insert and the field shakes. Returning null keeps the input as typed.
                if (TextUtils.indexOf(source, '#') != -1) {
                    String replaceS = dest.toString();
                    replaceS = replaceS.replace("#", "");
                    int countHashes = dest.length() - replaceS.length();
                    if (countHashes >= 15) {
                        if (captionEditText != null)
                            AndroidUtilities.shakeView(captionEditText, 2, 0);
                        return "";
                    }
                }
                return null;
            }
        };
        captionEditText.setFilters(filters);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (drawBottomLine) {
            // The line is drawn at height - 1 so the one-pixel divider stays inside the view's
            // bounds, spanning the width between the left and right padding.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, ThemeUtils.getDividerPaint());
        }
    }

    public void setPost(MelvavioDraftManager.MelvavioSendingPost post) {
        // The thumbnail comes from the first photo entry, so the post needs at least one entry
        // before this call.
        thumbImageView.setImageBitmap(post.photoEntries.get(0).thumbBitmap);
        // Both badges are hidden first so a reused view drops the previous post's badge; INVISIBLE
        // keeps their layout space. An album shows only the album badge, even when its first entry
        // is a video.
        albumIconView.setVisibility(INVISIBLE);
        videoIconView.setVisibility(INVISIBLE);
        if(post.isAlbum()){
            albumIconView.setVisibility(VISIBLE);
        }else {
            if (post.photoEntries != null && post.photoEntries.size() > 0 && post.photoEntries.get(0).isVideo)
                this.videoIconView.setVisibility(VISIBLE);
        }
    }
}
