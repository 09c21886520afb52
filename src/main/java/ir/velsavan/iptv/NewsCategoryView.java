/*
 * Inflates one news category cell, sets its title and loads its thumbnail over a grey placeholder.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.NewsCategoryObject;

public class NewsCategoryView {

    ImageView imageView;
    public TextView titleView;

    public View createView(Activity activity, NewsCategoryObject newsCategoryObject) {
        View view = activity.getLayoutInflater().inflate(R.layout.cell_news_category, null);
        // The layout must hold both ids, because the title is set without a null check.
        imageView = (ImageView) view.findViewById(R.id.imageView);
        titleView = view.findViewById(R.id.textView);
        titleView.setText(newsCategoryObject.title);

        GlideImageHelper.loadImageWithPlaceholder(activity, imageView, newsCategoryObject.thumb_Url, R.color.grey_500);

        return view;
    }

}
