package ir.velsavan.iptv.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.FrameLayout;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ActionBarLayoutHost;
import ir.jallavan.rghapp.StoryEditCallback;
import ir.jallavan.rghapp.melvavioPostSlider.PendingTask;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.helper.StoryStickerPickerLayout;
import ir.velsavan.iptv.helper.TouchGeometry.BrushPoint;
import ir.velsavan.iptv.model.WidgetStoryObject;
import logging.ErrorLogger;
import java.io.File;
import java.util.ArrayList;

public class AddStoryFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate, StoryEditCallback {
    String mediaPath;
    int currentMode;
    private PendingTask pendingTask;
    private StoryEditorLayout textEditor;

    private float lastDistance;
    private AddStoryMediaType mediaType;
    private ActionBarLayoutHost filterBuilder;
    private WidgetStoryObject widgetObject;


    /**
     * Width and height are read from the metadata first. When a MediaPlayer can be created, its
     * dimensions replace them. If both fail, 0x0 is passed on.
     */
    public void loadVideoSize(String path) {
        int w = 0, h = 0;
        android.media.MediaMetadataRetriever retriever = null;
        try {
            retriever = new android.media.MediaMetadataRetriever();
            retriever.setDataSource(path);
            String vw = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (vw != null) w = Integer.parseInt(vw);
            String vh = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (vh != null) h = Integer.parseInt(vh);
        } catch (Exception ignored) {
        } finally {
            // Release is wrapped on its own so that a failure there does not escape the finally
            // block.
            if (retriever != null) try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        try {
            android.media.MediaPlayer mp = android.media.MediaPlayer.create(ir.velsavan.iptv.ApplicationLoader.applicationContext, Uri.fromFile(new File(path)));
            if (mp != null) {
                w = mp.getVideoWidth();
                h = mp.getVideoHeight();
                mp.release();
            }
        } catch (Exception ignored) {
        }
        fitContentSize(w, h);
        ErrorLogger.log("AddStoryFragment", "video " + w + " " + h);
    }

    @Override
    public void onColorPickerResult(int argb, int hue, int sat) {
        ErrorLogger.log("AddStoryFragment", "onColorPickerResult " + argb + " " + hue + " " + sat);
        if (textEditor != null) {
            textEditor.applyColorPickerResult(argb, hue, sat);
        }
    }

    @Override
    public boolean onBackPressed() {


        // An open sticker picker eats the back press: it is hidden, listeners are told the story
        // changed, and false is returned without calling the superclass.
        if (textEditor != null && textEditor.stickerPicker != null && !textEditor.stickerPicker.isHidden()) {
            textEditor.stickerPicker.hide();
            if (textEditor.delegates != null) {
                for (StoryChangeListener delegate : textEditor.delegates) {
                    delegate.onStoryChanged();
                }
            }
            return false;
        }


        return super.onBackPressed();
    }


    public AddStoryFragment(String path, boolean isVideo, WidgetStoryObject widgetObject, float lastDistance) {
        this.mediaPath = path;
        this.mediaType = isVideo ? AddStoryMediaType.Video : AddStoryMediaType.Picture;
        this.widgetObject = widgetObject;
        this.lastDistance = lastDistance;
        setupFragmentOptions();
    }

    public AddStoryFragment(WidgetStoryObject widgetObject, float lastDistance) {
        this.mediaType = AddStoryMediaType.None;
        // This constructor has no media file and takes its path from getPicturePath.
        this.mediaPath = getPicturePath();
        this.widgetObject = widgetObject;
        this.lastDistance = lastDistance;
        setupFragmentOptions();
    }

    public AddStoryFragment() {
        setupFragmentOptions();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.add_story_fragment;
    }


    public static class FrameLayoutPaint extends FrameLayout {
        float lastX;

        float lastY;
        private final ArrayList<MyPath> paths = new ArrayList<>();
        private float prevX;
        Bitmap bitmap;
        private float prevY;
        Canvas canvas;
        private Path currentPath;
        private final ArrayList<BrushPoint> currentPoints;
        Paint bitmapPaint;
        private final Brush brush;
        int color;
        float brushSize;

        public FrameLayoutPaint(Context context, int maxSize, int maxSize1) {
            super(context);
            setWillNotDraw(false);
            this.setBackgroundColor(0);
            this.setBackground(ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.transparent));
            // The stroke bitmap is fixed at the size given at construction. Strokes beyond it are
            // clipped.
            this.bitmap = Bitmap.createBitmap(maxSize, maxSize1, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.bitmap);
            this.currentPath = new Path();
            this.currentPoints = new ArrayList<>();
            this
                    .bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Every stroke reuses this one brush. Saved strokes hold clones of it.
            brush = new Brush(Brush.BrushType.Paint, Color.WHITE, 0.5f, 0, false);

            color = Color.WHITE;
            brushSize = 0.5f;
        }

        private void startStroke(float x, float y) {
            if (brush == null) return;
            if (brush.type == Brush.BrushType.Paint || brush.type == Brush.BrushType.PaintAndShadow || brush.type == Brush.BrushType.Erase) {
                currentPath = new Path();
                currentPath.moveTo(x, y);

            } else if (brush.type == Brush.BrushType.Bitmap) {
                currentPoints.clear();
                drawBrushStamp(brush, x, y);
                currentPoints.add(new BrushPoint(x, y));
            }

            lastX = x;
            lastY = y;
            prevX = x;
            prevY = y;
        }

        /**
         * Continue stroke
         */
        private void continueStroke(float x, float y) {
            if (brush == null) return;
            if (brush.type == Brush.BrushType.Paint || brush.type == Brush.BrushType.PaintAndShadow || brush.type == Brush.BrushType.Erase) {
                // The curve goes to the midpoint of the previous and current touch, with the
                // previous touch as control point, which smooths the line. For example, previous
                // (10,10) and current (20,30) give the endpoint (15,20).
                currentPath.quadTo(prevX, prevY, (x + prevX) / 2, (y + prevY) / 2);
                // With a shadow, the canvas is rebuilt from the stored strokes before the growing
                // path is drawn. Otherwise the glow of every earlier partial path would pile up on
                // the bitmap.
                if (brush.type == Brush.BrushType.PaintAndShadow) {
                    redrawAllPaths();
                    canvas.drawPath(currentPath, brush.getShadowPaint());
                    canvas.drawPath(currentPath, brush.getPaint());
                } else {
                    canvas.drawPath(currentPath, brush.getPaint());
                }
            } else if (brush.type == Brush.BrushType.Bitmap) {
                // This is only reached for bitmap brushes, where spacing is positive as long as
                // sizePx is above zero. The division below relies on that.
                float spacing = brush.getSpacing();
                float dx = x - lastX;
                float dy = y - lastY;
                // Stamps are only added between touches when the finger moved further than the
                // spacing on some axis. The step count uses the larger axis, and the loop stops
                // before the last step because that end point is stamped below. For example,
                // dx=50, dy=10 and spacing 10 give 5 steps, so 4 in-between stamps.
                if (Math.abs(dx) > spacing || Math.abs(dy) > spacing) {
                    int steps = Math.max((int) (Math.abs(dx) / spacing), (int) (Math.abs(dy) / spacing));
                    for (int i = 1; i < steps; i++) {
                        float interpolatedX = lastX + (dx * i) / (float) steps;
                        float interpolatedY = lastY + (dy * i) / (float) steps;
                        BrushPoint point = new BrushPoint(interpolatedX, interpolatedY);
                        currentPoints.add(point);
                        drawBrushStamp(brush, point.x, point.y);
                    }
                }
                drawBrushStamp(brush, x, y);
                currentPoints.add(new BrushPoint(x, y));
            }

            lastX = x;
            lastY = y;
            prevX = x;
            prevY = y;
            invalidate();
        }

        /**
         * End stroke
         */
        private void endStroke(float x, float y) {
            if (brush == null) return;
            if (brush.type == Brush.BrushType.Paint || brush.type == Brush.BrushType.PaintAndShadow || brush.type == Brush.BrushType.Erase) {
                // The final line to the last control point closes the gap left because the curve
                // only ever reaches midpoints.
                currentPath.lineTo(prevX, prevY);
                canvas.drawPath(currentPath, brush.getPaint());
                paths.add(new MyPath(currentPath, brush));
            } else if (brush.type == Brush.BrushType.Bitmap) {
                drawBrushStamp(brush, x, y);
                currentPoints.add(new BrushPoint(x, y));
                paths.add(new MyPath(currentPoints, brush));
            }
            // A redraw from the stored list replaces the incremental drawing, so the bitmap
            // matches exactly what undo would rebuild.
            redrawAllPaths();
            invalidate();
        }

        public void setBrushColor(int color) {
            this.color = color;
            if (brush != null) {
                brush.setColor(color);
            }
        }

        public void setBrushSize(float size) {
            this.brushSize = size;
            if (brush != null) {
                brush.setSize(size);
            }
        }

        public void drawBrushStamp(Brush brush, float x, float y) {
            if (brush.animated) {
                // On animated brushes the rotation angle and the frame index both come from x+y,
                // so the same point always looks the same when strokes are replayed.
                int angle = (int) ((x + y) % 360);
                Bitmap bitmap = brush.getBitmapFrame((int) (x + y));
                canvas.save();
                canvas.translate(x, y);
                canvas.rotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                canvas.drawBitmap(bitmap, 0, 0, null);
                canvas.restore();
            } else {
                // The stamp is centered on the touch point. Animated stamps are instead drawn from
                // their top-left corner at the point.
                canvas.drawBitmap(brush.getDefaultBitmap(), x - brush.getDefaultBitmap().getWidth() / 2f, y - brush.getDefaultBitmap().getHeight() / 2f, null);
            }
        }

        public void redrawAllPaths() {
            // The whole backing bitmap is cleared first, because strokes are stored as geometry
            // and replayed in order. Erase strokes only take effect on strokes drawn before them.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (MyPath myPath : paths) {
                if (myPath.type == MyPath.TypeEnum.Path) {
                    if (myPath.brush.type == Brush.BrushType.PaintAndShadow) {
                        canvas.drawPath(myPath.path, myPath.brush.getShadowPaint());
                    }
                    canvas.drawPath(myPath.path, myPath.brush.getPaint());
                } else if (myPath.type == MyPath.TypeEnum.PointArray) {
                    for (BrushPoint point : myPath.points) {
                        drawBrushStamp(myPath.brush, point.x, point.y);
                    }
                }
            }
        }

