/*
 * Loads news categories, sorts them by their order field and places each category whose list type
 * is 0 to 4 on a grid of three rows. Each cell is a third of the screen width. placeCategory
 * reserves cells in the shared grid array and stores each category's bounds as percentages of the
 * width. layoutCategories turns those percentages into pixel sizes and margins for views in a
 * frame layout. The views are rebuilt from the stored bounds on resume and on configuration
 * change. Tapping a category with a nonzero list type opens a CountdownView for it.
 */
package ir.velsavan.iptv.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.NewsCategoryView;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.helper.EventLogger;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.model.GetNewsCategoryListOutput;
import ir.velsavan.iptv.model.NewsCategoryObject;
import ir.velsavan.iptv.model.Position;

import app.network.NetworkApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Response;

public class NewsCategoryGridFragment extends PresenterFragment {
    public boolean showProgress = true;
    public ArrayList<NewsCategoryObject> categories;
    /**
     * Categories that got a place in the grid.
     */
    public ArrayList<NewsCategoryObject> visibleCategories;
    int gridRows = 3;
    int gridColumns = 100;
    /**
     * Occupancy map indexed grid[row][column]: 0 means free and 1 means taken.
     */
    int[][] grid = new int[gridRows][gridColumns];
    public int gridSpacing = 2;
    View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the category the view shows; layoutCategories sets it.
            NewsCategoryObject category = (NewsCategoryObject) v.getTag();
            EventLogger.logEvent(context, "news_category_" + category.title, "");

