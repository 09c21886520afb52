/*
 * When the TextureView's SurfaceTexture becomes available, one PostSliderView is created over it
 * at the fixed output size and sized to the surface. The player is then pointed at a new Surface
 * on the same texture, and the delegate is told last. Size changes are forwarded to the renderer,
 * and destroying the surface goes through the inherited release(). Separately, setVideoSize stores
 * the video dimensions, and onMeasure derives the view's height from its measured width.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import ir.jallavan.rghapp.RGHFilter;
import playback.VideoPlayer;

/**
 * STAND-IN for the story editor's video texture view: when its surface is ready it makes a
 * {@link PostSliderView} for it, gives the video player a surface to play into and hands the
 * renderer to its delegate. The aspect ratio follows the video size.
 */
public class VideoTextureView extends StoryTextureView {

    /** Told once the renderer for this view's surface exists. */
    public interface Delegate {
        void onRendererCreated(PostSliderView renderer);
    }

    private final VideoPlayer player;
    private Delegate delegate;
    private int videoWidth;
    private int videoHeight;

    public VideoTextureView(Context context, VideoPlayer player) {
        super(context);
        this.player = player;
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Only a surface without a renderer gets one. After release() clears the field,
                // the next available surface builds a new renderer.
                if (renderer == null) {
                    // The renderer works at RGHFilter's output size, whatever the view's size. The
                    // actual surface size is passed in separately on the next line.
                    renderer = new PostSliderView(surface, null, RGHFilter.OUTPUT_WIDTH, RGHFilter.OUTPUT_HEIGHT);
                    renderer.setSurfaceSize(width, height);
                    if (VideoTextureView.this.player != null) {
                        // The player and the renderer share the same SurfaceTexture. The Surface
                        // wrapper is made here and not kept.
                        VideoTextureView.this.player.setSurface(new Surface(surface));
                    }
                    // The delegate must be set before the surface becomes available. setDelegate
                    // only stores it, so a delegate set later is never told about an existing
                    // renderer.
                    if (delegate != null) {
                        delegate.onRendererCreated(renderer);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (renderer != null) {
                    renderer.setSurfaceSize(width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                release();
                // Returning true tells TextureView it may release the SurfaceTexture itself once
                // this callback returns.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** The video's display size; the view keeps its width and sets its height to match. */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // If either dimension is zero or less, the default measurement from super stays in place.
        if (videoWidth > 0 && videoHeight > 0) {
            int width = getMeasuredWidth();
            // For example, a measured width of 1080 with a 1920x1080 video gives 1080*1080/1920 =
            // 607. Integer division rounds down.
            setMeasuredDimension(width, width * videoHeight / videoWidth);
        }
    }
}