        /**
         * Switching types keeps the last chosen color and size, which are held separately from the
         * brush.
         */
        public void setBitmapBrush(int resId, boolean animated) {
            brush.type = Brush.BrushType.Bitmap;
            brush.loadDrawable(resId, animated);
            brush.setSize(brushSize);
            brush.setColor(color);
        }

        public void setEraserBrush() {
            brush.type = Brush.BrushType.Erase;
            brush.setEraseMode();
            brush.setSize(brushSize);
        }

        public void setShadowBrush() {
            brush.type = Brush.BrushType.PaintAndShadow;
            brush.initShadowPaint();
            brush.setSize(brushSize);
            brush.setColor(color);
        }

        public void setPaintBrush() {
            brush.type = Brush.BrushType.Paint;
            brush.initStrokePaint();
            brush.setSize(brushSize);
            brush.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }

        public void undoLastPath() {
            if (paths != null && paths.size() > 0) {
                paths.remove(paths.size() - 1);
                redrawAllPaths();
                invalidate();
            }
        }

        public static class Brush {
            public enum BrushType {Bitmap, Paint, PaintAndShadow, Erase}

            public BrushType type;
            private BitmapDrawable drawable;
            private Paint strokePaint;
            private Paint shadowPaint;
            /**
             * Slot 0 holds the full-size bitmap. Slots 1 to 4 hold smaller copies that are only
             * used by animated brushes.
             */
            private final Bitmap[] bitmapFrames = new Bitmap[5];
            private Bitmap bitmap;
            int color;
            float size;
            int sizePx;
            int resId;
            boolean animated;

