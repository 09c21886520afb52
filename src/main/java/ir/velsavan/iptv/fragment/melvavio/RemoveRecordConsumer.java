/*
 * Updates the manager's caches after a post removal succeeds. It lowers the owning profile's post
 * count and drops the post from the post cache, and both happen before the removal is broadcast.
 */
package ir.velsavan.iptv.fragment.melvavio;

import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioProfileObject;

class RemoveRecordConsumer implements io.reactivex.functions.Consumer<MessangerOutput<Melvavio.RemoveRecordOutput>> {
    final RemoveRecordClickListener listener;

    RemoveRecordConsumer(RemoveRecordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(MessangerOutput<Melvavio.RemoveRecordOutput> output) throws Exception {
        // The profile may not be cached. In that case only the post entry is removed.
        MelvavioProfileObject profileObject = listener.manager.profileCache.get(listener.post.post.profile_id);
        if (profileObject != null) {
            profileObject.post_count = NumberFormatter.decrement(profileObject.post_count);
            // createCountString is called after the decrement, so it sees the lowered post_count.
            profileObject.createCountString();
        }
        listener.manager.postCache.remove(listener.post.post.id);
    }
}
