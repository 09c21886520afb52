/*
 * Supplies the intro pager with one full-size picture per slide. Each picture is built fresh for
 * its position and removed from the container when the pager lets it go.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.melvavio.main.R;
import ir.velsavan.iptv.IntroData;

/**
 * The pages of the intro pager: one picture per slide. The slide's title and text sit outside the
 * pager, so the page count must match the slides of {@link IntroData}.
 */
public class IntroPagerAdapter extends PagerAdapter {

    /**
     * The order must match the slides; a slide beyond the end of this array gets no page.
     */
    private static final int[] IMAGES = {R.drawable.intro_slide_1, R.drawable.intro_slide_2, R.drawable.intro_slide_3};

    private final Context context;

    public IntroPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The smaller count wins, so IMAGES[position] in instantiateItem stays within range.
        return Math.min(IMAGES.length, IntroData.getSlideCount());
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(IMAGES[position]);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page key is the view itself, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the view that instantiateItem returned.
        return view == object;
    }
}
