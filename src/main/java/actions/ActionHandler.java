/*
 * Turns user actions into Android intents or screen changes on the main activity. Every intent
 * goes through start. start takes its context from context(), adds FLAG_ACTIVITY_NEW_TASK when
 * that context is not an activity, and shows a toast instead of failing when no app can handle the
 * intent. Screen changes need the main activity itself and do nothing when there is none.
 * Server-supplied Link objects enter through handleLink or one of its aliases, which all behave
 * the same, and are dispatched by link type. openUsername looks a name up on the server and ends
 * in openChat or openProfile; the handler keeps no state, so one shared instance serves every
 * caller.
 */
package actions;

import ir.velsavan.iptv.model.Link;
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

    /**
     * Prefers the activity so that started screens stay in its task; the fallback application
     * context is why start has to add FLAG_ACTIVITY_NEW_TASK. Either static field may be unset, so
     * every caller checks for null.
     */
    private Context context() {
        MainActivity activity = ApplicationLoader.mainActivity;
        return activity != null ? activity : ApplicationLoader.applicationContext;
    }

    private void start(Intent intent) {
        Context context = context();
        if (context == null) {
            return;
        }
        // Android refuses to start an activity from a non-activity context without
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only for the application-context fallback.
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
        // Only null is refused, so an empty link is still copied (openLink, by contrast, ignores
        // empty links).
        if (context == null || link == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // When the clipboard service is unavailable, nothing is copied and no toast is shown.
        if (clipboard != null) {
            // The label "link" is the clip's description for the system, not its content.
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
        // The chooser makes the system show the app picker each time rather than a remembered
        // default; start still adds NEW_TASK when the context is not an activity.
        start(Intent.createChooser(send, context.getString(R.string.shareWith)));
    }

    /**
     * Links are shared as plain text, under the same rule as shareText: empty or null input does
     * nothing.
     */
    public void shareLink(String link) {
        shareText(link);
    }

    /** Sends a post to chats of the user's choice: opens the in-app share sheet over the main screen. */
    public void sharePostInternal(MelvavioPostObject postObject) {
        MainActivity activity = ApplicationLoader.mainActivity;
        // A wrapper without its server post is ignored, since the sheet shares that post.
        if (postObject != null && postObject.post != null && activity != null) {
            // The sheet takes either a post or a story, and the other slot is null. The account is
            // the one selected at the moment of the tap.
            new ir.jallavan.ui.ActionBar.SharePostSheet(UserConfig.selectedAccount, activity, postObject, null).show();
        }
    }

    /** Sends a story to chats of the user's choice, in the same sheet as sharePostInternal. */
    public void sendStory(StoryObject storyObject) {
        MainActivity activity = ApplicationLoader.mainActivity;
        if (storyObject != null && activity != null) {
            new ir.jallavan.ui.ActionBar.SharePostSheet(UserConfig.selectedAccount, activity, null, storyObject).show();
        }
    }

    /** Opens the screen that makes a new melvavio page. */
    public void openCreateProfile() {
        MainActivity activity = ApplicationLoader.mainActivity;
        if (activity != null) {
            activity.presentFragment(new ProfileCreateFragment());
        }
    }

    /**
     * Opens a page's screen; a page known by its username alone opens at its address on the app's
     * web host.
     */
    public void openProfile(MelvavioProfileObject profile) {
        MainActivity activity = ApplicationLoader.mainActivity;
        if (profile != null && profile.id != null && activity != null) {
            activity.presentFragment(new ir.velsavan.iptv.fragment.melvavio.MelvavioProfileFragment(profile));
            return;
        }
        if (profile == null || TextUtils.isEmpty(profile.username)) {
            return;
        }
        Context context = context();
        if (context != null) {
            openLink("https://" + context.getString(R.string.appHostDomainPlain) + "/" + profile.username);
        }
    }

    /** Opens the screen of a page in the older form (found by the page search, or known by id). */
    public void openProfile(ir.velsavan.iptv.model.InstaProfileObject profile) {
        // The older object is converted first; the result follows the same id-then-username rule.
        openProfile(MelvavioProfileObject.createFromOldObject(profile));
    }

    /** Opens the grid of a hashtag's posts. */
    public void openHashTag(String hashTag) {
        if (TextUtils.isEmpty(hashTag)) {
            return;
        }
        MainActivity activity = ApplicationLoader.mainActivity;
        if (activity != null) {
            // Every "#" is removed, not only a leading one, so "#a#b" becomes "ab".
            activity.presentFragment(new ir.velsavan.iptv.fragment.melvavio.MelvavioPostGridFragment(hashTag.replace("#", "")));
        }
    }

    /** Shows a post on its own screen when openPost is set; otherwise the post is only loaded. */
    public void showPost(MelvavioPostObject postObject, boolean openPost) {
        MainActivity activity = ApplicationLoader.mainActivity;
        // The post screen is made only when openPost is set and both the post and the activity
        // exist.
        if (openPost && postObject != null && activity != null) {
            activity.presentFragment(new PostFragment(postObject));
        }
    }

    /**
     * Opens what a notification is about: its post when it names one, else the page of its
     * first owner.
     */
    public void openNewEvent(ir.velsavan.iptv.model.Melvavio.NewEventObject newEvent) {
        if (newEvent == null || newEvent.event == null) {
            return;
        }
        // The post screen is given a new post object with only its id, its page id and its
        // thumbnail filled in from the notification.
        if (newEvent.event.post_id != null) {
            MelvavioPostObject postObject = new MelvavioPostObject();
            postObject.post = new ir.velsavan.iptv.model.Melvavio.PostObjectFromServer();
            postObject.post.id = newEvent.event.post_id;
            postObject.post.profile_id = newEvent.event.profile_id;
            postObject.post.full_thumbnail_url = newEvent.event.full_post_thumbnail_url;
            showPost(postObject, true);
        } else if (newEvent.event.owners != null && !newEvent.event.owners.isEmpty()) {
            openProfile(newEvent.event.owners.get(0));
        }
    }

    /** Makes this page the one the user acts as, and tells the page lists. */
    public void selectProfile(MelvavioProfileObject profile) {
        int account = UserConfig.selectedAccount;
        // The active page is stored through the preferences of the selected account; listeners of
        // profileListUpdated on that same account are then told.
        AppMelvavioPreferences.getInstance(account).setActiveProfile(profile);
        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.profileListUpdated);
    }

    /**
     * One instance is shared by every caller, which works because the handler has no fields of its
     * own.
     */
    private static final ActionHandler shared = new ActionHandler();

    /** The one handler the home page cards share (the handler keeps no state). */
    public static ActionHandler getInstance() {
        return shared;
    }

    /**
     * Returns the same shared instance as getInstance.
     */
    public static ActionHandler instance() {
        return shared;
    }

    /**
     * Follows a server-supplied link of a card or banner: web addresses open in the browser; the
     * other kinds carry their target in link_url and open the same way when it is an address.
     */
    public void handleLink(Link link) {
        if (link == null) {
            return;
        }
        // Order matters. The typed kinds are tried first, each only when its data block is
        // present. A typed link whose data is missing falls through to the link_url checks below.
        if (link.type == Link.LinkTypeEnum.addshortcut && link.addshortcut_data != null) {
            // Pins a launcher shortcut that opens the app on the link's chat.
            addShortcut(link.addshortcut_data);
        } else if (link.type == Link.LinkTypeEnum.openchat && link.open_chat_data != null) {
            // The chat is opened on the account selected at the time of the tap.
            ir.ralbefen.messenger.manager.MessengerManager2.ChatInfo info =
                    new ir.ralbefen.messenger.manager.MessengerManager2.ChatInfo(UserConfig.selectedAccount);
            info.guid = link.open_chat_data.object_guid;
            info.type = link.open_chat_data.type;
            openChat(info);
        } else if (link.type == Link.LinkTypeEnum.url || link.type == null) {
            openLink(link.link_url);
        } else if (link.link_url != null && link.link_url.contains("://")) {
            openLink(link.link_url);
        } else {
            // Anything else is only logged at debug level, and the tap has no visible effect.
            android.util.Log.d("ActionHandler", "handleLink: no handler for " + link.type);
        }
    }

    /**
     * This overload dispatches by link type through handleLink, unlike openLink(String), which
     * always treats its argument as a web address.
     */
    public void openLink(Link link) {
        handleLink(link);
    }

    /** The same as handleLink(link); the context of the caller is not needed. */
    public void handleLink(Context context, Link link) {
        handleLink(link);
    }

    /**
     * Another name for handleLink(link).
     */
    public void handle(Link link) {
        handleLink(link);
    }

    /** Puts the text on the clipboard and says so. */
    public void copyToClipboard(String text) {
        Context context = context();
        // As in copyLink, only null is refused, so an empty text is still copied.
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            ToastHelper.showToast(context, context.getString(R.string.textCopied));
        }
    }

    /** The same as shareText(text); the share sheet opens over the given activity's task. */
    public void shareText(android.app.Activity activity, String text) {
        // The activity is not used: the sheet opens over whatever context() returns.
        shareText(text);
    }

    /** Opens the dialer with the number filled in. */
    public void dialPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // ACTION_DIAL only fills in the number and places no call, so no call permission is
        // involved.
        start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** The same as dialPhone(phone). */
    public void dial(String phone) {
        dialPhone(phone);
    }

    /** Opens the messaging app with the number and the text filled in. */
    public void sendSms(String to, String body) {
        if (TextUtils.isEmpty(to)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        // "sms_body" is the extra that messaging apps read for the prefilled text.
        intent.putExtra("sms_body", body);
        start(intent);
    }

    /** The same as handleLink(link); the activity that asks is the one the link opens over. */
    public void openLink(MainActivity host, Link link) {
        // The host is not used.
        handleLink(link);
    }

    /** Opens a melvavio page; the same as openProfile. */
    public void openMelvavioProfile(MelvavioProfileObject profile) {
        openProfile(profile);
    }

    /** Closes every screen above the first one of the main activity. */
    public void closeToMainPage() {
        MainActivity activity = ApplicationLoader.mainActivity;
        if (activity == null) {
            return;
        }
        // Each pass removes the top screen. The loop ends only because removeFragment takes that
        // fragment off fragmentStack.
        while (MainActivity.fragmentStack.size() > 1) {
            activity.removeFragment(MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1));
        }
    }

    /** Opens the chat screen of the chat. */
    public void openChat(ir.ralbefen.messenger.manager.MessengerManager2.ChatInfo chatInfo) {
        if (chatInfo != null) {
            // Only the guid, type and userInfo come from chatInfo; the other arguments are passed
            // as null or false.
            ir.ralbefen.messenger.manager.MessengerManager2.getInstance(chatInfo.account)
                    .openChat(chatInfo.guid, chatInfo.type, null, null, chatInfo.userInfo, null, null, null, false);
        }
    }

    /**
     * Builds a launcher shortcut whose intent reopens MainActivity with shortcut_id and, for chat
     * links, the chat's guid and type name. It then asks the launcher to pin the shortcut.
     */
    private void addShortcut(ir.velsavan.iptv.model.AddShortcutDataInLink data) {
        Context context = context();
        // A shortcut cannot be built without an id, so data without one is dropped.
        if (context == null || TextUtils.isEmpty(data.shortcut_id)) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("shortcut_id", data.shortcut_id);
        if (data.link != null && data.link.open_chat_data != null) {
            intent.putExtra("object_guid", data.link.open_chat_data.object_guid);
            // The type travels as its enum name string, or as null when the type is unset.
            intent.putExtra("object_type", data.link.open_chat_data.type != null ? data.link.open_chat_data.type.name() : null);
        }
        androidx.core.content.pm.ShortcutInfoCompat.Builder builder =
                new androidx.core.content.pm.ShortcutInfoCompat.Builder(context, data.shortcut_id)
                        .setShortLabel(TextUtils.isEmpty(data.label) ? context.getString(R.string.app_name) : data.label)
                        .setIntent(intent);
        // Zero means no icon resource was given, so no icon is set on the shortcut.
        if (data.icon_place_holder != 0) {
            builder.setIcon(androidx.core.graphics.drawable.IconCompat.createWithResource(context, data.icon_place_holder));
        }
        // requestPinShortcut returns false when the launcher cannot pin shortcuts; the user then
        // sees the same toast as for an intent no app can handle.
        if (!androidx.core.content.pm.ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null)) {
            ToastHelper.showToast(context, context.getString(R.string.noAppForAction));
        }
    }

    /**
     * Opens what an @username names: the chat of the user, group, channel or bot the server finds
     * by it; a name it does not know (or a failed look-up) opens the melvavio page of that name,
     * on the app's web host.
     */
    public void openUsername(String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        // The fallback page is built before the request, so the not-found branch and the error
        // branch open the same username.
        MelvavioProfileObject profile = new MelvavioProfileObject();
        profile.username = username;
        ir.velsavan.iptv.model.GetObjectByUsernameInput input = new ir.velsavan.iptv.model.GetObjectByUsernameInput();
        input.username = username;
        // The account is read once, before the request, so the reply is handled on the account
        // that asked even if the selection changes meanwhile.
        int account = UserConfig.selectedAccount;
        ir.velsavan.iptv.apiMessanger.ApiMessangerClient.getInstance(account).getObjectByUsername(input).subscribe(output -> {
            ir.velsavan.iptv.model.GetObjectByUsernameOutput found = output.data;
            // Falls back when the server returned no data, says the name does not exist, or gives
            // neither a chat nor a user. Because && binds tighter than ||, the last test reads as
            // (chat == null && user == null).
            if (found == null || !found.exist || found.chat == null && found.user == null) {
                openProfile(profile);
                return;
            }
            ir.ralbefen.messenger.manager.MessengerManager2.ChatInfo info =
                    new ir.ralbefen.messenger.manager.MessengerManager2.ChatInfo(account);
            // A chat's guid wins when both a chat and a user are given; userInfo carries the user
            // either way, and is null when there is none.
            info.guid = found.chat != null ? found.chat.object_guid : found.user.user_guid;
            info.type = found.type;
            info.userInfo = found.user;
            openChat(info);
        }, error -> openProfile(profile));
    }
}
