package actions;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.melvavio.main.R;
import ir.jallavan.messenger.NotificationCenter;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.PostFragment;
import ir.velsavan.iptv.fragment.ProfileCreateFragment;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.StoryObject;
import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * Carries out what a tap asks for outside the current screen: opening links and screens,
 * copying and sharing text, and switching the melvavio page the user acts as. It works on the
 * shown main activity, or on the application context when there is none.
 */
public class ActionHandler {

    private Context context() {
        MainActivity activity = ApplicationLoader.mainActivity;
        return activity != null ? activity : ApplicationLoader.applicationContext;
    }

    private void start(Intent intent) {
        Context context = context();
        if (context == null) {
            return;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast(context, context.getString(R.string.noAppForAction));
        }
    }

    /** Opens a web address (a bare host gets http://); empty links do nothing. */
    public void openLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        String url = link.contains("://") ? link : "http://" + link;
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Puts the link on the clipboard and says so. */
    public void copyLink(String link) {
        Context context = context();
        if (context == null || link == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
            ToastHelper.showToast(context, context.getString(R.string.linkCopied));
        }
    }

    /** Offers the text to other apps through the system share sheet. */
    public void shareText(String text) {
        Context context = context();
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        start(Intent.createChooser(send, context.getString(R.string.shareWith)));
    }

    public void shareLink(String link) {
        shareText(link);
    }

    /**
     * Shares a post's link. The in-app sheet that sends it to chats is not part of this build,
     * so the link goes through the share sheet, where the app's own chats are offered too.
     */
    public void sharePostInternal(MelvavioPostObject postObject) {
        if (postObject != null && postObject.post != null) {
            shareText(postObject.post.share_url);
        }
    }

    /** Shares a story's media address, the same way as sharePostInternal. */
    public void sendStory(StoryObject storyObject) {
        if (storyObject != null) {
            shareText(storyObject.full_file_url != null ? storyObject.full_file_url : storyObject.full_thumbnail_url);
        }
    }

    /** Opens the screen that makes a new melvavio page. */
    public void openCreateProfile() {
        MainActivity activity = ApplicationLoader.mainActivity;
        if (activity != null) {
            activity.presentFragment(new ProfileCreateFragment());
        }
    }

    /** Opens a page by its address on the app's web host. */
    public void openProfile(MelvavioProfileObject profile) {
        if (profile == null || TextUtils.isEmpty(profile.username)) {
            return;
        }
        Context context = context();
        if (context != null) {
            openLink("https://" + context.getString(R.string.appHostDomainPlain) + "/" + profile.username);
        }
    }

    /** Shows a post on its own screen when openPost is set; otherwise the post is only loaded. */
    public void showPost(MelvavioPostObject postObject, boolean openPost) {
        MainActivity activity = ApplicationLoader.mainActivity;
        if (openPost && postObject != null && activity != null) {
            activity.presentFragment(new PostFragment(postObject));
        }
    }

    /** Makes this page the one the user acts as, and tells the page lists. */
    public void selectProfile(MelvavioProfileObject profile) {
        int account = UserConfig.selectedAccount;
        AppMelvavioPreferences.getInstance(account).setActiveProfile(profile);
        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.profileListUpdated);
    }
}
