/*
 * Fills a screen's toolbar from the root view it is given. The constructor looks up the toolbar,
 * two side containers, a centre frame and a centre image. The screen-level show methods start from
 * clearViews, then inflate buttons and titles through ToolbarImageButton and ToolbarText and add
 * them. Lookups and adds check for a missing toolbar or container, so screens without one pass
 * through. Before API 17 findViews swaps the two side ids. The shared imageButton and titleText
 * helpers keep only the views they inflated last.
 */
package app.toolbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.melvavio.main.R;

import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.SearchTabsFragment;

public class ToolbarManager {
    /**
     * addLeftView puts views into rightLayout and addRightView puts them into leftLayout.
     */
    public LinearLayout rightLayout;
    public LinearLayout leftLayout;
    /**
     * The centre frame and centreImage take turns: addCenterView shows the frame and hides the
     * image, and showIcon does the reverse.
     */
    public LinearLayout centerFrame;
    ImageView centerImage;
    public Toolbar toolbar;
    /** The bar's own view (the toolbar), for screens that restyle it; null without a toolbar. */
    public View layout;
    /**
     * Looked up only when a toolbar exists. setupSecondaryLayout leaves it invisible.
     */
    FrameLayout toolbarLay2;
    public ToolbarImageButton imageButton;
    public ToolbarText titleText;
    /**
     * Searched for the toolbar and toolbar_lay2. If it is null, toolbar stays null and most
     * methods do nothing.
     */
    View root;
    Activity activity;

    public ToolbarManager(Activity activity, View local_root_view) {
        root = local_root_view;
        this.activity = activity;
        // Must come before setupSecondaryLayout, which returns early unless findViews has set
        // toolbar.
        findViews();
        setupSecondaryLayout();
    }

    /**
     * Appends without removing earlier children; callers empty the frame with clearViews first.
     */
    public void addCenterView(View localView) {
        if (centerFrame != null) {
            centerFrame.setVisibility(View.VISIBLE);
            centerFrame.addView(localView);
        }
        if (centerImage != null) {
            centerImage.setVisibility(View.GONE);
        }
    }

