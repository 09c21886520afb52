/*
 * The two ids point at the post, while profileObject and melvavioPost are snapshots taken at share
 * time and can differ from the live post later.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioProfileObject;

/**
 * A social-network post shared into a chat message: its ids plus the post and its author as they
 * were when shared.
 */
public class MelvavioPostData {
    public String post_id;
    public String post_profile_id;
    public MelvavioProfileObject profileObject;
    public Melvavio.PostObjectFromServer melvavioPost;
}
