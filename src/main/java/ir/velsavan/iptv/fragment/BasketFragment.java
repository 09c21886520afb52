/*
 * Builds a page of an action bar and a centred status line, and starts one basket status request
 * each time the view is created. Until the reply comes the line says loading. A successful reply
 * is turned into text by describe(), and an API error or a transport failure shows the error text.
 * Subclasses change only getTitleRes and describe.
 */
package ir.velsavan.iptv.fragment;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.GetBasketStatusOutput;
import ir.velsavan.iptv.model.MessangerOutput;
import retrofit2.Call;

/**
 * The shop basket screen that the floating basket bubble opens when the user has one basket: it
 * asks the server for the basket status and shows how many items the basket holds.
 */
public class BasketFragment extends ActionBarHost {

    /** The basket shown; empty for the user's only basket. */
    protected final String basketId;
    /** The status line: loading, the counts, or the error. */
    protected TextView statusView;

    public BasketFragment(String basketId) {
        this.basketId = basketId;
    }

    @Override
    public View createView(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        // setAddToContainer(false) stops the host from placing the bar itself. The bar is added to
        // this frame instead, at full width above the status line.
        actionBar = createActionBar(context);
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setTitle(context.getString(getTitleRes()));
        actionBar.setAddToContainer(false);
        frame.addView(actionBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        statusView = new TextView(context);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        statusView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        statusView.setGravity(Gravity.CENTER);
        statusView.setText(R.string.floating_basket_loading);
        // The status line is centred in the frame, with a 16 dp margin on each side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.leftMargin = params.rightMargin = AndroidUtilities.dp(16);
        frame.addView(statusView, params);
        fragmentView = frame;
        // The request starts from createView, so each time the view is rebuilt the server is asked
        // again.
        loadStatus();
        return fragmentView;
    }

    /**
     * Hook for subclasses that need a different title.
     */
    protected int getTitleRes() {
        return R.string.floating_basket_title;
    }

    /** The status line for the server's answer. */
    protected String describe(Context context, GetBasketStatusOutput status) {
        // Hook for subclasses. Here the text carries total_items, formatted by NumberFormatter.
        return context.getString(R.string.floating_basket_items, NumberFormatter.formatNumber(status.total_items));
    }

    private void loadStatus() {
        MessangerApi.getInstance(currentAccount).getBasketStatus(new MessangerApi.MessangerCallback() {
            @Override
            public void onSuccess(Call call, Object response) {
                // getContext is null once the fragment is detached. That reply, or a body of
                // another type, is dropped and the loading text stays.
                Context context = getContext();
                if (context != null && response instanceof GetBasketStatusOutput) {
                    statusView.setText(describe(context, (GetBasketStatusOutput) response));
                }
            }

            @Override
            public void onApiError(MessangerOutput response) {
                // An API error and a transport failure both show the same error text.
                statusView.setText(R.string.floating_basket_error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                statusView.setText(R.string.floating_basket_error);
            }
        });
    }
}