            public Brush(BrushType type, int color, float size, int resId, boolean animated) {
                this.color = color;
                this.size = size;
                if (type == BrushType.Bitmap)
                    this.sizePx = computeBitmapSize();
                else
                    this.sizePx = computeStrokeSize();
                this.resId = resId;
                this.animated = animated;
                this.type = type;
            }

            // ------------------- Brush Logic -------------------

            private int computeBitmapSize() {
                // Size is 0 to 1 after setSize clamps it, so a bitmap stamp is 20 to 70 before dp
                // scaling. For example, 0.5 gives 45.
                return (int) (20 + size * 50);
            }

            private int computeStrokeSize() {
                // A stroke width goes from 8 to 28 before dp scaling. For example, 0.5 gives 18.
                return (int) (8 + size * 20);
            }

            private void loadDrawable(int drawableRes, boolean isAnimated) {
                if (ApplicationLoader.mainActivity == null) return;
                this.resId = drawableRes;
                this.animated = isAnimated;
                this.drawable = (BitmapDrawable) ApplicationLoader.mainActivity.getResources().getDrawable(drawableRes);
            }

            private void initStrokePaint() {
                if (strokePaint == null) {
                    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeJoin(Paint.Join.ROUND);
                    strokePaint.setStrokeCap(Paint.Cap.ROUND);
                    strokePaint.setXfermode(null);
                }
                // The transfer mode is reset even on a paint that already exists, because a
                // previous erase leaves CLEAR set.
                strokePaint.setXfermode(null);
            }

