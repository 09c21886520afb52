package ir.jallavan.rghapp;

import io.reactivex.Observable;

import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.UploadAvatarMessengerInput;
import ir.velsavan.iptv.model.UploadAvatarOutput;

import p1.n_2;

/**
 * Sends the numeric file ids as decimal strings, e.g. 123456 becomes "123456", together with the
 * uploader's objectGuid.
 */
class UploadAvatarCall implements n_2<Integer, Observable<MessangerOutput<UploadAvatarOutput>>> {
    final UploadChain chain;

    UploadAvatarCall(UploadChain chain) {
        this.chain = chain;
    }

    @Override
    public Observable<MessangerOutput<UploadAvatarOutput>> apply(Integer integer) throws Exception {
        UploadAvatarMessengerInput input = new UploadAvatarMessengerInput();
        // Arrays are filled by the earlier send steps. This call runs only after them in the
        // chain, so the ids are never still 0 here.
        input.main_file_id = "" + chain.mainFileIds[0];
        input.thumbnail_file_id = "" + chain.thumbFileIds[0];
        input.object_guid = chain.uploader.objectGuid;
        return ApiMessangerClient.getInstance(chain.uploader.currentAccount).uploadAvatar(input);
    }
}
