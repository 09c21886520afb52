/*
 * Adds style spans to a SpannableString in place and returns that same object, so calls can be
 * chained or layered. The compound methods call the simpler ones and add one span each, so
 * setBoldColorAndScale leaves a colour, a size and a bold span on one range. All spans are
 * exclusive at both ends: text inserted at a range's edge is not styled.
 */
package ir.velsavan.iptv.helper;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import ir.velsavan.iptv.ApplicationLoader;

/**
 * Styles parts of dialog and screen texts: coloured, enlarged, bold or clickable ranges.
 * Each method sets its spans on the given text and returns it.
 */
public class SpanUtils {

    /** Makes the range clickable, drawn in the colour resource and without an underline. */
    public static SpannableString addClickableSpan(SpannableString text, final View.OnClickListener listener, int start, int end, int colorRes) {
        // The colour is resolved once, against the application context, when the span is made.
        final int color = ContextCompat.getColor(ApplicationLoader.applicationContext, colorRes);
        // Taps reach onClick only when the TextView showing the text has a link movement method
        // such as LinkMovementMethod.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A null listener leaves the range styled but doing nothing on tap.
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding updateDrawState replaces the default link look with the resource
                // colour and no underline.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** Colours the range; extraSpan, when not null, is set on the same range too. */
    public static SpannableString setColorSpan(SpannableString text, Object extraSpan, int start, int end, int color) {
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (extraSpan != null) {
            text.setSpan(extraSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** Colours the range and scales its size by the factor. */
    public static SpannableString setColorAndScale(SpannableString text, int start, int end, int color, float scale) {
        setColorSpan(text, null, start, end, color);
        text.setSpan(new RelativeSizeSpan(scale), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** As {@link #setColorAndScale}, and makes the range bold. */
    public static SpannableString setBoldColorAndScale(SpannableString text, int start, int end, int color, float scale) {
        setColorAndScale(text, start, end, color, scale);
        text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** The whole text coloured and scaled. */
    public static SpannableString createColorAndScale(String text, int color, float scale) {
        SpannableString spannable = new SpannableString(text);
        // The range runs from 0 to the length, covering the whole text.
        return setColorAndScale(spannable, 0, spannable.length(), color, scale);
    }

    /** The whole text in one colour. */
    public static SpannableString getColoredText(String text, int color) {
        // A factor of 1f leaves the size unchanged, so only the colour shows.
        return createColorAndScale(text, color, 1f);
    }
}
