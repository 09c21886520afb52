/*
 * Opens the report sheet for one comment: a bold question plus two options, spam and
 * inappropriate. Each option has its own listener, which sends the report through the fragment and
 * then dismisses the sheet.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.view.View;

import app.melvavio.main.R;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioCommentObject;

import localization.StringResources;

import java.util.ArrayList;

class ReportCommentClickListener implements View.OnClickListener {
    final MelvavioCommentFragment fragment;
    final MelvavioCommentObject comment;
    final int position;

    ReportCommentClickListener(MelvavioCommentFragment fragment, MelvavioCommentObject comment, int position) {
        this.fragment = fragment;
        this.comment = comment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ArrayList<Melvavio.AlertItem> alertItems = new ArrayList<>();
        // The sheet is created before its items because both option listeners need it in order to
        // dismiss it. The items are added afterwards to the same list object passed to create.
        MelvavioBottomUpAlert alert = MelvavioBottomUpAlert.create(
                fragment,
                StringResources.getString(R.string.melvavioReport), alertItems);
        alertItems.add(new Melvavio.AlertBoldItem(StringResources.getString(R.string.melvavioReportCommentQuestion)));
        alertItems.add(new Melvavio.AlertItem(StringResources.getString(R.string.melvavioSpam), 0, new ReportSpamClickListener(this, alert)));
        alertItems.add(new Melvavio.AlertItem(StringResources.getString(R.string.melvavioInAppropriate), 0, new ReportInappropriateClickListener(this, alert)));

        // The sheet is shown as the screen's dialog, so it closes with the screen.
        fragment.showDialog(alert);
    }
}