            // Categories with list type 0 are shown but open nothing.
            if (category.listType != 0) {
                CountdownView newsListFragment = new CountdownView(category);
                presentFragment(newsListFragment);
            }
        }
    };

    /**
     * Ascending by order. Collections.sort is stable, so equal orders keep the order the server
     * sent.
     */
    public class CategoryOrderComparator implements Comparator<NewsCategoryObject> {
        @Override
        public int compare(NewsCategoryObject t1, NewsCategoryObject t2) {
            if (t1.order < t2.order) {
                return -1;
            } else if (t1.order == t2.order) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    private void loadCategories() {
        progressBar.setVisibility(View.VISIBLE);
        NetworkApi.getInstance(currentAccount).getNewsCategoryList(new NetworkApi.NetworkCallback() {



            @Override
            public void onResponse(Call call, Response response) {
                GetNewsCategoryListOutput output = (GetNewsCategoryListOutput) response.body();
                progressBar.setVisibility(View.INVISIBLE);

                categories = output.result.categoryList;
                // Sorted before placement, because slots are handed out first come, first served,
                // so lower order values get earlier slots.
                Collections.sort(categories, new CategoryOrderComparator());

                visibleCategories = new ArrayList<>();
                for (NewsCategoryObject categoryObject : categories) {
                    // only list types 0 to 4 are shown
                    if (!(categoryObject.listType < 0 || categoryObject.listType > 4)) {
                        // A category for which no free block exists is dropped from the screen.
                        NewsCategoryObject categoryObjectWithPosition = placeCategory(categoryObject);
                        if (categoryObjectWithPosition != null)
                            visibleCategories.add(categoryObjectWithPosition);
                    }
                }

                layoutCategories();
            }

            @Override
            public void onFailure(Call call, Throwable t) {

                progressBar.setVisibility(View.INVISIBLE);
                showErrorView();
            }
        });


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutCategories();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the views. It returns early if the categories have not loaded yet.
        layoutCategories();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_presenter_base_with_just_framelayout;
    }

    @Override
    protected void onPageInit() {
        super.onPageInit();
        getFragmentView().setBackgroundColor(context.getResources().getColor(R.color.backgroundColorGrey));

        loadCategories();




    }

    @Override
    public void onRetry() {
        super.onRetry();
        loadCategories();
    }

    /**
     * Reserves a slot for the category and sets its bounds in percent of the width.
     *
     * @param categoryObject the category object
     * @return the category with its bounds, or null if no slot is free
     */
    public NewsCategoryObject placeCategory(NewsCategoryObject categoryObject) {
        // The x span is passed as rowSpan and the y span as colSpant. Position i is the row and j
        // is the column. A 2 by 1 category at i=0, j=1 gets X1=0, Y1=33.33, X2=66.67 and Y2=66.67.
        Position position = findFreeSlot(categoryObject.xAxis, categoryObject.yAxis);
        if (position.i < 0) return null;
        categoryObject.X1 = position.i * 33.3333333f;
        categoryObject.Y1 = position.j * 33.3333333f;
        categoryObject.X2 = categoryObject.X1 + categoryObject.xAxis * 33.3333333f;
        categoryObject.Y2 = categoryObject.Y1 + categoryObject.yAxis * 33.3333333f;
        return categoryObject;
    }

    /**
     * Finds the first free block of the given size in the grid and marks it as used.
     *
     * @param rowSpan  the row span
     * @param colSpant the column span
     * @return the position, or (-1, -1) if none is free
     */
    public Position findFreeSlot(int rowSpan, int colSpant) {
        // Scans column by column, and within a column from the top row down, so the leftmost
        // fitting column wins. Example on an empty grid: a block with rowSpan 2 and colSpant 1
        // lands at row 0, column 0. A second one fits neither row 1 nor row 2 of column 0, so it
        // lands at row 0, column 1.
        Position position = new Position(-1, -1);
        boolean found = false;
        for (int i = 0; i < gridColumns; i++) {
            for (int j = 0; j < gridRows; j++) {
                boolean communOne = true;
                for (int rose = 0; rose < rowSpan; rose++) {
                    for (int col = 0; col < colSpant; col++) {
                        // The bounds tests come before the array read, so grid is never indexed
                        // outside its size.
                        if ((j + rose) >= gridRows || (i + col) >= gridColumns || grid[j + rose][i + col] != 0) {
                            communOne = false;
                        }
                    }
                }
                if (communOne) {
                    for (int rose = 0; rose < rowSpan; rose++) {
                        for (int col = 0; col < colSpant; col++) {
                            // Marking the cells stops any later call from reusing them until
                            // layoutCategories resets the grid.
                            grid[j + rose][i + col] = 1;
                        }
                    }
                    found = true;
                    position.i = j;
                    position.j = i;
                    break;
                }
            }

            if (found) {
                break;
            }

        }

        return position;
    }

    void layoutCategories() {
        if (frameLayout == null)
            return;
        if (visibleCategories == null)
            return;
        // The bounds are already stored on each category, so resetting the grid here does not move
        // any view. It leaves the grid empty for a later load.
        for (int i = 0; i < gridRows; i++) {
            for (int j = 0; j < gridColumns; j++) {
                grid[i][j] = 0;
            }
        }

        frameLayout.removeAllViews();
        // Forced to left-to-right so that the X1 margin is counted from the left edge in every
        // locale.
        frameLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        frameLayout.setPadding(0, 0, 0, AndroidUtilities.dp(gridSpacing));
        // Both axes are scaled by this width, so a one-cell block is square. With 1080 px
        // available, a 1 by 1 category is 359 px on each side.
        float availableWidth = ScreenUtils.getScreenWidth((Activity) context) - AndroidUtilities.dp(gridSpacing);
        ScreenUtils.getScreenHeight((Activity) context);
        for (NewsCategoryObject category : visibleCategories) {
            NewsCategoryView view = new NewsCategoryView();


            View categoryView = view.createView((Activity) getParentActivity(), category);
            categoryView.setTag(category);
            categoryView.setOnClickListener(categoryClickListener);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) ((category.X2 - category.X1) * availableWidth / 100), (int) ((category.Y2 - category.Y1) * availableWidth / 100));
            // The margins place each view at its stored X1 and Y1, converted with the same
            // width-based scale as its size.
            layoutParams.setMargins((int) (category.X1 * availableWidth) / 100, (int) (category.Y1 * availableWidth) / 100, 0, 0);


            categoryView.setLayoutParams(layoutParams);
            frameLayout.addView(categoryView);
        }
    }


}
