package ir.velsavan.iptv.fragment;

import java.util.ArrayList;

import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.model.SendingMediaInfo;

/**
 * The base of screens where the user picks several photos or videos to send, shown in a media
 * picker row. The row keeps selectedMedia in step with what it shows, and tells the screen when
 * it has no more than one item left and empties itself (the screen then shows what is left its
 * own way).
 */
public abstract class MediaSelectionFragment extends PresenterFragment {

    /** The picked media, in the order the row shows them. */
    public final ArrayList<SendingMediaInfo> selectedMedia = new ArrayList<>();

    /** The row has emptied itself; selectedMedia holds what is left of the selection. */
    public abstract void onMediaListCleared();
}
