package ir.jallavan.rghapp;

import p1.f_2;

/**
 * Gives callers the avatar with both file ids, dc_ids and receive hashes when no uploadAvatar call
 * is made.
 */
class AvatarUploadedConsumer implements f_2<Integer> {
    final UploadChain chain;

    AvatarUploadedConsumer(UploadChain chain) {
        this.chain = chain;
    }

    @Override
    public void accept(Integer integer) throws Exception {
        // callback is read here without a null check; clearReferences keeps it while uploading is
        // true.
        chain.uploader.callback.onAvatarUploaded(chain.avatar);
    }
}