            private void initShadowPaint() {
                if (strokePaint == null) {
                    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeJoin(Paint.Join.ROUND);
                    strokePaint.setStrokeCap(Paint.Cap.ROUND);
                    strokePaint.setXfermode(null);
                }
                if (shadowPaint == null) {
                    shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    shadowPaint.setStyle(Paint.Style.STROKE);
                    shadowPaint.setStrokeJoin(Paint.Join.ROUND);
                    shadowPaint.setStrokeCap(Paint.Cap.ROUND);
                    shadowPaint.setXfermode(null);
                }
                // This also drops any CLEAR mode left by the eraser, because the shared stroke
                // paint is reused when switching to the shadow brush.
                strokePaint.setXfermode(null);
            }

            public void setColor(int newColor) {

                this.color = newColor;

                if (type == BrushType.Bitmap) {
                    if (drawable == null) {
                        loadDrawable(resId, animated);
                    }
                    // MULTIPLY tints the drawable by the chosen color. Without a drawable loaded
                    // through a current activity, the next line fails.
                    drawable.setColorFilter(new PorterDuffColorFilter(newColor, PorterDuff.Mode.MULTIPLY));
                    int size = computeBitmapSize();
                    if (animated) {
                        for (int i = 1, count = bitmapFrames.length; i < count; i++) {
                            // Frame i is scaled by (i+5)/(count+5) of the full size. With count 5
                            // and a size of 45, this gives 6/10 to 9/10, that is dp(27), dp(31),
                            // dp(36) and dp(40).
                            int bitmapSize = AndroidUtilities.dp((i + 5) * size / (count + 5));
                            bitmapFrames[i] = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmapFrames[i]);
                            drawable.setBounds(0, 0, bitmapSize, bitmapSize);
                            drawable.draw(canvas);
                        }
                    }
                    bitmap = Bitmap.createBitmap(AndroidUtilities.dp(size), AndroidUtilities.dp(size), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, AndroidUtilities.dp(size), AndroidUtilities.dp(size));
                    drawable.draw(canvas);
                    bitmapFrames[0] = bitmap;
                } else {
                    if (type == BrushType.PaintAndShadow) {
                        initShadowPaint();
                        // With a shadow, the stroke itself stays white, and the chosen color only
                        // appears as the 8dp glow around it.
                        strokePaint.setColor(Color.WHITE);
                        shadowPaint.setColor(Color.WHITE);
                        shadowPaint.setShadowLayer(AndroidUtilities.dp(8), 0, 0, newColor);
                    } else if (type == BrushType.Erase) {
                        // Erase ignores the color: setting it only re-applies the CLEAR transfer
                        // mode.
                        setEraseMode();
                    } else {
                        initStrokePaint();
                        strokePaint.setColor(newColor);
                    }
                }
            }

            public void setSize(float newSize) {
                // Size is clamped to the range 0 to 1 so the pixel formulas stay within their
                // designed range.
                if (newSize < 0) newSize = 0;
                if (newSize > 1) newSize = 1;
                this.size = newSize;

                // Update cached drawable/animation by recreating bitmap
                if (type == BrushType.Bitmap) {
                    sizePx = computeBitmapSize();
                } else {
                    sizePx = computeStrokeSize();
                }
                // Bitmap stamps are rebuilt at the new size. Stroke brushes only change their
                // width.
                if (type == BrushType.Bitmap) {
                    if (drawable == null)
                        loadDrawable(resId, animated);
                    int size = computeBitmapSize();
                    if (animated) {
                        for (int i = 1, count = bitmapFrames.length; i < count; i++) {
                            int bitmapSize = AndroidUtilities.dp((i + 5) * size / (count + 5));
                            bitmapFrames[i] = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                            drawable.setBounds(0, 0, bitmapSize, bitmapSize);
                            Canvas canvas = new Canvas(bitmapFrames[i]);
                            drawable.draw(canvas);
                        }
                    }
                    bitmap = Bitmap.createBitmap(AndroidUtilities.dp(size), AndroidUtilities.dp(size), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, AndroidUtilities.dp(size), AndroidUtilities.dp(size));
                    drawable.draw(canvas);
                    bitmapFrames[0] = bitmap;
                } else {
                    int newStrokeSize = computeStrokeSize();
                    if (strokePaint == null) {
                        initStrokePaint();
                    }
                    strokePaint.setStrokeWidth(AndroidUtilities.dp(newStrokeSize));
                    if (type == BrushType.PaintAndShadow) {
                        if (shadowPaint == null)
                            initShadowPaint();
                        shadowPaint.setStrokeWidth(AndroidUtilities.dp(newStrokeSize));
                    }
                }
            }


