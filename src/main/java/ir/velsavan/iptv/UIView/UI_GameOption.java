/*
 * Drives one answer row of a game screen in a fixed call order. createView inflates the row, tags
 * the root with this object and leaves it hidden. bind shows an option's text, setProgress turns
 * the row into a result bar with a count, and reset or hideProgress restore the plain look. A
 * click on the root goes to the OnOptionClickListener with this wrapper. `option` holds the bound
 * GameOptionObject only from bind until setProgress or reset, and every other method uses the
 * views and context that createView assigns, so createView must run first.
 */
package ir.velsavan.iptv.UIView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.LoadingViews;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.GameOptionObject;

public class UI_GameOption {
    public View rootView;
    public Context context;
    public TextView primaryText;
    public TextView secondaryText;
    public GameOptionObject option;
    public ProgressBar progressBar;
    private FrameLayout progressContainer;
    public OnOptionClickListener listener;

    /**
     * Picks the progress drawable in setProgress; notSelected and any unmatched value fall through
     * to the default drawable.
     */
    public enum OptionStateEnum {
        red,
        green,
        notSelected,
        greenSelected
    }

    public void reset() {
        option = null;
        rootView.setVisibility(View.VISIBLE);
        primaryText.setText("");
        secondaryText.setText("");
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.game_option_progress));
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the wrapper back from the root tag set in createView and passes it on; any exception
     * from the cast or the callback is caught and dropped, so a click never throws.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                UI_GameOption ui_gameOption = (UI_GameOption) rootView.getTag();
                if (listener != null) {
                    listener.onOptionClicked(ui_gameOption);
                }
            }catch (Exception x){

            }
        }
    };

    public View createView(Activity activity, OnOptionClickListener optionClickListener) {
        rootView = activity.getLayoutInflater().inflate(R.layout.row_game_option, null);
        primaryText = rootView.findViewById(R.id.textViewRight);
        secondaryText = rootView.findViewById(R.id.textViewLeft);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressContainer = rootView.findViewById(R.id.progressBarContainer);
        // LoadingViews shows a grey spinner inside progressContainer; hideProgress below sets the
        // container GONE until showLoading makes it visible again.
        LoadingViews.showGreyProgress(activity, progressContainer, 24);
        listener = optionClickListener;
        context = activity;
        rootView.setVisibility(View.INVISIBLE);
        rootView.setOnClickListener(clickListener);
        rootView.setTag(this);
        hideProgress();
        option = null;
        return rootView;
    }

    public void bind(GameOptionObject bindedOption) {
        option = bindedOption;
        rootView.setVisibility(View.VISIBLE);
        primaryText.setText(option.text);
        secondaryText.setText("");
        progressBar.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.GONE);
        hideProgress();
    }

    /**
     * Turns the row into a result bar. The count text shows the formatted progress and is made
     * INVISIBLE, which keeps its space, when inVisibleCount is true. The bar fill is progress as a
     * whole percent of max.
     */
    public void setProgress(int progress, int max, OptionStateEnum state, boolean inVisibleCount) {
        option = null;
        progressContainer.setVisibility(View.GONE);
        secondaryText.setText(NumberFormatter.format(progress));
        if (inVisibleCount)
            secondaryText.setVisibility(View.INVISIBLE);
        else
            secondaryText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // A non-positive max becomes 1 so the division is safe; progress 2 with max 0 then gives
        // 200, which is capped to 100 below.
        if (max <= 0)
            max = 1;

        // percentage, kept between 3 and 100 so a sliver of the bar always shows
        int v = progress * 100 / max;
        if (v < 0)
            v = 0;
        // Worked: progress 7 with max 400 gives 700/400 = 1, raised to 3; progress 250 with max
        // 200 gives 125, cut to 100.
        if (v < 3)
            v = 3;
        if (v > 100)
            v = 100;
        // Sets progress only when the value differs, so repeated calls with the same numbers leave
        // the bar untouched.
        if (progressBar.getProgress() != v)
            progressBar.setProgress(v);
        if (state == OptionStateEnum.red) {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.game_option_progress_red));
        } else if (state == OptionStateEnum.green) {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.game_option_progress_green));
        } else if (state == OptionStateEnum.greenSelected) {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.game_option_progress_green_selected));
        } else {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.game_option_progress));
        }
    }

    /**
     * Switches the bar to the selected-option drawable without changing its progress value, and
     * hides the spinner.
     */
    public void setSelectedStyle() {
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.shape_game_selected_option));
        progressBar.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
    }

    public void hideProgress() {
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.game_option_progress));
        progressBar.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Shows both the loading drawable on the bar and the spinner container; hideProgress or bind
     * undoes both.
     */
    public void showLoading() {
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.shape_game_selected_option_loading));
        progressBar.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    public interface OnOptionClickListener {
        void onOptionClicked(UI_GameOption option);
    }
}
