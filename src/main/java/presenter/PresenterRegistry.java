/*
 * Maps each row kind to a newly built presenter bound to the registry's context. Nothing is
 * cached, so every call returns a new object, and the three method names all reach the same
 * switch.
 */
package presenter;

import android.content.Context;

import app.melvavio.cells.InstaHashTagBuilder;
import app.melvavio.cells.InstaProfileAdapter;
import ir.velsavan.iptv.BigImageAdapter;
import ir.velsavan.iptv.SmallImageAdapter;
import ir.velsavan.iptv.TextBotAdapter;
import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

/**
 * The default presenter for each kind of row, for lists that draw a kind the usual way. A list's
 * own PresenterItemFactory answers the kinds it draws differently and asks this for the rest.
 * Kinds whose presenter needs the list's own state (edit fields, media rows) have no default.
 */
public class PresenterRegistry {

    private final Context context;

    private PresenterRegistry(Context context) {
        this.context = context;
    }

    /**
     * Builds a new registry on every call; a registry holds only the context, so two instances
     * built from one context answer alike.
     */
    public static PresenterRegistry getInstance(Context context) {
        return new PresenterRegistry(context);
    }

    /** A new presenter for the kind, or null when the kind has no default. */
    public PresenterItem create(PresenterItemType type) {
        // Checked first because a switch on a null enum throws NullPointerException; a null kind
        // gets null, like a kind with no default.
        if (type == null) {
            return null;
        }
        switch (type) {
            case instaHashTag:
                // Example: instaHashTag gives a new InstaHashTagBuilder built with this registry's
                // context.
                return new InstaHashTagBuilder(context);
            case instaProfile:
                return new InstaProfileAdapter(context);
            case botTextOnly:
                return new TextBotAdapter(context);
            case botTextImageThumb:
                return new SmallImageAdapter(context);
            case botTextImageBig:
                return new BigImageAdapter(context);
            case searchTab:
                return new app.melvavio.cells.TabPresenter(context);
            case banner:
                return new app.melvavio.cells.BannerAdapter(context);
            // Every kind without a case here gets null, so a new kind needs its own case to get a
            // default.
            default:
                return null;
        }
    }

    /** The same as create. */
    public PresenterItem getPresenter(PresenterItemType type) {
        return create(type);
    }

    /** The same as create. */
    public PresenterItem createPresenter(PresenterItemType type) {
        return create(type);
    }
}
