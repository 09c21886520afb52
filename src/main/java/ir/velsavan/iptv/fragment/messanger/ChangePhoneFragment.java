/*
 * Shows the account's stored phone number with an explanation and a button that opens the
 * change-number sign-in activity. Everything is built once in createView: the action bar, two
 * texts and the button, stacked vertically. The only runtime step is the button tap, which
 * launches that activity for the current account if the fragment still has a parent activity.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.loginIntro.LoginActivityRequestChangeNumber;
import ir.velsavan.iptv.model.FragmentType;

/**
 * "Change number" from privacy settings: shows the account's current number, explains what
 * changing it does, and starts the sign-in flow that requests and verifies the new number.
 */
public class ChangePhoneFragment extends ActionBarHost {

    /** How the screen was opened (privacy settings pass 3); kept for the flow it starts. */
    private final int type;

    public ChangePhoneFragment(int type) {
        this.type = type;
        fragmentType = FragmentType.Messenger;
        fragmentName = "ChangePhoneHelpActivity";
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setTitle("تغییر شماره");

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        // A view can have only one parent, and addView would throw if the bar were still attached
        // elsewhere, so it is detached first.
        if (actionBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) actionBar.getParent()).removeView(actionBar);
        }
        layout.addView(actionBar, LayoutHelper.createLinear(-1, -2));

        TextView numberView = new TextView(context);
        numberView.setTextSize(20);
        numberView.setGravity(Gravity.CENTER);
        numberView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        // Read once when the view is built; a missing number shows as an empty line.
        String phone = AppPreferences.getInstance(currentAccount).getString(AppPreferences.Key.phone);
        numberView.setText(phone != null ? phone : "");
        layout.addView(numberView, LayoutHelper.createLinear(-1, -2, Gravity.CENTER_HORIZONTAL, 24, 32, 24, 0));

        TextView infoView = new TextView(context);
        infoView.setTextSize(15);
        infoView.setGravity(Gravity.CENTER);
        infoView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        infoView.setText("با تغییر شماره، همه‌ی گفتگوها، پیام‌ها و مخاطبین شما به شماره‌ی جدید منتقل می‌شوند.");
        layout.addView(infoView, LayoutHelper.createLinear(-1, -2, Gravity.CENTER_HORIZONTAL, 24, 16, 24, 0));

        Button changeButton = new Button(context);
        changeButton.setText("تغییر شماره");
        changeButton.setOnClickListener(v -> {
            // The tap does nothing when the fragment is no longer attached to an activity.
            Activity activity = getParentActivity();
            if (activity != null) {
                // The activity gets the current account so the new number is requested for that
                // account.
                activity.startActivity(LoginActivityRequestChangeNumber.newIntent(activity, currentAccount));
            }
        });
        layout.addView(changeButton, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));

        fragmentView = layout;
        return fragmentView;
    }
}
