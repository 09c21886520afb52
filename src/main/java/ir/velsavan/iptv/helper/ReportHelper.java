/*
 * Reports a chat object in up to three steps. showReportDialog lists the reasons, and the "other"
 * reason opens askDescription for free text. send then builds a ReportObjectInput and posts it
 * through the account's ApiMessangerClient. The list index the user taps becomes the report type
 * directly, so the reason list and the enum must stay in step. Results come back on the main
 * thread and end in a toast either way.
 */
package ir.velsavan.iptv.helper;

import android.app.Activity;
import android.widget.EditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.ReportObjectInput;
import logging.ErrorLogger;

/**
 * Reports a user, group, channel or bot: a list of reasons, and for "other" a box for the
 * user's words; the report goes to the server with reportObject.
 */
public class ReportHelper {

    /**
     * Order matters: the tapped index is looked up in ReportTypeEnum.values(), so entry i must
     * name the enum's i-th constant and the last entry must map to Other; an entry past the end of
     * the enum would throw ArrayIndexOutOfBoundsException on tap.
     */
    private static final String[] REASONS = {"هرزنامه", "خشونت", "محتوای غیراخلاقی", "کودک‌آزاری", "نقض حق نشر", "دیگر"};

    private ReportHelper() {
    }

    /**
     * Shows the reasons over the main activity. reportContext says from where the report was
     * made (a screen name) and is sent with the words; the last two arguments are unused.
     */
    public static void showReportDialog(final int account, final MessengerManager2.ChatInfo chatInfo, final String reportContext, Object message, Object extra) {
        final Activity activity = ApplicationLoader.mainActivity;
        // With no activity to host the dialog, or no chat to report, nothing is shown and nothing
        // is sent.
        if (activity == null || chatInfo == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("گزارش")
                .setItems(REASONS, (dialog, which) -> {
                    // Index to type by declaration order, e.g. tapping the third reason (which is
                    // 2) sends values()[2].
                    ReportObjectInput.ReportTypeEnum type = ReportObjectInput.ReportTypeEnum.values()[which];
                    if (type == ReportObjectInput.ReportTypeEnum.Other) {
                        askDescription(activity, account, chatInfo.guid, reportContext);
                    } else {
                        send(activity, account, chatInfo.guid, type, reportContext);
                    }
                })
                .setNegativeButton("انصراف", null)
                .show();
    }

    private static void askDescription(final Activity activity, final int account, final String guid, final String reportContext) {
        final EditText input = new EditText(activity);
        input.setHint("توضیح");
        new AlertDialog.Builder(activity)
                .setTitle("گزارش")
                .setView(input)
                .setPositiveButton("ارسال", (dialog, which) -> {
                    // Example: context "profile" and words "fake account" send "profile: fake
                    // account"; blank words send "" whatever the context, and a null context sends
                    // the words alone.
                    String words = input.getText().toString().trim();
                    send(activity, account, guid, ReportObjectInput.ReportTypeEnum.Other,
                            reportContext != null && !words.isEmpty() ? reportContext + ": " + words : words);
                })
                .setNegativeButton("انصراف", null)
                .show();
    }

    private static void send(final Activity activity, int account, String guid, ReportObjectInput.ReportTypeEnum type, String description) {
        ReportObjectInput input = new ReportObjectInput();
        input.object_guid = guid;
        input.report_type = type;
        input.report_description = description;
        // The request is built on the calling thread; observeOn moves the callbacks to the main
        // thread so the toasts are shown from the UI thread.
        ApiMessangerClient.getInstance(account).reportObject(input)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<MessangerOutput<Object>>() {
                    @Override
                    public void onNext(MessangerOutput<Object> output) {
                        ToastHelper.showToast(activity, "گزارش فرستاده شد");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is logged and told to the user; nothing is retried.
                        ErrorLogger.logError(e);
                        ToastHelper.showToast(activity, "گزارش فرستاده نشد");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
