/*
 * Posts a comment on one content item, identified by id and type. The comment text from an input
 * box is sent as an add_comment action through NetworkApi.doAction when the send button is
 * pressed. A progress bar shows while the request runs. On any response it thanks the user, logs
 * the event and goes back; on failure it stays open with the text kept.
 */
package ir.velsavan.iptv.fragment;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.network.NetworkApi;
import app.melvavio.main.R;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.enums.EnumActionObject;
import ir.velsavan.iptv.enums.EnumContentType;
import ir.velsavan.iptv.helper.EventLogger;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.ActionOnObjectInput;

import retrofit2.Call;
import retrofit2.Response;

public class PostCommentFragment extends PresenterFragment {

    private String contentId;
    EnumContentType contentType;
    View sendButton;
    ProgressBar progressBar;

    private EditText messageInput;
    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == sendButton) {
                sendComment();
            }
        }
    };

    /**
     * contentId and contentType name the item the comment is attached to; both are sent with every
     * request.
     */
    public PostCommentFragment(String contentId, EnumContentType contentType) {
        super();
        new Handler();
        this.contentId = contentId;
        this.contentType = contentType;
    }

    /**
     * Looks up the input, send button and progress bar in the layout and attaches the click
     * listener, which only acts for the send button.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        messageInput = (EditText) findView(R.id.editTextMessage);
        sendButton = findView(R.id.sendMessageButton);
        sendButton.setOnClickListener(sendClickListener);
        progressBar = (ProgressBar) findView(R.id.progressBar);
    }

    @Override
    protected void initViews() {
        super.initViews();
        actionBar.setTitle("بازگشت");

    }

    @Override
    public int getLayoutId() {
        return R.layout.send_post_comment_dialog;
    }

    void sendComment() {
        // Only zero-length text is rejected; text made only of spaces is sent.
        if (messageInput.getText().length() == 0) {
            ToastHelper.show(context, "لطفا متن پیام را وارد کنید");
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The type goes as its string form, the action is add_comment, and the typed text is
            // the last argument.
            NetworkApi.getInstance(currentAccount).doAction(new ActionOnObjectInput(contentId, contentType + "", EnumActionObject.add_comment, "0", messageInput.getText() + ""), new NetworkApi.NetworkCallback() {
                @Override
                public void onFailure(Call call, Throwable throwable) {
                    // On failure the screen stays open with the text kept, so the user can try
                    // again.
                    progressBar.setVisibility(View.INVISIBLE);
                    ToastHelper.show(context, "خطا در ارسال");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Any response counts as success here: the event is logged with the content id
                    // and the screen closes through the activity's back handling, so context must
                    // be an Activity.
                    EventLogger.logEvent(context, "social_send_comment", contentId);
                    progressBar.setVisibility(View.INVISIBLE);
                    ToastHelper.show(context, "با تشکر، پیام شما با موفقیت ارسال شد");
                    MainActivity.fragmentStack.size();
                    ((Activity) context).onBackPressed();
                }
            });
        }
    }


}
