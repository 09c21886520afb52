/*
 * Inflates the order total row and looks up its basket, discount, shipping and total amount text
 * views and the discount container, exposing them as public fields. Callers must call inflateRow
 * before using any field, and must attach the returned root themselves because it is inflated
 * without a parent.
 */
package app.melvavio.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.melvavio.main.R;

public class OrderAmountRowHolder  {
    public View rootView;
    public TextView basketAmountText;
    public TextView totalAmountText;
    public TextView discountAmountText;
    public TextView shippingAmountText;
    public View discountContainer;
    public View inflateRow(Activity activity) {
        rootView = activity.getLayoutInflater().inflate(R.layout.order_final_amout_row, null);
        basketAmountText = rootView.findViewById(R.id.textViewBasketAmount);
        totalAmountText = rootView.findViewById(R.id.textViewTotalAmount);
        discountAmountText = rootView.findViewById(R.id.textViewDiscountAmount);
        shippingAmountText = rootView.findViewById(R.id.textViewShipingAmount);
        discountContainer = rootView.findViewById(R.id.basketAmoutDiscountContainer);

        return rootView;
    }

}
