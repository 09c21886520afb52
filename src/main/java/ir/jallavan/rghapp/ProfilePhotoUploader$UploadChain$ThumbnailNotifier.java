package ir.jallavan.rghapp;

import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.UploadAvatarOutput;

import p1.f_2;

/**
 * object_type holds one value, so at most one branch fires. Nothing is reported for other types or
 * when the matching object or its avatar_thumbnail is null.
 */
class ThumbnailNotifier implements f_2<MessangerOutput<UploadAvatarOutput>> {
    final UploadChain chain;

    ThumbnailNotifier(UploadChain chain) {
        this.chain = chain;
    }

    @Override
    public void accept(MessangerOutput<UploadAvatarOutput> o) throws Exception {
        if (o.data.object_type == ChatObject.ChatType.User
                && o.data.user != null
                && o.data.user.avatar_thumbnail != null) {
            chain.uploader.callback.onThumbnailReady(o.data.user.avatar_thumbnail);
        }
        if (o.data.object_type == ChatObject.ChatType.Channel
                && o.data.channel != null
                && o.data.channel.avatar_thumbnail != null) {
            chain.uploader.callback.onThumbnailReady(o.data.channel.avatar_thumbnail);
        }
        if (o.data.object_type == ChatObject.ChatType.Group
                && o.data.group != null
                && o.data.group.avatar_thumbnail != null) {
            chain.uploader.callback.onThumbnailReady(o.data.group.avatar_thumbnail);
        }
    }
}
