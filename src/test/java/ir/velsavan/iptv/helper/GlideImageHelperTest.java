/*
 * Checks where home-page images are loaded through Glide. The home screen is opened and image
 * views are found by their nearby text. The Glide request attached to each view is read back to
 * compare its source address and options. A second test shows that the other loader source leaves
 * a view untouched.
 */
package ir.velsavan.iptv.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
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
import app.services.card.ServiceIconView;
import app.services.card.ServiceSectionCard;
import app.services.card.ServiceSectionCard2;
import app.ui.ImageLoaderKt;
import ir.jallavan.services.util.ImageLoaderSource;
import testsupport.KtHome;
import testsupport.MelvViews;

/** Images of the home page reach their views through Glide. */
@RunWith(RobolectricTestRunner.class)
public class GlideImageHelperTest {

    /** The Glide request the view was given, or null. */
    private static Request requestOf(ImageView view) {
        // Glide's `ViewTarget` keeps its request in the view's tag, so a new target over the same
        // view sees the request a previous load set.
        return new DrawableImageViewTarget(view).getRequest();
    }

    private static Object urlOf(ImageView view) {
        // Reads the request's private `model` field by reflection: the value the load was started
        // from, here the URL.
        return ReflectionHelpers.getField(requestOf(view), "model");
    }

    // A service icon (through the app's default loader, Glide) and the daily
    // offer's banner are requested from their addresses into their views; the quick action's
    // picture is requested cropped to a circle.
    @Test
    public void homePageImagesAreRequestedIntoTheirViews() throws Exception {
        KtHome.open("989410000101", false);
        // The service icon is found through the "Weather" label's `ServiceIconView`.
        ImageView icon = KtHome.parentOf(KtHome.find(KtHome.screen(), "Weather"), ServiceIconView.class).findViewById(R.id.ivIcon);
        assertEquals("https://api.example/icons/svc1.png", urlOf(icon));
        // Scrolls until the offer text is attached, then takes its card's first image view as the
        // banner.
        View offer = KtHome.parentOf(KtHome.scrollTo("Half price today"), ServiceSectionCard.class);
        ImageView banner = MelvViews.first(offer, ImageView.class);
        assertEquals("https://api.example/feed/offer.jpg", urlOf(banner));
        ServiceSectionCard2 actions = KtHome.parentOf(KtHome.scrollTo("Pay bills"), ServiceSectionCard2.class);
        ImageView picture = MelvViews.first(KtHome.parentOf(KtHome.find(actions, "Pay bills"), ServiceSectionCard2.SectionItemView.class), ImageView.class);
        assertEquals("https://api.example/actions/1.png", urlOf(picture));
        // The options are also private; the transformation registered for `Bitmap` must be a
        // circle crop.
        BaseRequestOptions<?> options = ReflectionHelpers.getField(requestOf(picture), "requestOptions");
        assertTrue(options.getTransformations().get(Bitmap.class) instanceof CircleCrop);
    }

    // The other loader source starts no load and leaves the view as it was.
    @Test
    public void anotherLoaderSourceLeavesTheViewAlone() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The same address is loaded through the other source.
        ImageLoaderKt.loadImage(view, "https://api.example/icons/svc1.png", ImageLoaderSource.COIL, null);
        // No Glide request on the view and no drawable set show that nothing was loaded or
        // changed.
        assertNull(requestOf(view));
        assertNull(view.getDrawable());
    }
}
