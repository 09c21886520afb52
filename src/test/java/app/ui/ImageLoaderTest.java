/*
 * Checks how ImageLoaderKt chooses between image libraries, by reading back what Glide recorded on
 * each ImageView under Robolectric. A new DrawableImageViewTarget on the same view finds the
 * request Glide stored on it. Reflection then reads that request's model and options, which are
 * private.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.Request;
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

    private static BaseRequestOptions<?> optionsOf(Request request) {
        // requestOptions is a private field of the request object, read without changing it.
        return ReflectionHelpers.getField(request, "requestOptions");
    }

    // With GLIDE, loadImage asks Glide for the address into the view with the white
    // placeholder, loadImageWithSource asks for it cropped to a circle with the circle
    // placeholder; with COIL, loadImageWithSource starts nothing and leaves the view as it was.
    @Test
    public void glideLoadsTheAddressAndCoilLeavesTheView() {
        ImageView plain = new ImageView(RuntimeEnvironment.getApplication());
        // With the GLIDE source, the request's model is the exact address string passed in.
        ImageLoaderKt.loadImage(plain, "https://api.example/kt/poster.jpg", ImageLoaderSource.GLIDE, null);
        Request request = new DrawableImageViewTarget(plain).getRequest();
        assertEquals("https://api.example/kt/poster.jpg", ReflectionHelpers.getField(request, "model"));
        // The plain load uses the white colour resource as its placeholder.
        assertEquals(R.color.white, optionsOf(request).getPlaceholderId());

        ImageView round = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoaderKt.loadImageWithSource(round, "https://api.example/kt/face.jpg", ImageLoaderSource.GLIDE);
        Request circle = new DrawableImageViewTarget(round).getRequest();
        assertEquals("https://api.example/kt/face.jpg", ReflectionHelpers.getField(circle, "model"));
        // Glide keys transformations by resource class; a CircleCrop under Bitmap means the loaded
        // image is cut to a circle.
        assertTrue(optionsOf(circle).getTransformations().get(Bitmap.class) instanceof CircleCrop);
        assertEquals(R.drawable.shape_white_circle, optionsOf(circle).getPlaceholderId());

        ImageView untouched = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoaderKt.loadImageWithSource(untouched, "https://api.example/kt/face.jpg", ImageLoaderSource.COIL);
        // With COIL, no Glide request is found on the view and no drawable is set during the test.
        assertNull(new DrawableImageViewTarget(untouched).getRequest());
        assertNull(untouched.getDrawable());
    }
}
