/*
 * Sets up a ViewPager of empty FrameLayout pages whose adapter reports Integer.MAX_VALUE pages, so
 * paging appears endless, and forwards its callbacks to PageChangeListener. The pager starts on a
 * large index that is a multiple of total, so that index modulo total maps to slot 0.
 * onPageSelected reports the slot and the userInitiated flag. onPageScrolled reports the raw
 * adapter position and the offset scaled to 0..100.
 */
package app.melvavio.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.ScreenUtils;

public class PagePicker {

    public View view;
    public FrameLayout rootLayout;
    public ViewPager pager;
    public boolean userInitiated;
    public int width;


    public View createView(Activity activity, int total, PageChangeListener listener) {
        view = rootLayout = new FrameLayout(activity);
        // Public flag passed unchanged to every onPageChosen call; it starts true.
        userInitiated = true;
        width = ScreenUtils.getScreenWidth(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, 20);
        pager = new ViewPager(activity);
        PagerItemAdapter pagerAdapter = new PagerItemAdapter(activity);
        pager.setAdapter(pagerAdapter);
        // Keeps up to 11 pages on each side of the current one attached; each page is an empty
        // frame.
        pager.setOffscreenPageLimit(11);
        rootLayout.addView(pager, LayoutHelper.createFrame(-1, 20));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset goes from 0 to 1, so 0.25 is reported as 25; position is not
                // reduced modulo total.
                if (listener != null)
                    listener.onPageProgress(position, positionOffset * 100);
            }

            @Override
            public void onPageSelected(int position) {
                // With total 5, a page at start + 7 reports slot 2. A selection with total 0 would
                // throw ArithmeticException.
                if (listener != null)
                    listener.onPageChosen(position % total, userInitiated);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // start near the middle of the endless adapter, on a multiple of the page count
        int start = 1073741823;
        if (total > 0) {
            // Steps down until the index divides evenly: total 10 ends at 1073741820 after three
            // steps, while total 7 needs none. With total 0 the loop is skipped.
            while (start % total != 0){
                start--;
            }
        }
        pager.setCurrentItem(start);

        return view;
    }

    public interface PageChangeListener {
        public void onPageChosen(int position, boolean userInitiated);

        public void onPageProgress(int position, float progress);
    }

    static class PagerItemAdapter extends PagerAdapter {
        private Context context;

        public PagerItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the frame that instantiateItem added for this page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The huge count lets the pager move in either direction from the middle start index
            // without reaching an end.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position is ignored; every page is a fresh empty frame.
            FrameLayout frameLayout = new FrameLayout(context);
            container.addView(frameLayout);
            return frameLayout;
        }
    }
}
