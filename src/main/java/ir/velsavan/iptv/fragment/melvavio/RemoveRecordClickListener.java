/*
 * Deletes a post on click. It builds a removal request from the current profile id and the post id
 * and sends it. The result goes first to RemoveRecordConsumer for cache updates and then to
 * RemoveRecordObserver for the broadcast.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioPostObject;

class RemoveRecordClickListener implements View.OnClickListener {
    final MelvavioDataManager manager;
    final MelvavioPostObject post;

    RemoveRecordClickListener(MelvavioDataManager manager, MelvavioPostObject post) {
        this.manager = manager;
        this.post = post;
    }

    @Override
    public void onClick(View v) {
        Melvavio.RemoveRecordInput input = Melvavio.RemoveRecordInput.setInputForPost(AppMelvavioPreferences.getInstance(manager.accountId).getCurrentProfile().id, post.post.id);
        // doOnNext runs on the computation scheduler, so the cache changes happen off the main
        // thread. They finish before the second observeOn moves the observer's broadcast to the
        // main thread. The subscription joins the manager's disposables.
        manager.disposables.add(ApiMessangerClient.getInstance(manager.accountId).removeRecord(input).observeOn(Schedulers.computation()).doOnNext(new RemoveRecordConsumer(this)).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new RemoveRecordObserver(this)));
    }
}
