/*
 * Builds the discount-code entry panel from a layout: a text input, a description, a close icon, a
 * spinner area and an apply button made by BottomButtonBuilder. createView must run first, because
 * it fills the public view fields that the other methods use. hideProgress, hideCloseAndProgress
 * and showProgress then switch the visibility of the spinner container and the close icon;
 * showProgress hides the close icon while it shows the spinner.
 */
package app.melvavio.widgets;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;

import app.melvavio.cells.BottomButtonBuilder;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.LoadingViews;
import ir.velsavan.iptv.model.ButtonItem;

public class DiscountCodeView {
    public BottomButtonBuilder.ButtonHolder buttonHolder;
    public FrameLayout buttonContainer;
    public TextView descriptionText;
    public EditText codeInput;
    public ImageView closeButton;
    public FrameLayout progressContainer;
    public View rootView;

    public View createView(Activity activity) {
        rootView = activity.getLayoutInflater().inflate(R.layout.ui_apply_discount_code, null);

        codeInput = rootView.findViewById(R.id.editText);
        closeButton = rootView.findViewById(R.id.imageViewClose);
        descriptionText = rootView.findViewById(R.id.textViewDescription);
        buttonContainer = rootView.findViewById(R.id.buttonContainerView);

        progressContainer = rootView.findViewById(R.id.frameLayoutCloseProgressContainer);
        // The spinner is put into its container right away, so showing or hiding it only requires
        // changing the container's visibility.
        LoadingViews.showLightGreyProgress(activity, progressContainer, 24);


        // The button label is Persian text meaning apply discount code.
        ButtonItem addButtonItem = new ButtonItem("اعمال کد تخفیف");
        buttonHolder = new BottomButtonBuilder(activity).createButtonHolder(addButtonItem);
        buttonHolder.buttonView.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        buttonHolder.buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // The button fills the container width. Its own height is switched to wrap content after
        // it is attached, overriding whatever height the builder set.
        buttonContainer.addView(buttonHolder.itemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonHolder.buttonView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // The close icon starts invisible; none of the visibility methods below makes it visible.
        closeButton.setVisibility(View.INVISIBLE);
        return rootView;
    }

    public void hideProgress() {
        progressContainer.setVisibility(View.INVISIBLE);
    }

    public void hideCloseAndProgress() {
        closeButton.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.INVISIBLE);
    }

    public void showProgress() {
        closeButton.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
    }
}
