package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.MelvavioProfileObject;

/**
 * A photo-network page: its header (picture, counts, name, bio, follow and other buttons). The
 * page is fetched when the screen opens and the header follows every change of the page (loaded,
 * or updated by a saved edit) or of the follow state.
 */
public class MelvavioProfileFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {

    private MelvavioProfileObject profile;
    private ProfileHeaderView headerView;

    public MelvavioProfileFragment(MelvavioProfileObject profile) {
        this.profile = profile;
        fragmentName = "MelvavioProfileFragment";
    }

    private boolean isMine() {
        String myId = AppMelvavioPreferences.getInstance(currentAccount).getMyProfile().id;
        return profile.id == null || profile.id.equals(myId);
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioProfileLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioProfileUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioFollowStatusChanged);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioProfileLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioProfileUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioFollowStatusChanged);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(profile.getUsername());
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(0, AndroidUtilities.dp(56), 0, 0);
        scrollView.addView(content);
        headerView = new ProfileHeaderView(context, profile);
        content.addView(headerView, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        fragmentView = scrollView;
        getMelvavioDataManager().fetchProfile(compositeDisposable, isMine(), profile.id, true);
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (headerView == null) {
            return;
        }
        if ((id == NotificationCenter.melvavioProfileLoaded || id == NotificationCenter.melvavioProfileUpdated) && args.length > 0 && args[0] != null
                && (args[0].equals(profile.id) || profile.id == null)) {
            MelvavioProfileObject loaded = getMelvavioDataManager().profileCache.get((String) args[0]);
            if (loaded != null) {
                profile = loaded;
                actionBar.setTitle(profile.getUsername());
                headerView.setProfile(profile);
            }
        }
        headerView.updateViews();
    }
}
