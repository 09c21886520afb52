/*
 * Click handler for the delete option in a comment's menu. It sends a delete request for the held
 * comment and hands the response to DeleteCommentObserver, which edits the fragment's list.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.view.View;

import ir.velsavan.iptv.model.MelvavioCommentObject;

class DeleteCommentClickListener implements View.OnClickListener {
    final MelvavioCommentFragment fragment;
    final MelvavioCommentObject comment;
    final int position;

    DeleteCommentClickListener(MelvavioCommentFragment fragment, MelvavioCommentObject comment, int position) {
        this.fragment = fragment;
        this.comment = comment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The subscription joins the fragment's compositeDisposable with the screen's other
        // requests. position is kept only so the observer can find a reply's parent.
        fragment.compositeDisposable.add(fragment.getMelvavioDataManager()
                .deleteComment(comment)
                .subscribeWith(new DeleteCommentObserver(this)));
    }
}
