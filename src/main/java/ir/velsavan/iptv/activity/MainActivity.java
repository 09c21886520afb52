package ir.velsavan.iptv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.melvavio.main.R;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.fragment.melvavio.MelvavioRefreshEvent;
import ir.velsavan.iptv.loginIntro.LoginActivity;
import ir.velsavan.iptv.loginIntro.LoginActivityRequestChangeNumber;
import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * The launcher: sends a logged-out account to the intro, and otherwise hosts the stack of
 * ActionBarHost screens, starting with a list of the screens that nothing else opens.
 */
public class MainActivity extends AppCompatActivity {

    /** The presented screens, the shown one last. */
    public static final ArrayList<ActionBarHost> fragmentStack = new ArrayList<>();

    private FrameLayout container;
    private View homeView;

    /** A screen on the main list: its title and how to build it for the signed-in account. */
    private interface ScreenFactory {
        ActionBarHost create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LoginActivity.redirectIfLoggedOut(this, UserConfig.selectedAccount)) {
            return;
        }
        ApplicationLoader.mainActivity = this;
        container = new FrameLayout(this);
        homeView = createHomeView();
        container.addView(homeView);
        setContentView(container);
    }

    /** The main screen: one row for each screen of the program that nothing else opens. */
    private View createHomeView() {
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        title.setTextSize(22);
        list.addView(title);
        addScreenRows(list);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        return scroll;
    }

    private void addScreenRows(LinearLayout list) {
        addActivityRow(list, R.string.ChangePhoneNumber, LoginActivityRequestChangeNumber.newIntent(this, UserConfig.selectedAccount));
    }

    private void addActivityRow(LinearLayout list, int titleRes, Intent intent) {
        Button row = new Button(this);
        row.setText(titleRes);
        row.setOnClickListener(v -> startActivity(intent));
        list.addView(row);
    }

    private void addScreenRow(LinearLayout list, int titleRes, ScreenFactory factory) {
        Button row = new Button(this);
        row.setText(titleRes);
        row.setOnClickListener(v -> presentFragment(factory.create()));
        list.addView(row);
    }

    /** Shows a screen on top of the stack. */
    public boolean presentFragment(ActionBarHost fragment) {
        fragment.setParentActivity(this);
        if (!fragment.onFragmentCreate()) {
            return false;
        }
        View view = fragment.createView(this);
        ActionBarHost last = getLastFragment();
        if (last != null) {
            last.onPause();
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        hideTop();
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fragmentStack.add(fragment);
        fragment.onResume();
        return true;
    }

    public boolean openFragment(ActionBarHost fragment) {
        return presentFragment(fragment);
    }

    /** The photo-network list that must reload when it is next shown (null: none). */
    public MelvavioRefreshEvent pendingRefreshEvent;

    /** Takes a refresh request for a photo-network list; it waits until that list is shown. */
    public void openFragment(MelvavioRefreshEvent event) {
        pendingRefreshEvent = event;
    }

    /** Takes a screen off the stack and shows the one under it. */
    public void removeFragment(ActionBarHost fragment) {
        if (!fragmentStack.remove(fragment)) {
            return;
        }
        fragment.onPause();
        fragment.onFragmentDestroy();
        if (fragment.getFragmentView() != null) {
            container.removeView(fragment.getFragmentView());
        }
        ActionBarHost last = getLastFragment();
        View top = last != null ? last.getFragmentView() : homeView;
        if (top != null) {
            top.setVisibility(View.VISIBLE);
        }
        if (last != null) {
            last.onResume();
        }
    }

    private void hideTop() {
        ActionBarHost last = getLastFragment();
        View top = last != null ? last.getFragmentView() : homeView;
        if (top != null) {
            top.setVisibility(View.GONE);
        }
    }

    public ActionBarHost getLastFragment() {
        return fragmentStack.isEmpty() ? null : fragmentStack.get(fragmentStack.size() - 1);
    }

    /** The object that presents screens: this activity. */
    public MainActivity getActionBarLayout() {
        return this;
    }

    @Override
    public void onBackPressed() {
        ActionBarHost last = getLastFragment();
        if (last == null) {
            super.onBackPressed();
        } else if (last.onBackPressed()) {
            removeFragment(last);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBarHost last = getLastFragment();
        if (last != null) {
            last.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActionBarHost last = getLastFragment();
        if (last != null) {
            last.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ApplicationLoader.mainActivity == this) {
            for (int i = fragmentStack.size() - 1; i >= 0; i--) {
                fragmentStack.get(i).onFragmentDestroy();
            }
            fragmentStack.clear();
            ApplicationLoader.mainActivity = null;
        }
    }
}
