/*
 * Lays out banner cells at a 16:9 ratio and loads each banner image with rounded corners.
 * getBannerHeight takes the height from a fixed dimension for small banners, or derives it from a
 * dp width capped at 80% of the screen width. onCreateViewHolder sizes each new cell from that
 * height. smallBanner and bannerWidthDp therefore have to be set before views are created to
 * affect them.
 */
package app.melvavio.cells;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.model.BannerObjectAbs;

import presenter.PresenterItem;

public class BannerAdapter extends PresenterItem<BannerObjectAbs, BannerAdapter.BannerHolder> {

    public float bannerWidthDp = 450;
    public boolean smallBanner = false;
    private Context context;

    public BannerAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Example: if AndroidUtilities.dp(450) gives 1350 on a 1080 px wide screen, the cap of 864
     * applies, and the height is 864 * 9 / 16 = 486.
     */
    public int getBannerHeight() {
        float bannerHeight;
        if (smallBanner) {
            bannerHeight = context.getResources().getDimension(R.dimen.cell_small_banner_height);
        } else {
            float bannerWidth = AndroidUtilities.dp(bannerWidthDp);
            if (bannerWidth > ScreenUtils.getScreenWidth((Activity) context) * 0.8f) {
                bannerWidth = ScreenUtils.getScreenWidth((Activity) context) * 0.8f;
            }
            bannerHeight = bannerWidth * 9 / 16f;
        }
        return (int) bannerHeight;
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, BannerObjectAbs item) {
        super.onBindViewHolder(holder, item);
        // The corner value 10 and a white colour resource are handed to GlideImageHelper along
        // with the image URL.
        GlideImageHelper.loadRoundedImageWithCorners(context, holder.bannerImage, item.image_url, 10, R.color.white);
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parentView) {
        View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_banner, parentView, false);

        // 0x10 is 16, so the width is height * 16 / 9. With a height of 486 this gives 864, the
        // same as the capped width.
        view.setLayoutParams(new FrameLayout.LayoutParams((int) (getBannerHeight() * 0x10 / 9f), getBannerHeight()));
        BannerHolder holder = new BannerHolder(view);
        return holder;
    }

    public class BannerHolder extends BaseViewHolder<BannerObjectAbs> {
        public ImageView bannerImage;

        public BannerHolder(View view) {
            super(view);
            bannerImage = (ImageView) view.findViewById(R.id.imageViewBanner);
        }
    }
}
