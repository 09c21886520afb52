/*
 * Builds an AppRequestManager directly over Glide with an always-started lifecycle and checks that
 * its requests come as the app's own builder type. It also checks that default options set on the
 * manager, a circle crop, are carried by a load put into an ImageView. The request is read back
 * from the view through Glide's image view target, and its model and options are read through
 * reflection.
 */
package ir.jallavan.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The typed request API keeps its own builder type and the manager's default options. */
@RunWith(RobolectricTestRunner.class)
public class AppRequestManagerTest {

    /** A lifecycle that is always started, as the application's is. */
    private static final Lifecycle STARTED = new Lifecycle() {
        @Override
        public void addListener(LifecycleListener listener) {
            // onStart is called as soon as a listener is added, so the manager never waits for a
            // start before running its requests.
            listener.onStart();
        }

        @Override
        public void removeListener(LifecycleListener listener) {
        }
    };

    // Loads and the download-only request come as the app's builder; defaults set as plain
    // options (a circle crop) reach the request put into a view.
    @Test
    public void typedRequestsCarryTheManagersDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // The tree-node argument is given as a method returning an empty set, so the manager has
        // no child managers.
        AppRequestManager manager = new AppRequestManager(Glide.get(context), STARTED, Collections::emptySet, context);
        RequestBuilder<?> download = manager.downloadOnly();
        assertTrue(download instanceof AppRequestBuilder);
        manager.setDefaultRequestOptions(new RequestOptions().circleCrop());
        ImageView view = new ImageView(context);
        manager.load("https://api.example/icons/svc2.png").override(40, 40).into(view);
        // A new target over the same view finds the request that into() stored on that view.
        Request request = new DrawableImageViewTarget(view).getRequest();
        assertEquals("https://api.example/icons/svc2.png", ReflectionHelpers.getField(request, "model"));
        BaseRequestOptions<?> options = ReflectionHelpers.getField(request, "requestOptions");
        // Transformations are keyed by resource class; the Bitmap entry must be the CircleCrop
        // from the defaults.
        assertTrue(options.getTransformations().get(Bitmap.class) instanceof CircleCrop);
    }
}
