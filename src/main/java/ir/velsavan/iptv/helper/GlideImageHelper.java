package ir.velsavan.iptv.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import ir.velsavan.iptv.ApplicationLoader;
import logging.ErrorLogger;

import java.io.File;

/**
 * Utility class for Glide-based image loading and caching.
 */
public class GlideImageHelper {

    // ==================== Regular Image Loading Methods ====================

    /**
     * Loads a regular URL image with default placeholder and automatic disk caching.
     */
    public static void loadImage(Context context, ImageView imageView, String imageUrl) {
        // Shorthand for loadImageWithPlaceholder with a white color resource as placeholder.
        loadImageWithPlaceholder(context, imageView, imageUrl, app.melvavio.main.R.color.white);
    }

    /**
     * Loads a regular URL image with custom placeholder and enables automatic disk caching.
     */
    public static void loadImageWithPlaceholder(Context context, ImageView imageView, String imageUrl, int placeholderResourceId) {
        // Show the placeholder right away, so the view never keeps a stale image even if building
        // the request throws before Glide takes over the view.
        imageView.setImageResource(placeholderResourceId);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        requestOptions.centerCrop();
        requestOptions.placeholder(placeholderResourceId);
        try {
            // Glide.with can throw, for example for a destroyed activity; the failure is only
            // logged and the view keeps the placeholder.
            Glide.with(context).load(imageUrl).apply(requestOptions).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    /**
     * Loads the image into a custom target instead of the view, so the decoded bitmap can go
     * through BitmapTransformer before display. The view target asks Glide for the view's size and
     * ties the request to this view, so reusing the view cancels it.
     */
    public static void loadBitmap(Context context, ImageView imageView, String imageUrl) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        try {
            Glide.with(context).asBitmap().load(imageUrl).apply(requestOptions).into(new BitmapImageViewTarget(imageView) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // The transform uses the application context, not the passed one, so it does
                    // not hold the caller's context.
                    Bitmap bitmap = BitmapTransformer.transform(ApplicationLoader.applicationContext, resource);
                    imageView.setImageBitmap(bitmap);

                }
            });
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    // ==================== Circular Image Loading Methods ====================

    /**
     * Loads a circular URL image with default placeholder and automatic disk caching.
     */
    public static void loadCircleImage(Context context, ImageView imageView, String imageUrl) {
        // Default placeholder is a white circle shape, matching the circle crop.
        loadCircleImageWithPlaceholder(context, imageView, imageUrl, app.melvavio.main.R.drawable.shape_white_circle);
    }

    /**
     * Loads a circular URL image with custom placeholder and automatic disk caching.
     */
    public static void loadCircleImageWithPlaceholder(Context context, ImageView imageView, String imageUrl, int placeholderResourceId) {
        imageView.setImageResource(placeholderResourceId);
        try {
            RequestOptions requestOptions = new RequestOptions();
            // The placeholder is given to Glide as well as set above, so Glide shows it again
            // while this request is in flight.
            requestOptions.circleCrop().placeholder(placeholderResourceId);
            Glide.with(context).load(imageUrl).apply(requestOptions).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    /**
     * Loads a circular URL image with thumbnail support and automatic disk caching.
     */
    public static void loadCircleImageWithThumbnail(Context context, ImageView imageView, String imageUrl, int placeholderResourceId, String thumbUrl) {
        imageView.setImageResource(placeholderResourceId);
        try {
            RequestOptions options = new RequestOptions();
            options.circleCrop().placeholder(placeholderResourceId);
            // The thumbnail request shares the same options, so it is circle-cropped too and swaps
            // in smoothly until the full image arrives.
            RequestBuilder<Drawable> thumb = Glide.with(context).load(thumbUrl).apply(options);
            Glide.with(context).load(imageUrl).thumbnail(thumb).apply(options).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    // ==================== Fit Center Image Loading Methods ====================

    /**
     * Loads a fit center resource image with placeholder.
     */
    public static void loadFitCenterResource(Context context, ImageView imageView, int resourceId, int placeholderResourceId) {
        // Loads a local resource through Glide so fit-center scaling and the placeholder apply the
        // same way as for remote images.
        imageView.setImageResource(placeholderResourceId);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fitCenter();
        requestOptions.placeholder(placeholderResourceId);
        try {
            Glide.with(context).load(resourceId).apply(requestOptions).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    /**
     * Loads a fit center URL image with placeholder.
     */
    public static void loadFitCenterImage(Context context, ImageView imageView, String imageUrl, int placeholderResourceId) {
        imageView.setImageResource(placeholderResourceId);
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.fitCenter();
            requestOptions.placeholder(placeholderResourceId);
            Glide.with(context).load(imageUrl).apply(requestOptions).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    // ==================== Screen Orientation Based Loading Methods ====================

    /**
     * Loads a URL image with screen orientation support using query parameters and caching.
     */
    public static void loadOrientedImage(Context context, ImageView imageView, String imageUrl, int placeholderResourceId) {
        // Loads a remote image with a query parameter that tells the server the current screen
        // orientation.
        imageView.setImageResource(placeholderResourceId);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.placeholder(placeholderResourceId);
        
        Uri uri = null;
        if (imageUrl != null) {
            // Orientation comes from ApplicationLoader.applicationContext, not from the passed
            // context, so that field must be set before this runs.
            Configuration configuration = ApplicationLoader.applicationContext.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                uri = Uri.parse(imageUrl).buildUpon().appendQueryParameter("ooo", "l").build();
            } else {
                uri = Uri.parse(imageUrl).buildUpon().appendQueryParameter("ooo", "p").build();
            }
        }
        
        try {
            // When imageUrl is null, uri stays null and is still handed to Glide.
            Glide.with(context).load(uri).apply(requestOptions).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    /**
     * Loads a URL image with screen orientation support and thumbnail fallback using caching.
     */
    public static void loadOrientedImageWithThumbnail(Context context, ImageView imageView, String imageUrl, int placeholderResourceId, String thumbUrl) {
        // Same orientation tagging as loadOrientedImage. The thumbnail URL gets no ooo parameter,
        // so one thumbnail serves both orientations.
        imageView.setImageResource(placeholderResourceId);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.placeholder(placeholderResourceId);
        
        Uri uri = null;
        if (imageUrl != null) {
            Configuration configuration = ApplicationLoader.applicationContext.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                uri = Uri.parse(imageUrl).buildUpon().appendQueryParameter("ooo", "l").build();
            } else {
                uri = Uri.parse(imageUrl).buildUpon().appendQueryParameter("ooo", "p").build();
            }
        }
        
        try {
            // The thumbnail uses the same center-crop options, so it fills the view the same way
            // as the final image.
            RequestBuilder<Drawable> thumb = Glide.with(context).load(thumbUrl).apply(requestOptions);
            Glide.with(context).load(uri).thumbnail(thumb).apply(requestOptions).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    /**
     * Loads a center crop bitmap with automatic disk caching.
     */
    public static void loadCenterCropBitmap(Context context, ImageView imageView, String imageUrl, int placeholderResourceId) {
        // Uses a bitmap target so that a failed load sets the placeholder back explicitly.
        imageView.setImageResource(placeholderResourceId);
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.transforms(new CenterCrop());
            requestOptions.placeholder(placeholderResourceId);
            
            Glide.with(context)
                .asBitmap()
                .apply(requestOptions)
                .load(imageUrl)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Restores the placeholder on failure, because a custom target gets no
                        // error drawable by default.
                        imageView.setImageResource(placeholderResourceId);
                    }
                });
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    // ==================== File Loading Methods ====================

    /**
     * Loads an image from a file path with placeholder.
     */
    public static void loadFileWithPlaceholder(Context context, ImageView imageView, String filePath, int placeholderResourceId) {
        // Center-cropped file load. Glide shows the placeholder while the file decodes.
        RequestOptions options = new RequestOptions();
        options.placeholder(placeholderResourceId);
        options.centerCrop();
        loadFile(context, imageView, filePath, options);
    }

    /**
     * Loads an image from a file path with custom request options.
     */
    public static void loadFile(Context context, ImageView imageView, String filePath, RequestOptions requestOptions) {
        try {
            // new File throws on a null path. That error and any Glide error are swallowed without
            // logging, and the view is left unchanged.
            Glide.with(context).load(new File(filePath)).apply(requestOptions).into(imageView);
        } catch (Exception ignored) {
        }
    }

    // ==================== Resource Loading Methods ====================

    /**
     * Loads a drawable resource with no animation.
     */
    public static void loadResourceNoAnimate(Context context, ImageView imageView, int drawableResId) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        // dontAnimate stops the crossfade, so a local resource appears at once.
        requestOptions.dontAnimate();
        try {
            Glide.with(context).load(drawableResId).apply(requestOptions).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    /**
     * Loads a drawable resource with fit center and no animation.
     */
    public static void loadFitCenterResourceNoAnimate(Context context, ImageView imageView, int drawableResId) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fitCenter();
        requestOptions.dontAnimate();
        try {
            Glide.with(context).load(drawableResId).apply(requestOptions).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    // ==================== Rounded Image Loading Methods ====================

    /**
     * Loads a rounded corners URL image with 8dp corner radius and automatic disk caching.
     */
    public static void loadRoundedImage(Context context, ImageView imageView, String imageUrl) {
        // Default corner radius is 8 dp with a white placeholder.
        loadRoundedImageWithCorners(context, imageView, imageUrl, 8, app.melvavio.main.R.color.white);
    }

    /**
     * Loads a rounded corners URL image with custom placeholder and 8dp corner radius and automatic disk caching.
     */
    public static void loadRoundedImageWithPlaceholder(Context context, ImageView imageView, String imageUrl, int placeholderResourceId) {
        loadRoundedImageWithCorners(context, imageView, imageUrl, 8, placeholderResourceId);
    }

    /**
     * Loads a rounded corners URL image with custom corner radius and automatic disk caching.
     */
    public static void loadRoundedImageWithCorners(Context context, ImageView imageView, String imageUrl, int cornerRadiusDp, int placeholderResourceId) {
        imageView.setImageResource(placeholderResourceId);
        try {
            RequestOptions requestOptions = new RequestOptions();
            // CenterCrop runs before RoundedCorners, so the corners are cut from the cropped image
            // and line up with the view edges. The radius is turned from dp to px here, so 8 dp on
            // a 3x screen gives 24 px.
            requestOptions.transforms(new CenterCrop(), new RoundedCorners(ScreenUtils.dpToPx(context, cornerRadiusDp)));
            requestOptions.placeholder(placeholderResourceId);
            Glide.with(context).load(imageUrl).apply(requestOptions).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    /**
     * Loads a fit center image with rounded corners.
     */
    public static void loadFitCenterRounded(Context context, ImageView imageView, String imageUrl, int cornerRadiusDp, int placeholderResourceId) {
        imageView.setImageResource(placeholderResourceId);
        try {
            // FitCenter and then RoundedCorners, so corners are rounded on the letterboxed image,
            // not on the view bounds.
            RequestOptions requestOptions =
                    new RequestOptions()
                            .transforms(new FitCenter(), new RoundedCorners(ScreenUtils.dpToPx(context, cornerRadiusDp)))
                            .placeholder(placeholderResourceId);
            Glide.with(context).load(imageUrl).apply(requestOptions).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    // ==================== Orientation-Aware Rounded Image Loading Methods ====================

    /**
     * Loads a rounded corners URL image with screen orientation support and automatic disk caching.
     */
    public static void loadOrientedRoundedImage(Context context, ImageView imageView, String imageUrl, int cornerRadiusDp, int placeholderResourceId) {
        // Combines orientation tagging with center-crop rounding. Here the whole body is inside
        // the try, so a missing currentContext is logged rather than thrown.
        imageView.setImageResource(placeholderResourceId);
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.transforms(new CenterCrop(), new RoundedCorners(ScreenUtils.dpToPx(context, cornerRadiusDp)));
            requestOptions.placeholder(placeholderResourceId);
            
            Uri uri = null;
            if (imageUrl != null) {
                Configuration configuration = ApplicationLoader.applicationContext.getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    uri = Uri.parse(imageUrl).buildUpon().appendQueryParameter("ooo", "l").build();
                } else {
                    uri = Uri.parse(imageUrl).buildUpon().appendQueryParameter("ooo", "p").build();
                }
            }
            
            Glide.with(context).load(uri).apply(requestOptions).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    /**
     * Loads a rounded corners URL image with screen orientation support and thumbnail fallback using caching.
     */
    public static void loadOrientedRoundedImageWithThumbnail(Context context, ImageView imageView, String imageUrl, int cornerRadiusDp, int placeholderResourceId, String thumbUrl) {
        // The thumbnail shares the rounded options but not the ooo parameter.
        imageView.setImageResource(placeholderResourceId);
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.transforms(new CenterCrop(), new RoundedCorners(ScreenUtils.dpToPx(context, cornerRadiusDp)));
            requestOptions.placeholder(placeholderResourceId);
            
            Uri uri = null;
            if (imageUrl != null) {
                Configuration configuration = ApplicationLoader.applicationContext.getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    uri = Uri.parse(imageUrl).buildUpon().appendQueryParameter("ooo", "l").build();
                } else {
                    uri = Uri.parse(imageUrl).buildUpon().appendQueryParameter("ooo", "p").build();
                }
            }
            
            RequestBuilder<Drawable> thumb = Glide.with(context).load(thumbUrl).apply(requestOptions);
            Glide.with(context).load(uri).thumbnail(thumb).apply(requestOptions).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    // ==================== Special Loading Methods ====================

    /**
     * Loads a URL image with a solid color placeholder.
     */
    public static void loadColorPlaceholderImage(Context context, ImageView imageView, String imageUrl, int color) {
        // The same ColorDrawable instance serves as both the immediate image and Glide's
        // placeholder.
        ColorDrawable placeHolder = new ColorDrawable(color);
        imageView.setImageDrawable(placeHolder);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.placeholder(placeHolder);
        try {
            Glide.with(context).load(imageUrl).apply(requestOptions).into(imageView);
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
        }
    }

    // ==================== Cache Management Methods ====================

    /**
     * Cancels the load for the given target and releases its resources.
     */
    public static void clearTarget(Context context, Target<Drawable> target) {
        // A null target is ignored, so callers can pass the result of preloadImage as it is.
        if (target != null) {
            try {
                Glide.with(context).clear(target);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Preloads an image and returns a target for clearing later.
     * Caches the original data on disk.
     */
    @Nullable
    public static Target<Drawable> preloadImage(Context context, String imageUrl) {
        // A null URL returns null without starting a request.
        if (imageUrl == null) return null;
        RequestOptions requestOptions = new RequestOptions();
        // DATA caches only the fetched source bytes, so any later transformation of this URL can
        // reuse them.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
        try {
            // The returned target must be passed to clearTarget to release the preload.
            return Glide.with(context).load(imageUrl).apply(requestOptions).preload();
        } catch (Exception ex) {
            ErrorLogger.log("messsage GlideException", "Glide" + ex.getMessage());
            return null;
        }
    }
}
