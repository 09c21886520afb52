/*
 * Draws a round image for cells that paint themselves. setImageCoords and setImage record where
 * and what to draw. Decoding happens only while attached, from the downloaded file first and then
 * the base64 inline thumbnail. draw paints the bitmap through a BitmapShader clipped to an oval,
 * or the placeholder when there is none. onDetached drops the bitmap, and the next onAttached
 * decodes it again on the calling thread.
 */
package ir.jallavan.rghapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;

import java.io.File;

import ir.velsavan.iptv.model.FileInlineObject;

/**
 * Draws a round picture (an avatar) inside a self-drawing cell, which has no ImageView: the
 * cell gives it coordinates and a file, and it draws the downloaded file, else the file's inline
 * thumbnail, else the placeholder drawable.
 */
public class ImageHolderView {

    private final View parent;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF drawRect = new RectF();
    private int imageX;
    private int imageY;
    private int imageW;
    private int imageH;
    private Bitmap bitmap;
    private Drawable placeholder;
    private FileInlineObject currentFile;
    /**
     * decode runs from setImage only while this is true; onAttached sets it before decoding.
     */
    private boolean attached;

    public ImageHolderView() {
        this(null);
    }

    /** A holder that redraws the parent view when its picture changes. */
    public ImageHolderView(View parent) {
        this.parent = parent;
    }

    public void setImageCoords(int x, int y, int width, int height) {
        imageX = x;
        imageY = y;
        imageW = width;
        imageH = height;
    }

    /**
     * Shows the file (null for none) with the placeholder under it until it is decoded. The
     * filter ("50_50") and cache type are size hints; the picture is scaled to the coordinates.
     */
    public void setImage(FileInlineObject file, String filter, Drawable placeholder, Object parentObject, int cacheType) {
        this.placeholder = placeholder;
        // Files are compared by identity; passing the same object again keeps the decoded bitmap
        // and changes only the placeholder.
        if (file != currentFile) {
            currentFile = file;
            // Cleared so that decode, which returns early on an existing bitmap, reads the new
            // file.
            bitmap = null;
            if (attached) {
                decode();
            }
        }
        invalidateParent();
    }

    private void decode() {
        // An existing bitmap means the work is done, so repeated onAttached calls decode nothing.
        if (currentFile == null || bitmap != null) {
            return;
        }
        Bitmap result = null;
        try {
            File local = currentFile.getDownloadedFile();
            if (local != null && local.exists()) {
                result = BitmapFactory.decodeFile(local.getAbsolutePath());
            }
            // The fallback when there is no local file or it failed to decode.
            if (result == null && currentFile.thumb_inline != null) {
                byte[] bytes = Base64.decode(currentFile.thumb_inline, Base64.DEFAULT);
                result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            result = null;
        }
        bitmap = result;
        if (bitmap != null) {
            bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            bitmapPaint.setShader(null);
        }
    }

    /** Draws the picture as a circle at the coordinates, or the placeholder when there is none. */
    public void draw(Canvas canvas) {
        if (bitmap != null && bitmapPaint.getShader() != null) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // A centre crop: the larger ratio makes the image cover the whole box. Example: a
            // 100x50 bitmap in a 54x54 box scales by max(0.54, 1.08) = 1.08 to 108x54, then shifts
            // x by (54 - 108) / 2 = -27.
            float scale = Math.max(imageW / (float) bitmap.getWidth(), imageH / (float) bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(imageX + (imageW - bitmap.getWidth() * scale) / 2f, imageY + (imageH - bitmap.getHeight() * scale) / 2f);
            bitmapPaint.getShader().setLocalMatrix(matrix);
            drawRect.set(imageX, imageY, imageX + imageW, imageY + imageH);
            // Only the oval is painted, which cuts the square crop into a circle.
            canvas.drawOval(drawRect, bitmapPaint);
        } else if (placeholder != null) {
            placeholder.setBounds(imageX, imageY, imageX + imageW, imageY + imageH);
            placeholder.draw(canvas);
        }
    }

    /** The cell came on screen: decode the current file. */
    public void onAttached() {
        attached = true;
        decode();
        invalidateParent();
    }

    /** The cell left the screen: drop the decoded picture. */
    public void onDetached() {
        attached = false;
        // The shader is cleared too, because draw tests both; with no shader it falls back to the
        // placeholder.
        bitmap = null;
        bitmapPaint.setShader(null);
    }

    private void invalidateParent() {
        if (parent != null) {
            parent.invalidate();
        }
    }
}