            /**
             * A stroke records a clone made by this method, so later color, size or type changes
             * on the live brush never alter strokes already kept for redraw. The clone starts
             * without paints or bitmaps and builds them lazily through initBrush on first use.
             */
            @Override
            public Brush clone() {
                return new Brush(this.type, this.color, this.size, this.resId, this.animated);
            }

            public Bitmap getDefaultBitmap() {
                return getBitmapFrame(0);
            }

            public Bitmap getBitmapFrame(int frame) {
                if (type == BrushType.Bitmap) {
                    if (bitmap == null) {
                        initBrush();
                    }
                    if (animated)
                        return bitmapFrames[frame % bitmapFrames.length];
                    else return bitmap;
                } else {
                    return null;
                }
            }

            /**
             * Smoke stamps overlap less: a quarter of the scaled size instead of a twentieth.
             * Other brush types return 0.
             */
            public float getSpacing() {
                if (type == BrushType.Bitmap) {
                    if (resId == R.drawable.story_smoke) {
                        return AndroidUtilities.dp(sizePx) / 4;
                    } else {
                        return AndroidUtilities.dp(sizePx) / 20;
                    }
                }
                return 0;
            }

            public Paint getPaint() {
                if (type == BrushType.Paint || type == BrushType.PaintAndShadow || type == BrushType.Erase) {
                    if (strokePaint == null) {
                        initBrush();
                    }
                    return strokePaint;
                } else {
                    return null;
                }
            }

            public Paint getShadowPaint() {
                if (type == BrushType.PaintAndShadow) {
                    if (shadowPaint == null) {
                        initBrush();
                    }
                    return shadowPaint;
                } else {
                    return null;
                }
            }

            /**
             * Paints and bitmaps are created lazily here from the stored settings. This is the
             * path that cloned brushes take.
             */
            public void initBrush() {
                if (type == BrushType.Bitmap) {
                    loadDrawable(resId, animated);
                    setSize(size);
                    setColor(color);
                } else if (type == BrushType.Paint) {
                    initStrokePaint();
                    setSize(size);
                    setColor(color);
                } else if (type == BrushType.PaintAndShadow) {
                    initStrokePaint();
                    setSize(size);
                    setColor(color);
                } else if (type == BrushType.Erase) {
                    setSize(size);
                    // Erase sets its mode after sizing, because setSize may call initStrokePaint,
                    // which resets the transfer mode.
                    setEraseMode();
                }
            }


            public void setEraseMode() {
                if (strokePaint == null)
                    initStrokePaint();
                type = BrushType.Erase;
                // CLEAR makes the stroke wipe pixels from the backing bitmap instead of painting
                // on it. initStrokePaint resets this back to null.
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }

        }

        public static class MyPath {
            public enum TypeEnum {Path, PointArray}

            public TypeEnum type;
            public ArrayList<BrushPoint> points;
            public Path path;
            public Brush brush;

            /**
             * The brush is cloned here so undo and full redraws replay each stroke with the
             * settings it was drawn with, not with the current brush.
             */
            public MyPath(Path path, Brush brush) {
                this.type = TypeEnum.Path;
                this.path = path;
                this.brush = brush.clone();
            }

            public MyPath(ArrayList<BrushPoint> points, Brush brush) {
                this.type = TypeEnum.PointArray;
                this.points = new ArrayList<>();
                // The points are copied into a new list because the caller clears and reuses the
                // same list for the next bitmap stroke.
                this.points.addAll(points);
                this.brush = brush.clone();
            }
        }

    }
}
