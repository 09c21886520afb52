/*
 * Checks the Kotlin image-loading helpers by reading back the Glide request that each call leaves
 * on its ImageView through DrawableImageViewTarget.getRequest. The private fields of that request
 * are then read with ReflectionHelpers. The tests compare only the request's model, placeholder,
 * transformation and listeners.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.melvavio.main.R;
import ir.jallavan.services.util.ImageLoaderSource;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * Reads the private requestOptions field, which holds the placeholder and transformations the
     * load was built with. The name has to match the field in Glide's request class, or getField
     * fails.
     */
    private static BaseRequestOptions<?> optionsOf(Request request) {
        return ReflectionHelpers.getField(request, "requestOptions");
    }

    // With GLIDE, loadImage asks Glide for the address into the view with the white
    // placeholder (and the caller's listener, if any), loadImageWithSource asks for it cropped
    // to a circle with the circle placeholder; with COIL, loadImageWithSource starts nothing and
    // leaves the view as it was.
    @Test
    public void glideLoadsTheAddressAndCoilLeavesTheView() {
        ImageView plain = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoaderKt.loadImage(plain, "https://api.example/kt/poster.jpg", ImageLoaderSource.GLIDE, null);
        // A new DrawableImageViewTarget on the same view finds the request Glide stored on that
        // view, so no reference to the first target is needed.
        Request request = new DrawableImageViewTarget(plain).getRequest();
        assertEquals("https://api.example/kt/poster.jpg", ReflectionHelpers.getField(request, "model"));
        assertEquals(R.color.white, optionsOf(request).getPlaceholderId());

        ImageView round = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoaderKt.loadImageWithSource(round, "https://api.example/kt/face.jpg", ImageLoaderSource.GLIDE);
        Request circle = new DrawableImageViewTarget(round).getRequest();
        assertEquals("https://api.example/kt/face.jpg", ReflectionHelpers.getField(circle, "model"));
        // Transformations are keyed by resource class, and the Bitmap entry is the one that must
        // be the CircleCrop.
        assertTrue(optionsOf(circle).getTransformations().get(Bitmap.class) instanceof CircleCrop);
        assertEquals(R.drawable.shape_white_circle, optionsOf(circle).getPlaceholderId());

        // A listener is handed to the same load.
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
        ImageView heard = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoaderKt.loadImage(heard, "https://api.example/kt/poster.jpg", ImageLoaderSource.GLIDE, listener);
        Request withListener = new DrawableImageViewTarget(heard).getRequest();
        assertEquals(R.color.white, optionsOf(withListener).getPlaceholderId());
        // requestListeners is the request's private list. The listener being in it shows that
        // loadImage attached it to this load and did not start a separate one.
        assertTrue(((java.util.List<?>) ReflectionHelpers.getField(withListener, "requestListeners")).contains(listener));

        ImageView untouched = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoaderKt.loadImageWithSource(untouched, "https://api.example/kt/face.jpg", ImageLoaderSource.COIL);
        // With COIL, no Glide request is left on the view and no drawable, not even a placeholder,
        // has been set.
        assertNull(new DrawableImageViewTarget(untouched).getRequest());
        assertNull(untouched.getDrawable());
    }
}
