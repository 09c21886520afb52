package ir.jallavan.rghapp;

import ir.jallavan.messenger.NotificationCenter;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.UploadAvatarOutput;
import ir.ralbefen.messenger.manager.MessengerManager2;

import p1.f_2;

/**
 * Each part of the response is handled on its own and only when present. Chat and message updates
 * go to the messenger manager first, then channel, group and user records are saved.
 */
class UpdateCacheWriter implements f_2<MessangerOutput<UploadAvatarOutput>> {
    final UploadChain chain;

    UpdateCacheWriter(UploadChain chain) {
        this.chain = chain;
    }

    @Override
    public void accept(MessangerOutput<UploadAvatarOutput> o) throws Exception {
        if (o.data.chat_update != null) {
            MessengerManager2.getInstance(chain.uploader.currentAccount).processChatUpdate(o.data.chat_update);
        }
        if (o.data.message_update != null) {
            MessengerManager2.getInstance(chain.uploader.currentAccount)
                    .processMessageUpdate(o.data.message_update, false);
        }
        if (o.data.channel != null) {
            DatabaseHelper.getInstance(chain.uploader.currentAccount)
                    .saveChannelInfo(o.data.channel);
        }
        if (o.data.group != null) {
            DatabaseHelper.getInstance(chain.uploader.currentAccount)
                    .saveGroupInfo(o.data.group);
        }
        // After saving the user, userAvatarUpdated is posted with that user's guid so open screens
        // can reload the avatar.
        if (o.data.user != null) {
            DatabaseHelper.getInstance(chain.uploader.currentAccount)
                    .saveUser(o.data.user, false, false, false);
            NotificationCenter.getInstance(chain.uploader.currentAccount)
                    .postNotificationName(NotificationCenter.userAvatarUpdated, o.data.user.user_guid);
        }

    }
}