    /**
     * The theme icon colour is applied with MULTIPLY. Unlike the show methods, this does not clear
     * the side containers.
     */
    public void showIcon(int resId) {
        if (centerImage != null) {
            centerImage.setVisibility(View.VISIBLE);
            centerImage.setImageResource(resId);
            centerImage.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("actionBarDefaultIcon"), PorterDuff.Mode.MULTIPLY));

        }
        if (centerFrame != null) {
            centerFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Goes to leftLayout, the side opposite the back button that addLeftView places; null views
     * are not filtered here.
     */
    public void addRightView(View localView) {
        if (leftLayout != null) {
            leftLayout.addView(localView);
        }
    }

    public void addLeftView(View localView) {
        if (rightLayout != null && localView != null) {
            // From API 17 views are appended. Before that they are inserted at index 0, so a back
            // button then a title gives container order [back, title] on API 17 and later, and
            // [title, back] before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rightLayout.addView(localView);
            } else {
                rightLayout.addView(localView, 0);
            }
        }
    }

    /**
     * Also makes the background transparent, so methods that want a colour set it after this call.
     * The centre image's visibility is left as it is.
     */
    public void clearViews() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            if (rightLayout != null) {
                rightLayout.removeAllViews();
            }
            if (leftLayout != null) {
                leftLayout.removeAllViews();
            }
            if (centerFrame != null) {
                centerFrame.removeAllViews();
            }
        }
    }

    public void findViews() {
        if (root != null) {
            toolbar = root.findViewById(R.id.toolbar);
        }
        if (toolbar != null) {
            // Before API 17 the left and right ids are swapped, so the same field names point at
            // the opposite containers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rightLayout = toolbar.findViewById(R.id.rightLayout);
                leftLayout = toolbar.findViewById(R.id.leftLayout);
            } else {
                rightLayout = toolbar.findViewById(R.id.leftLayout);
                leftLayout = toolbar.findViewById(R.id.rightLayout);
            }
            centerImage = toolbar.findViewById(R.id.toolbar_imageview_center);
            centerFrame = toolbar.findViewById(R.id.toolbar_center_frame);
        }
        // Null when the root has no toolbar.
        layout = toolbar;
        // Created even without a toolbar, so the show methods can still call the helpers.
        imageButton = new ToolbarImageButton();
        titleText = new ToolbarText();
    }

    public void setupSecondaryLayout() {
        if (toolbar != null) {
            toolbarLay2 = root.findViewById(R.id.toolbar_lay2);
            if (toolbarLay2 == null)
                return;
            LinearLayout left2, right2;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                right2 = toolbarLay2.findViewById(R.id.rightLayout2);
                left2 = toolbarLay2.findViewById(R.id.leftLayout2);
            } else {
                left2 = toolbarLay2.findViewById(R.id.leftLayout2);
                right2 = toolbarLay2.findViewById(R.id.rightLayout2);
            }
        }
        // Does nothing when toolbarLay2 was never found.
        hideLayout2();
    }

    public void hideLayout2() {
        // INVISIBLE keeps the space the layout takes, unlike GONE.
        if (toolbarLay2 != null && toolbarLay2.getVisibility() == View.VISIBLE) {
            toolbarLay2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The argument is a colour value passed straight to setBackgroundColor; callers give
     * ThemeUtils colours.
     */
    public void setBackgroundColorRes(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    public void showTitle(String title) {
        // showBackButton clears again, and the background is set after it, because clearViews
        // leaves it transparent.
        clearViews();
        showBackButton(R.drawable.arrow_back_grey);
        // Does nothing if the root has no toolbar, like the other show methods.
        setBackgroundColorRes(ThemeUtils.getColor("actionBarDefault"));
        // A local ToolbarText, so the shared titleText field keeps whatever view it held before.
        ToolbarText titleText = new ToolbarText();
        View titleView = titleText.createTitle(activity, title);
        titleText.textView.setTextColor(activity.getResources().getColor(R.color.toolbar_text_grey));
        addCenterView(titleText.view);
    }

    public void showHome(boolean showBackButton) {
        clearViews();
        setBackgroundColorRes(ThemeUtils.getColor("actionBarDefault"));
        showIcon(R.drawable.ic_home_logo);

        if (showBackButton) {
            // Built only when requested; the search button below is always added, through
            // addRightView, into leftLayout.
            View back = imageButton.createButtonWithTint(activity, R.drawable.arrow_back_grey, ThemeUtils.getColor("actionBarDefaultIcon"));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
            addLeftView(back);
        }

        View search = imageButton.createButtonWithTint(activity, R.drawable.ic_search_small_grey, ThemeUtils.getColor("actionBarDefaultIcon"));
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the activity is not a MainActivity, the cast throws and the empty catch
                // leaves the tap without effect.
                try {
                    SearchTabsFragment profileFragment = new SearchTabsFragment("", true);
                    ((MainActivity) activity).presentFragment(profileFragment);
                } catch (Exception e) {
                }
            }
        });
        addRightView(search);
    }

    /**
     * Uses an untinted white arrow and a white title, and sets no background, so the bar stays
     * transparent after clearViews.
     */
    public void showTitleWithBackArrow(Activity activity, String title) {
        clearViews();
        View back = imageButton.createButton(activity, R.drawable.ic_arrow_back_white);
        View titleView = titleText.createTitle(activity, title);
        titleText.textView.setTextColor(activity.getResources().getColor(R.color.white));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        addLeftView(back);
        addLeftView(titleView);
    }

    public void showBackButton(int resId) {
        // Anything added before this call is removed, so other views must be added after it.
        clearViews();
        View back = imageButton.createButtonWithTint(activity, resId, ThemeUtils.getColor("actionBarDefaultIcon"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        addLeftView(back);
    }

    public void showTitleWithBackAndColor(Activity activity, String title) {
        clearViews();
        View back = imageButton.createButtonWithTint(activity, R.drawable.ic_arrow_back_white, ThemeUtils.getColor("actionBarDefaultIcon"));
        View titleView = titleText.createTitle(activity, title);
        titleText.textView.setTextColor(ThemeUtils.getColor("actionBarDefaultTitle"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        addLeftView(back);
        addLeftView(titleView);
        // Set last, because clearViews at the start made the background transparent.
        if (toolbar != null) {
            toolbar.setBackgroundColor(ThemeUtils.getColor("actionBarDefault"));
        }
    }

    /**
     * Readies the bar for a screen that fills it itself (a search bar): it is cleared, given the
     * theme background and a back button, and shows the title when one is given. The screen then
     * adds its icons with addIconView and its content with addContentView.
     */
    public void setup(Activity activity, String title) {
        // Clears the bar through showBackButton before the background is set.
        showBackButton(R.drawable.arrow_back_grey);
        setBackgroundColorRes(ThemeUtils.getColor("actionBarDefault"));
        // For a null or empty title, the bar keeps only the back button.
        if (title != null && !title.isEmpty()) {
            View titleView = titleText.createTitle(activity, title);
            titleText.textView.setTextColor(ThemeUtils.getColor("actionBarDefaultTitle"));
            addLeftView(titleView);
        }
    }

    /** An action icon, on the side opposite the back button. */
    public void addIconView(View view) {
        addRightView(view);
    }

    /** The screen's own content for the middle of the bar (a search field). */
    public void addContentView(View view) {
        addCenterView(view);
    }

    /** A bar with a back button and the title, in the theme's colours. */
    public void setTitle(Activity activity, String title) {
        showTitleWithBackAndColor(activity, title);
    }

    /** Empties the bar, as every show method does first. */
    public void reset() {
        clearViews();
    }

    /**
     * Builds the same bar as showTitleWithBackArrow: a white arrow and a white title on a
     * transparent background.
     */
    public void showTitleBackWhite(Activity activity, String title) {
        clearViews();
        View back = imageButton.createButton(activity, R.drawable.ic_arrow_back_white);
        View titleView = titleText.createTitle(activity, title);
        titleText.textView.setTextColor(activity.getResources().getColor(R.color.white));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        addLeftView(back);
        addLeftView(titleView);
    }
}
