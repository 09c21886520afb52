/*
 * onFragmentCreate looks up the post in MelvavioDataManager's cache by listInput.post_id and
 * stores it in postObject before the parent's create runs. The page then gets a sale title from
 * getTitle. fillContent adds the parent's content first and then appends a price row and a product
 * types row, but only for a post marked for sale. Each of those rows is added only when its own
 * field is present.
 */
package ir.velsavan.iptv.fragment;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.model.ListInput;

/**
 * The sale screen of a melvavio post, opened for a ListInput of kind instaPostSale: it shows the
 * post that is on sale (taken from the post cache by the input's post id) the way PostFragment
 * does, under a sale title, followed by its price and product types.
 */
public class InstaSaleFragment extends PostFragment {

    private final ListInput listInput;

    public InstaSaleFragment(ListInput listInput) {
        // No post is passed in. postObject comes from the cache in onFragmentCreate.
        super(null);
        this.listInput = listInput;
    }

    public ListInput getListInput() {
        return listInput;
    }

    @Override
    public boolean onFragmentCreate() {
        if (listInput != null && listInput.post_id != null) {
            postObject = MelvavioDataManager.getInstance(currentAccount).getCachedPost(listInput.post_id);
        }
        // postObject must be set before the parent's create runs, so the parent sees the cached
        // post.
        return super.onFragmentCreate();
    }

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.melvavioSalePost);
    }

    @Override
    protected void fillContent(Context context, LinearLayout content) {
        // The parent's content comes first, and the sale rows are appended under it.
        super.fillContent(context, content);
        // With no post, or a post not marked for sale, the page looks like a plain post apart from
        // its title.
        if (postObject == null || postObject.post == null || !postObject.post.is_for_sale) {
            return;
        }
        int padding = AndroidUtilities.dp(16);
        if (postObject.post.sale_price != null) {
            TextView price = new TextView(context);
            price.setText(context.getString(R.string.melvavioSalePrice, postObject.post.sale_price));
            price.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            price.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
            price.setPadding(padding, AndroidUtilities.dp(8), padding, 0);
            content.addView(price);
        }
        // A product types row appears only when the array has at least one entry.
        if (postObject.post.product_types != null && postObject.post.product_types.length > 0) {
            TextView types = new TextView(context);
            // The types are joined with an Arabic comma and a space, so the array {"a", "b"}
            // becomes "a، b".
            types.setText(context.getString(R.string.melvavioSaleTypes, android.text.TextUtils.join("، ", postObject.post.product_types)));
            types.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            types.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
            // Only the last row gets bottom padding.
            types.setPadding(padding, AndroidUtilities.dp(4), padding, padding);
            content.addView(types);
        }
    }
}
