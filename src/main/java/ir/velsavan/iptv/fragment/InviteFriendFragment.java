/*
 * Shows a form that invites a friend by mobile number and name. It contains a description, two
 * inputs and an invite button. On click the number is reduced to the 09xxxxxxxxx form and checked,
 * then sent through NetworkApi.inviteFriend. After a valid reply the inputs are cleared and a
 * share chooser opens with the message returned by the server.
 */
package ir.velsavan.iptv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;

import app.network.NetworkApi;
import app.melvavio.cells.BottomButtonBuilder;
import app.melvavio.cells.EditTextItemBuilder;
import cells.TextViewItemBuilder;
import app.melvavio.main.R;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.EventLogger;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.ButtonItem;
import ir.velsavan.iptv.model.EditTextItem;
import ir.velsavan.iptv.model.InviteFriendInput;
import ir.velsavan.iptv.model.InviteFriendOutput;
import ir.velsavan.iptv.model.TextViewItem;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

public class InviteFriendFragment extends PresenterFragment {
    /**
     * Matches 11 digits: "09" followed by nine more, e.g. "09121234567".
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^09\\d{9}$");

    EditTextItemBuilder.ViewHolder phoneInput;
    EditTextItemBuilder.ViewHolder nameInput;
    private TextViewItemBuilder.ViewHolder descriptionView;

    /**
     * matches() needs the whole string to fit, so extra characters before or after fail.
     */
    private boolean isValidMobile(String phone) {
        return MOBILE_PATTERN.matcher(phone).matches();
    }

    @Override
    protected void initViews() {
        super.initViews();
        getFragmentView().setBackgroundColor(context.getResources().getColor(R.color.backgroundColorGrey));
        progressView.setVisibility(View.INVISIBLE);
        actionBar.setTitle("دعوت از دوستان");

        buildInviteForm();
    }

    /**
     * The description holder is built first but added last, so it shows below the invite button; a
     * blank "  " text row acts as a top spacer.
     */
    void buildInviteForm() {

        String inviteFormatMessage = "اسم و شماره موبایل دوستای خودتون رو وارد کنین، ازشون بخواین اپ رو گوشیشون نصب کنن." +
                " به ازای هر دوست دعوت شده، 2 امتیاز توی باشگاه دریافت می کنین.";

        TextViewItem textViewItem = new TextViewItem(inviteFormatMessage);
        TextViewItemBuilder textViewItemBuilder = new TextViewItemBuilder(context);
        descriptionView = textViewItemBuilder.createHolder(textViewItem);

        EditTextItemBuilder editTextItemBuilder = new EditTextItemBuilder(context);
        EditTextItem editTextItem1 = new EditTextItem("", "شماره ی موبایل دوست شما (09xxxxxxxxx)");
        EditTextItem editTextItem2 = new EditTextItem("", "اسم دوست شما");
        phoneInput = editTextItemBuilder.createHolder(editTextItem1);
        phoneInput.editText.setInputType(InputType.TYPE_CLASS_PHONE);
        nameInput = editTextItemBuilder.createHolder(editTextItem2);

        linearLayout.addView(textViewItemBuilder.createHolder(new TextViewItem("  ")).itemView);
        linearLayout.addView(phoneInput.itemView);
        linearLayout.addView(nameInput.itemView);

        BottomButtonBuilder.ButtonHolder inviteButton = (BottomButtonBuilder.ButtonHolder) new BottomButtonBuilder(context).build(new ButtonItem("دعوت", new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Spaces are removed before digit normalization, so "0912 123 4567" becomes
                // "09121234567".
                String mobile = NumberFormatter.normalizeDigits(phoneInput.editText.getText().toString().replace(" ", "").trim());
                final String name = nameInput.editText.getText().toString().trim();
                // Strips a '+', up to two leading zeros, then "98". Traces: "+989121234567"
                // becomes "9121234567", "09121234567" becomes "9121234567", and "00989121234567"
                // becomes "9121234567".
                if (mobile.startsWith("+")) {
                    mobile = mobile.substring(1);
                }
                if (mobile.startsWith("0")) {
                    mobile = mobile.substring(1);
                }
                if (mobile.startsWith("0")) {
                    mobile = mobile.substring(1);
                }
                if (mobile.startsWith("98")) {
                    mobile = mobile.substring(2);
                }

                // The result is empty when nothing is typed, or only "+98", "0" or "00".
                if (mobile.length() == 0) {
                    ToastHelper.show(context, "لطفا شماره موبایل را وارد کنید");
                } else {
                    // A single leading 0 is put back, so each traced form above becomes
                    // "09121234567" before the pattern check.
                    mobile = "0" + mobile;
                    if (!isValidMobile(mobile)) {
                        ToastHelper.show(context, "لطفا شماره موبایل را به درستی وارد کنید");
                    } else {
                        EventLogger.logEvent(context, "invite", "click_invite_friend");
                        // Disables the button so it cannot be pressed again while the request
                        // runs; both callbacks enable it again.
                        view.setEnabled(false);
                        progressView.setVisibility(View.VISIBLE);
                        InviteFriendInput input = new InviteFriendInput();
                        input.friend_mobile = mobile;
                        input.friend_name = name;

                        NetworkApi.getInstance(currentAccount).inviteFriend(input, new NetworkApi.NetworkCallback() {
                            @Override
                            public void onFailure(Call call, Throwable throwable) {
                                view.setEnabled(true);
                                progressView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                view.setEnabled(true);
                                progressView.setVisibility(View.INVISIBLE);
                                InviteFriendOutput output = (InviteFriendOutput) response.body();
                                // On is_valid the inputs are cleared and a plain-text ACTION_SEND
                                // chooser opens with output.share_message.
                                // FLAG_ACTIVITY_NEW_DOCUMENT asks Android to open it as its own
                                // document task.
                                if (output.is_valid) {
                                    ToastHelper.show(context, "دعوت از دوست شما ثبت شد,لطفا متن دعوت را برای دوست خود ارسال کنید");
                                    nameInput.editText.setText("");
                                    phoneInput.editText.setText("");
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, output.share_message);
                                    context.startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری با: "));

                                } else {
                                    view.setEnabled(true);
                                    // Otherwise the toast shows the server's message.
                                    ToastHelper.show(context, "" + output.message);
                                }
                                // Runs after any response. The screen below this one (the one
                                // that opened it), if a PredictionAdapter, is flagged needsRefresh.
                                int below = MainActivity.fragmentStack.indexOf(InviteFriendFragment.this) - 1;
                                // indexOf gives -1 when this fragment is not in the stack, so
                                // below is -2, and at index 0 below is -1; both cases yield null.
                                ActionBarHost actionBarHost = below >= 0 ? MainActivity.fragmentStack.get(below) : null;
                                if (actionBarHost != null && actionBarHost instanceof PredictionAdapter) {
                                    ((PredictionAdapter) actionBarHost).needsRefresh = true;
                                }

                            }
                        });
                    }
                }
            }

        }));

        linearLayout.addView(inviteButton.itemView);
        linearLayout.addView(descriptionView.itemView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_presenter_base_with_just_linearlayout;
    }

}
