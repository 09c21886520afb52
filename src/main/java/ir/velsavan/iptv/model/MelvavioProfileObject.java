/*
 * Server fields are filled first. Then makeData(account) fixes the account, lowercases the
 * username and builds every display text and the contact list. Methods that need the account fall
 * back to UserConfig.selectedAccount while makeData has not run. The contact list is built lazily
 * by getContactInfoArray and replaced by updateContactInfo. Each contact item carries a click
 * listener that opens mail, the dialer or a browser.
 */
package ir.velsavan.iptv.model;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.View;

import app.melvavio.main.R;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.NumberFormatter;

import java.util.ArrayList;

import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * A Melvavio page (profile) as the server sends it, plus the state this device keeps beside it:
 * follow/request/block flags, when it was last refreshed, and the texts the profile screens show
 * (username with badge, counts, bio). The shown texts are rebuilt by the create* methods after a
 * field changes; they are transient so the stored copy holds only server data.
 */
public class MelvavioProfileObject {

    /** Whether anyone may see the page's posts or only accepted followers. */
    public enum ProfileStatusEnum {
        Public,
        Private
    }

    /** Which fields an update of the page changed. */
    public enum UpdatedParameterEnum {
        username,
        name,
        bio,
        email,
        phone,
        website,
        avatar,
        is_message_allowed,
        is_mute,
        status
    }

    /**
     * Limits for createShortBioSpan: the cut falls at the third newline or at character 100,
     * whichever comes first.
     */
    private static final int SHORT_BIO_LENGTH = 100;
    private static final int SHORT_BIO_LINES = 3;

    public String id;
    public String username;
    public String name;
    public String bio;
    public String email;
    public String phone;
    public String website;
    public String chat_link;
    public String full_thumbnail_url;
    public String full_photo_url;
    public boolean is_message_allowed;
    public boolean is_mute;
    public boolean is_verified;
    public boolean is_default;
    public boolean sale_permission;
    public ProfileStatusEnum profile_status;
    public int post_count;
    public int follower_count;
    public int following_count;
    public int new_follow_request_count;
    public int new_general_count;

    /**
     * These local flags are not copied by createFromOldObject, so a converted page starts with all
     * of them false and lastUpdateTime 0.
     */
    public boolean isFollowed;
    public boolean isRequested;
    public boolean isBlocked;
    public boolean hasLinkItem;
    public boolean isMyProfile;
    public long lastUpdateTime;

    /**
     * Declared as CharSequence because createUsernameSpan stores a SpannableStringBuilder here.
     */
    public transient CharSequence usernameSpannableString;
    public transient SpannableString bioSpannableString;
    public transient SpannableString shortBioSpannableString;
    public transient String postCountString;
    public transient String followingCountString;
    public transient String followerCountString;
    private transient ArrayList<Melvavio.AlertItem> contactInfo;
    /**
     * -1 marks that makeData has not run; until then getAccount uses the selected account.
     */
    private transient int account = -1;

    /** Copies an older-form page into a new MelvavioProfileObject (null for null). */
    public static MelvavioProfileObject createFromOldObject(InstaProfileObject old) {
        // Only server fields are copied: chat_link, the counts and the local flags keep their
        // defaults, and no display text is built, so makeData must still run before the page is
        // shown.
        if (old == null) {
            return null;
        }
        MelvavioProfileObject profile = new MelvavioProfileObject();
        profile.id = old.id;
        // Lowercased the same way makeData does.
        profile.username = old.username != null ? old.username.toLowerCase() : null;
        profile.name = old.name;
        profile.bio = old.bio;
        profile.email = old.email;
        profile.phone = old.phone;
        profile.website = old.website;
        profile.full_thumbnail_url = old.full_thumbnail_url;
        profile.full_photo_url = old.full_photo_url;
        profile.is_verified = old.is_verified;
        profile.sale_permission = old.sale_permission;
        profile.is_default = old.is_default;
        profile.profile_status = old.profile_status;
        profile.is_message_allowed = old.is_message_allowed;
        profile.is_mute = old.is_mute;
        return profile;
    }

    public boolean isPrivate() {
        return profile_status == ProfileStatusEnum.Private;
    }

    /** The account's main page, as the server marks it. */
    public boolean isDefault() {
        return is_default;
    }

    /** True when this is the page the user currently acts as. */
    public boolean isMyCurrentProfile() {
        MelvavioProfileObject current = AppMelvavioPreferences.getInstance(getAccount()).getActiveProfile();
        // False when no page is active or this page has no id.
        return id != null && current != null && id.equals(current.id);
    }

    public boolean hasThumbnail() {
        return full_thumbnail_url != null && !full_thumbnail_url.isEmpty();
    }

    /** True when the page lists an email, a phone number or a website. */
    public boolean hasContact() {
        // A value made only of spaces counts as empty, because isEmpty trims.
        return !isEmpty(email) || !isEmpty(phone) || !isEmpty(website);
    }

    public String getUsername() {
        return username != null ? username : "";
    }

    /** The display name, or the username when the page has no name. */
    public String getName() {
        return !isEmpty(name) ? name : getUsername();
    }

