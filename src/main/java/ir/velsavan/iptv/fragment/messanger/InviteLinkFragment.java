package ir.velsavan.iptv.fragment.messanger;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.melvavio.main.R;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.GetChannelLinkInput;
import ir.velsavan.iptv.model.messenger.GetChannelLinkOutput;
import ir.velsavan.iptv.model.messenger.GetGroupLinkInput;
import ir.velsavan.iptv.model.messenger.GetGroupLinkOutput;
import localization.StringResources;

/**
 * Shows the invite (join) link of a group or channel, fetched from the server, with rows that
 * copy it to the clipboard and share it through another app. The member list's "add subscriber"
 * opens it when the user may only invite by link (it is also the screen other code calls
 * JoinLinkFragment).
 */
public class InviteLinkFragment extends ActionBarHost {

    private final ChatObject chat;
    private TextView linkView;
    private String link;

    public InviteLinkFragment(ChatObject chat) {
        this.chat = chat;
        fragmentType = FragmentType.Messenger;
        fragmentName = "GroupInviteActivity";
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setTitle("لینک دعوت");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        frameLayout.addView(column, LayoutHelper.createFrame(-1, -2, Gravity.TOP, 0, 56, 0, 0));
        actionBar.setAddToContainer(false);
        frameLayout.addView(actionBar, LayoutHelper.createFrame(-1, -2, Gravity.TOP));

        linkView = new TextView(context);
        linkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        linkView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        linkView.setText(StringResources.getString(R.string.Loading));
        linkView.setPadding(48, 36, 48, 36);
        column.addView(linkView, LayoutHelper.createLinear(-1, -2));

        column.addView(actionRow(context, "کپی لینک", v -> copyLink()), LayoutHelper.createLinear(-1, 48));
        column.addView(actionRow(context, "اشتراک گذاری لینک", v -> shareLink()), LayoutHelper.createLinear(-1, 48));

        fragmentView = frameLayout;
        loadLink();
        return fragmentView;
    }

    private TextView actionRow(Context context, String text, View.OnClickListener listener) {
        TextView row = new TextView(context);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        row.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlueText4"));
        row.setGravity((StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        row.setPadding(48, 0, 48, 0);
        row.setText(text);
        row.setOnClickListener(listener);
        return row;
    }

    /** Fetches the link of the group or channel; on failure the text says it is unavailable. */
    private void loadLink() {
        if (chat == null) {
            return;
        }
        if (chat.isChannel()) {
            compositeDisposable.add(getApiController().getChannelLink(new GetChannelLinkInput(chat.object_guid))
                    .subscribeWith(new DisposableObserver<MessangerOutput<GetChannelLinkOutput>>() {
                        @Override
                        public void onNext(MessangerOutput<GetChannelLinkOutput> output) {
                            showLink(output.data != null ? output.data.join_link : null);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showLink(null);
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        } else if (chat.isGroup()) {
            compositeDisposable.add(getApiController().getGroupLink(new GetGroupLinkInput(chat.object_guid))
                    .subscribeWith(new DisposableObserver<MessangerOutput<GetGroupLinkOutput>>() {
                        @Override
                        public void onNext(MessangerOutput<GetGroupLinkOutput> output) {
                            showLink(output.data != null ? output.data.join_link : null);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showLink(null);
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        }
    }

    private void showLink(String value) {
        link = value;
        if (linkView != null) {
            linkView.setText(value != null && !value.isEmpty() ? value : "لینک دعوت در دسترس نیست");
        }
    }

    private void copyLink() {
        if (link == null || getParentActivity() == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getParentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("label", link));
            Toast.makeText(getParentActivity(), "لینک کپی شد", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareLink() {
        if (link == null || getParentActivity() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        getParentActivity().startActivity(Intent.createChooser(intent, "اشتراک گذاری لینک"));
    }
}
