/*
 * Reuses the basket page with a different title and a status line that counts the baskets as well
 * as the items.
 */
package ir.velsavan.iptv.fragment;

import android.content.Context;

import app.melvavio.main.R;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.GetBasketStatusOutput;

/**
 * The shop baskets screen that the floating basket bubble opens when the user has several
 * baskets: it shows how many baskets are open and how many items they hold together.
 */
public class BasketListFragment extends BasketFragment {

    public BasketListFragment() {
        // Passes an empty basket id; the request itself is the same as the parent's.
        super("");
    }

    @Override
    protected int getTitleRes() {
        return R.string.floating_basket_list_title;
    }

    @Override
    protected String describe(Context context, GetBasketStatusOutput status) {
        // The format takes basket_count first and total_items second, both formatted by
        // NumberFormatter.
        return context.getString(R.string.floating_basket_list_status,
                NumberFormatter.formatNumber(status.basket_count), NumberFormatter.formatNumber(status.total_items));
    }
}
