/*
 * Sends an inappropriate-content report (action 2) for the comment held by the parent report
 * listener, then closes the report sheet.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.view.View;

class ReportInappropriateClickListener implements View.OnClickListener {
    final ReportCommentClickListener listener;
    final MelvavioBottomUpAlert bottomUpAlert;

    ReportInappropriateClickListener(ReportCommentClickListener reportListener, MelvavioBottomUpAlert alert) {
        this.listener = reportListener;
        this.bottomUpAlert = alert;
    }

    @Override
    public void onClick(View v) {
        // The report is issued before dismiss, and its outcome is not awaited.
        MelvavioCommentFragment.doCommentAction(listener.fragment, listener.comment, 2, listener.position);
        bottomUpAlert.dismiss();
    }
}