    /** One alert item per contact way (email, call, website), each opening the matching app. */
    public ArrayList<Melvavio.AlertItem> getContactInfoArray() {
        // Built on first use when makeData has not run; after that the same list is returned until
        // updateContactInfo replaces it.
        if (contactInfo == null) {
            updateContactInfo();
        }
        return contactInfo;
    }

    /** Builds every shown text for the given account; called once the server fields are set. */
    public void makeData(int account) {
        this.account = account;
        // Lowercasing comes before createUsernameSpan, so the shown username is lowercase too.
        if (username != null) {
            username = username.toLowerCase();
        }
        createUsernameSpan();
        createCountString();
        createBioSpan();
        createShortBioSpan();
        updateContactInfo();
    }

    /** The username followed by the verified or sale badge, when the page has one. */
    public void createUsernameSpan() {
        SpannableStringBuilder builder = new SpannableStringBuilder(getUsername());
        // The badge is added only while a main activity exists; without one, or when getBadgeSpan
        // returns null, the plain username is shown.
        if ((is_verified || sale_permission) && ApplicationLoader.mainActivity != null) {
            ImageSpan badge = MelvavioDataManager.getInstance(getAccount()).getBadgeSpan(is_verified, sale_permission, 14, ImageSpan.ALIGN_BASELINE);
            if (badge != null) {
                int start = builder.length();
                // The image span covers the '*' character; e.g. for ali the text becomes "ali *",
                // start is 3, and the badge spans index 4 to 5.
                builder.append(" *");
                builder.setSpan(badge, start + 1, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        usernameSpannableString = builder;
    }

    /** Formats the post, follower and following counts for display. */
    public void createCountString() {
        postCountString = NumberFormatter.format(post_count);
        followerCountString = NumberFormatter.format(follower_count);
        followingCountString = NumberFormatter.format(following_count);
    }

    /** The bio with its web links made clickable, or null when there is no bio. */
    public void createBioSpan() {
        if (isEmpty(bio)) {
            bioSpannableString = null;
            return;
        }
        bioSpannableString = new SpannableString(bio);
        // addLinks attaches URL spans to this SpannableString in place.
        Linkify.addLinks(bioSpannableString, Linkify.WEB_URLS);
    }

    /** The first lines of the bio (at most 3 lines or 100 characters) with an ellipsis when cut. */
    public void createShortBioSpan() {
        if (isEmpty(bio)) {
            shortBioSpannableString = null;
            return;
        }
        int end = bio.length();
        int lines = 0;
        // Counts newlines and stops at the third one, so end is that newline's index; e.g.
        // a\nb\nc\nd has its third newline at 5, giving a\nb\nc plus an ellipsis.
        for (int i = 0; i < bio.length(); i++) {
            if (bio.charAt(i) == '\n' && ++lines == SHORT_BIO_LINES) {
                end = i;
                break;
            }
        }
        // The character cap applies even with fewer than three newlines; e.g. a 250-character
        // single-line bio keeps its first 100 characters.
        end = Math.min(end, SHORT_BIO_LENGTH);
        // trim strips whitespace at both ends of the kept part, so the ellipsis follows the text
        // directly; a bio that is not cut is kept whole and untrimmed.
        String text = end < bio.length() ? bio.substring(0, end).trim() + "\u2026" : bio;
        shortBioSpannableString = new SpannableString(text);
        Linkify.addLinks(shortBioSpannableString, Linkify.WEB_URLS);
    }

    /** Rebuilds the contact list after email, phone or website changed. */
    public void updateContactInfo() {
        // A fresh list replaces the old one, so items for fields that were cleared disappear.
        ArrayList<Melvavio.AlertItem> items = new ArrayList<>();
        if (!isEmpty(email)) {
            // Email and phone are trimmed before they go into the mailto and tel URIs.
            items.add(new Melvavio.AlertItem(getString(R.string.melvavioContactEmail), 0,
                    openUri(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.trim())))));
        }
        if (!isEmpty(phone)) {
            items.add(new Melvavio.AlertItem(getString(R.string.melvavioContactCall), 0,
                    openUri(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())))));
        }
        if (!isEmpty(website)) {
            String url = website.trim();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            items.add(new Melvavio.AlertItem(getString(R.string.melvavioContactWebsite), 0,
                    openUri(new Intent(Intent.ACTION_VIEW, Uri.parse(url)))));
        }
        contactInfo = items;
    }

    /**
     * The intent is built when the list is made and captured by the listener, so a later change to
     * a field takes effect only after updateContactInfo runs.
     */
    private static View.OnClickListener openUri(final Intent intent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity starts from the tapped view's context; when nothing matches, the
                // tap does nothing.
                try {
                    v.getContext().startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    // no app on the device handles this kind of link
                }
            }
        };
    }

    private int getAccount() {
        // Any value of 0 or more set by makeData takes priority over the globally selected
        // account.
        return account >= 0 ? account : UserConfig.selectedAccount;
    }

    private static String getString(int resId) {
        // Uses the application context, so it works without an activity.
        return ApplicationLoader.applicationContext.getString(resId);
    }

    private static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty.
        return s == null || s.trim().isEmpty();
    }
}
