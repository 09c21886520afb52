/*
 * Applies a successful delete to the fragment's comment list. A top-level comment is removed by
 * id, and a reply is removed from the parent found through the stored section index; then all rows
 * are rebuilt. Errors and completion leave the list untouched.
 */
package ir.velsavan.iptv.fragment.melvavio;

import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioCommentObject;

import io.reactivex.observers.DisposableObserver;

class DeleteCommentObserver extends DisposableObserver<MessangerOutput<Melvavio.RemoveRecordOutput>> {
    final DeleteCommentClickListener listener;

    DeleteCommentObserver(DeleteCommentClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public void onNext(MessangerOutput<Melvavio.RemoveRecordOutput> output) {
        // Only the first id match is removed, and the loop breaks at once, which keeps the
        // for-each from throwing ConcurrentModificationException.
        if (!listener.comment.isReply) {
            for (MelvavioCommentObject comment : listener.fragment.comments) {
                if (comment.comment.id.equals(listener.comment.comment.id)) {
                    listener.fragment.comments.remove(comment);
                    break;
                }
            }
        } else {
            // position is the section index taken from the view tag, so subtracting
            // firstCommentRow gives the parent's list index. With a caption row at 0, section 3
            // means comments[2]. firstCommentRow is read when the response arrives, not when the
            // click happened.
            listener.fragment.comments.get(listener.position - listener.fragment.firstCommentRow)
                    .deleteReply(listener.comment);
        }
        listener.fragment.refreshComments();
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
