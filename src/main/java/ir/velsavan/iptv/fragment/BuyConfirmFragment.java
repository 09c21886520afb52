/*
 * onPageInit lays out four rows in order: the summary, the amount, the pay button and an empty
 * result line. pay() builds a GetBuyServiceInput from credentials read from AppPreferences plus
 * the package and mobile in buyInput. It shows progress on the button, calls getBuyService, and
 * writes the outcome into the result line. The button's progress is hidden in both callbacks, so
 * the user can tap again after any answer.
 */
package ir.velsavan.iptv.fragment;

import android.view.View;

import app.melvavio.cells.BottomButtonBuilder;
import app.melvavio.main.R;
import app.network.NetworkApi;
import cells.TextViewItemBuilder;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ButtonItem;
import ir.velsavan.iptv.model.BuyInput;
import ir.velsavan.iptv.model.GetBuyServiceInput;
import ir.velsavan.iptv.model.GetBuyServiceOutput2;
import ir.velsavan.iptv.model.TextViewItem;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The last step of buying a package: shows what is bought ("number / period / package") and, on
 * the pay button, asks the content server to sell it with the stored payment session
 * (getBuyService). The package is bought only when the server says the payment went through
 * (status "OK"); any other answer is shown to the user and nothing is bought.
 */
public class BuyConfirmFragment extends PresenterFragment {

    /**
     * Supplies the amount shown, the product_type sent as package_id, and the target mobile.
     */
    private final BuyInput buyInput;
    private final String summary;
    private TextViewItemBuilder.ViewHolder resultView;
    private BottomButtonBuilder.ButtonHolder payButton;

    public BuyConfirmFragment(BuyInput buyInput, String summary) {
        this.buyInput = buyInput;
        this.summary = summary;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_presenter_base_with_just_linearlayout;
    }

    @Override
    protected void onPageInit() {
        super.onPageInit();
        actionBar.setTitle(context.getString(R.string.content_buy_confirm_title));
        TextViewItemBuilder texts = new TextViewItemBuilder(context);
        linearLayout.addView(texts.createHolder(new TextViewItem(summary)).itemView);
        // The amount line formats buyInput.amount into content_buy_amount.
        linearLayout.addView(texts.createHolder(new TextViewItem(context.getString(R.string.content_buy_amount, buyInput.amount))).itemView);
        payButton = new BottomButtonBuilder(context).build(new ButtonItem(context.getString(R.string.content_buy_pay), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        }));
        linearLayout.addView(payButton.itemView);
        // The result line starts empty and is filled only by pay()'s callbacks.
        resultView = texts.createHolder(new TextViewItem(""));
        linearLayout.addView(resultView.itemView);
    }

    private void pay() {
        AppPreferences preferences = getAppPreferences();
        GetBuyServiceInput input = new GetBuyServiceInput();
        // The token, session and pin are read from preferences on every tap, so the latest stored
        // values are sent.
        input.token = preferences.getString(AppPreferences.Key.token780);
        input.session_key = preferences.getString(AppPreferences.Key.sessionKey780);
        input.pin_key = preferences.getString(AppPreferences.Key.pinKey780);
        input.package_id = buyInput.product_type;
        input.target_mobile = buyInput.target_mobile;
        // The progress stays on the button until one of the two callbacks hides it.
        payButton.showProgress();
        NetworkApi.getInstance(currentAccount).getBuyService(input, new NetworkApi.NetworkCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                payButton.hideProgress();
                GetBuyServiceOutput2 output = (GetBuyServiceOutput2) response.body();
                // The constant is on the left, so a null status counts as a refusal and does not
                // throw.
                if ("OK".equals(output.status)) {
                    resultView.textView.setText(R.string.content_buy_done);
                } else {
                    // The server's own message is preferred; content_buy_refused is shown only
                    // when the message is null.
                    resultView.textView.setText(output.message != null ? output.message : context.getString(R.string.content_buy_refused));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                payButton.hideProgress();
                // A transport failure shows the generic load error in the result line.
                resultView.textView.setText(R.string.frag_load_error);
            }
        });
    }
}
