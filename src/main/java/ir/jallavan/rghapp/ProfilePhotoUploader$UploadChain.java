package ir.jallavan.rghapp;

import io.reactivex.Observable;

import ir.velsavan.iptv.model.AvatarObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.UploadAvatarOutput;

import p1.n_2;

/**
 * Last stage of uploadMessengerAvatar, run after both files are sent and the shared avatar object
 * and id arrays are filled.
 */
class UploadChain implements n_2<Integer, Observable<Integer>> {
    final AvatarObject avatar;
    final long[] mainFileIds;
    final long[] thumbFileIds;
    final ProfilePhotoUploader uploader;

    UploadChain(ProfilePhotoUploader uploader,
                AvatarObject avatar,
                long[] mainFileIds,
                long[] thumbFileIds) {
        this.uploader = uploader;
        this.avatar = avatar;
        this.mainFileIds = mainFileIds;
        this.thumbFileIds = thumbFileIds;
    }

    @Override
    public Observable<Integer> apply(Integer integer) throws Exception {
        // With skipRemoteUpload the files are already sent, but the uploadAvatar call is skipped;
        // the assembled avatar goes straight to onAvatarUploaded.
        if (uploader.skipRemoteUpload) {
            return
                    Observable.just(1)
                            .observeOn(m1.a_2.a())
                            .doOnNext(new AvatarUploadedConsumer(this));
        } else {

            // Order matters: the response is written to the cache before ThumbnailNotifier fires,
            // so listeners see stored data. The result is then reduced to 1 whatever the response
            // held.
            return
                    Observable.just(1)
                            .flatMap(new UploadAvatarCall(this))
                            .observeOn(h2.a_2.b())
                            .doOnNext(new UpdateCacheWriter(this))
                            .observeOn(m1.a_2.a())
                            .doOnNext(new ThumbnailNotifier(this))
                            .flatMap((n_2<MessangerOutput<UploadAvatarOutput>, Observable<Integer>>) uploadAvatarOutputMessangerOutput -> Observable.just(1));
        }
    }
}
