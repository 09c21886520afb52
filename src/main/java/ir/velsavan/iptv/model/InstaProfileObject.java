/*
 * A list item for an older-form page: its presenter type is instaProfile and its title is the
 * username, which getUsername turns from null into an empty string. Privacy comes from comparing
 * profile_status with Private, and isDefault just returns is_default.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

import presenter.ListItem;

/**
 * A Melvavio page in the older form some replies and lists still use (search results, the
 * photo upload reply, the edit screen). MelvavioProfileObject.createFromOldObject turns it into
 * the current form.
 */
public class InstaProfileObject extends ListItem {
    public String id;
    public String username;
    public String name;
    public String bio;
    public String email;
    public String phone;
    public String website;
    public String full_thumbnail_url;
    public String full_photo_url;
    public boolean is_verified;
    public boolean sale_permission;
    public boolean is_default;
    public MelvavioProfileObject.ProfileStatusEnum profile_status;
    /** Whether people who are not followed may send the page direct messages. */
    public boolean is_message_allowed;
    /** Whether the page's owner turned its notifications off. */
    public boolean is_mute;

    public InstaProfileObject() {
    }

    /** A page known only by id, to be opened and loaded. */
    public InstaProfileObject(String id) {
        this.id = id;
    }

    public String getUsername() {
        // Null becomes "", so getTitle and other callers never receive null from this method.
        return username != null ? username : "";
    }

    /** Whether only accepted followers see the page's posts. */
    public boolean isPrivate() {
        // A null status, or any status other than Private, counts as not private.
        return profile_status == MelvavioProfileObject.ProfileStatusEnum.Private;
    }

    public boolean isDefault() {
        return is_default;
    }

    @Override
    public String getTitle() {
        // Uses getUsername rather than the field, so a page with no username shows an empty title.
        return getUsername();
    }

    @Override
    public PresenterItemType getPresenterType() {
        return PresenterItemType.instaProfile;
    }
}
