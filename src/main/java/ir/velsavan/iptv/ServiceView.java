/*
 * Inflates one service cell and loads the service's image into it over a gray placeholder, keeping
 * the image view in a package-private field.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.ServiceItem;

public class ServiceView {

    ImageView imageView;

    public View createView(Activity activity, ServiceItem serviceItem) {
        View view = activity.getLayoutInflater().inflate(R.layout.cell_service, null);
        imageView = view.findViewById(R.id.imageView);
        GlideImageHelper.loadImageWithPlaceholder(activity, imageView, serviceItem.image_url, R.drawable.gray_background);

        return view;
    }

}
