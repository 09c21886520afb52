/*
 * Draws one fixed-size tile. setWallpaper stores the state and onDraw chooses the look from it: a
 * null wallpaper gives the plus tile, a colour object gives a filled rectangle, and a decoded
 * thumbnail is stretched over the tile. Any other wallpaper gets a plain placeholder fill.
 * setWallpaper decodes the thumbnail file on the calling thread and then invalidates, so the tile
 * shows no content until it has been called. The selection frame is drawn over whichever of the
 * four looks was chosen.
 */
package ir.velsavan.iptv.model.messenger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.io.File;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;

/**
 * A tile of the wallpaper screen's strip: the "pick from gallery" tile (no wallpaper), a colour,
 * or a wallpaper's thumbnail once it is on the device; the selected tile has a blue frame.
 */
public class WallpaperCell extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Rect bitmapRect = new Rect();
    private TL_WallpaperObject wallpaper;
    /**
     * Reset to null at the start of every setWallpaper call, so a reused tile never keeps the
     * previous wallpaper's image.
     */
    private Bitmap thumbnail;
    private boolean selected;

    public WallpaperCell(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(AndroidUtilities.dp(3));
        framePaint.setColor(ThemeUtils.getColor("windowBackgroundWhiteBlueText4"));
        textPaint.setColor(0xff757575);
        textPaint.setTextSize(AndroidUtilities.dp(32));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows a wallpaper (null: the gallery tile). It is framed when its id is the selected
     * position; the gallery tile is framed when the selection is a picked image (-1).
     */
    public void setWallpaper(TL_WallpaperObject value, int selectedPosition, Object unused, boolean animated) {
        wallpaper = value;
        // Example: selectedPosition 7 frames the wallpaper whose id is 7, not the tile at index 7;
        // with -1 only the null tile is framed.
        selected = value != null ? value.id == selectedPosition : selectedPosition == -1;
        thumbnail = null;
        // The thumbnail is read only when its file is already on the device; a missing file leaves
        // thumbnail null, so onDraw falls back to the placeholder fill.
        if (value != null && value.wallpaperObjectFile != null && value.wallpaperObjectFile.thumbnail != null) {
            File file = value.wallpaperObjectFile.thumbnail.getDownloadedFile();
            if (file != null && file.exists()) {
                thumbnail = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every tile is 100 by 102 dp, whatever the measure specs ask.
        setMeasuredDimension(AndroidUtilities.dp(100), AndroidUtilities.dp(102));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pad = AndroidUtilities.dp(5);
        // The fill and the frame share the 5 dp inset, so the 3 dp frame stroke, which is centred
        // on the rectangle's edge, stays inside the view.
        rect.set(pad, pad, getMeasuredWidth() - pad, getMeasuredHeight() - pad);
        if (wallpaper == null) {
            fillPaint.setColor(0xffe0e0e0);
            canvas.drawRect(rect, fillPaint);
            // drawText places text on its baseline, so the baseline is lowered by 11 dp to bring
            // the 32 dp plus sign near the centre.
            canvas.drawText("+", rect.centerX(), rect.centerY() + AndroidUtilities.dp(11), textPaint);
        } else if (wallpaper.colorObject != null) {
            fillPaint.setColor(wallpaper.colorObject.getColor());
            canvas.drawRect(rect, fillPaint);
        } else if (thumbnail != null) {
            // Passing a null source rectangle scales the whole bitmap to the tile, ignoring its
            // aspect ratio.
            bitmapRect.set((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            canvas.drawBitmap(thumbnail, null, bitmapRect, null);
        } else {
            fillPaint.setColor(0xffeeeeee);
            canvas.drawRect(rect, fillPaint);
        }
        // The frame is drawn last so it lies over whatever fill or image was drawn.
        if (selected) {
            canvas.drawRect(rect, framePaint);
        }
    }
}
