/*
 * Draws a contact cell straight onto a canvas. setUser stores the user and calls update, which
 * loads the name into the avatar holder and shownName and then invalidates the view. onDraw only
 * reads that state. The cell asks for 80 by 100 dp.
 */
package ir.jallavan.rghapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.components.ProfileInfoHolder;
import ir.velsavan.iptv.model.messenger.UserObject2;

/**
 * A user in the horizontal strip of recent contacts in search: a round avatar with the name
 * under it, cut to the cell's width.
 */
public class RecentUserCell extends View {

    /** update() mask bit: the user's name or picture changed. */
    public static final int UPDATE_MASK_NAME = 1;

    private final ProfileInfoHolder avatar = new ProfileInfoHolder();
    private final TextPaint namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private UserObject2 user;
    private CharSequence shownName = "";

    public RecentUserCell(Context context) {
        super(context);
        namePaint.setTextSize(AndroidUtilities.dp(12));
        namePaint.setColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        // Centre alignment makes the x passed to drawText the middle of the text.
        namePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows a user; animated is accepted for callers that fade cells, and redraws at once here. */
    public void setUser(UserObject2 value, boolean animated) {
        user = value;
        update(UPDATE_MASK_NAME);
    }

    /** The guid of the user shown, or null. */
    public String getDialogId() {
        return user != null ? user.user_guid : null;
    }

    /** Reads the shown user again; mask says what changed (UPDATE_MASK_NAME). */
    public void update(int mask) {
        // Mask bits other than UPDATE_MASK_NAME only cause a redraw.
        if ((mask & UPDATE_MASK_NAME) != 0) {
            String name = user != null ? user.getFullName() : null;
            // A null user passes a null guid and a null name to the avatar holder.
            avatar.setInfo(getDialogId(), name);
            // A missing name becomes an empty string, so onDraw always has text to ellipsize.
            shownName = name != null ? name : "";
            setContentDescription(shownName);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the 80 and 100 dp sizes unless the parent's spec requires or caps a
        // different size.
        setMeasuredDimension(resolveSize(AndroidUtilities.dp(80), widthMeasureSpec), resolveSize(AndroidUtilities.dp(100), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = AndroidUtilities.dp(54);
        // On an 80 dp cell, the 54 dp avatar starts 13 dp from the left.
        int left = (getMeasuredWidth() - size) / 2;
        int top = AndroidUtilities.dp(7);
        avatar.setBounds(left, top, left + size, top + size);
        avatar.draw(canvas);
        // The name is cut to the width less 4 dp on each side. Its baseline sits 20 dp below the
        // avatar, 81 dp from the top.
        CharSequence name = TextUtils.ellipsize(shownName, namePaint, getMeasuredWidth() - AndroidUtilities.dp(8), TextUtils.TruncateAt.END);
        canvas.drawText(name, 0, name.length(), getMeasuredWidth() / 2f, top + size + AndroidUtilities.dp(20), namePaint);
    }
}
