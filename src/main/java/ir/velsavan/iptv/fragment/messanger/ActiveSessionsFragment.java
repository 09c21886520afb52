/*
 * Builds a vertical layout of the action bar, a status cell and a RecyclerView2, then loads the
 * sessions with getMySessions into a list that the adapter reads directly. The status cell reports
 * loading, an empty result, the prompt or a failure. A tap on a row passes its position to
 * confirmTerminate, which skips the current device and asks for confirmation in a dialog.
 * Confirming calls terminateSession with that session's key and, on success, removes the row. All
 * requests are held in compositeDisposable and end with the screen.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.melvavio.main.R;
import cells.TextInfoPrivacyCell;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.TimeFormatter;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.TerminateSessionInput;
import ir.velsavan.iptv.model.messenger.GetMySessionsInput2;
import ir.velsavan.iptv.model.messenger.GetMySessionsOutput2;

/**
 * "Active sessions" from privacy settings: lists the devices signed in to the account
 * (getMySessions); tapping another device's row asks and then ends that session
 * (terminateSession). The current device is listed but cannot be ended here.
 */
public class ActiveSessionsFragment extends ActionBarHost {

    /** How the screen was opened (privacy settings pass 0); 0 lists sessions. */
    private final int type;
    /**
     * Shared by the adapter and both requests. Each load replaces its contents, and each
     * successful termination removes one entry.
     */
    private final ArrayList<GetMySessionsOutput2.SessionObject> sessions = new ArrayList<>();
    private SessionsAdapter adapter;
    private TextInfoPrivacyCell statusView;

    public ActiveSessionsFragment(int type) {
        this.type = type;
        fragmentType = FragmentType.Messenger;
        fragmentName = "SessionsActivity";
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setTitle("نشست‌های فعال");

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
        // A View may have only one parent, so the action bar is detached from wherever it already
        // sits before being added here; adding it while still attached would throw.
        if (actionBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) actionBar.getParent()).removeView(actionBar);
        }
        layout.addView(actionBar, LayoutHelper.createLinear(-1, -2));

        statusView = new TextInfoPrivacyCell(context);
        statusView.setText("در حال بارگذاری…");
        layout.addView(statusView, LayoutHelper.createLinear(-1, -2));

        RecyclerView2 listView = new RecyclerView2(context);
        listView.setLayoutManager(new HorizontalLayoutManager(context, 1, false));
        listView.setAdapter(adapter = new SessionsAdapter(context));
        listView.setOnItemClickListener((view, position) -> confirmTerminate(position));
        layout.addView(listView, LayoutHelper.createLinear(-1, -1));

        fragmentView = layout;
        // Called only after adapter and statusView exist, since the response handler updates both.
        loadSessions();
        return fragmentView;
    }

    private void loadSessions() {
        compositeDisposable.add(getApi().getMySessions(new GetMySessionsInput2())
                .subscribeWith(new DisposableObserver<MessangerOutput<GetMySessionsOutput2>>() {
                    @Override
                    public void onNext(MessangerOutput<GetMySessionsOutput2> output) {
                        // Clears before adding, so a repeated load never shows a session twice. A
                        // missing data or sessions field leaves the list empty and shows the
                        // not-found text.
                        sessions.clear();
                        if (output.data != null && output.data.sessions != null) {
                            sessions.addAll(output.data.sessions);
                        }
                        statusView.setText(sessions.isEmpty() ? "نشستی پیدا نشد." : "برای پایان دادن به نشست یک دستگاه دیگر، روی آن بزنید.");
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        statusView.setText("دریافت نشست‌ها ممکن نشد.");
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void confirmTerminate(int position) {
        // Guards against a stale position, such as a tap on a row removed in the meantime. It also
        // guards against a screen no longer attached to an activity, which the dialog builder
        // needs.
        if (position < 0 || position >= sessions.size() || getParentActivity() == null) {
            return;
        }
        final GetMySessionsOutput2.SessionObject session = sessions.get(position);
        // The current device is never offered for termination; the adapter's isEnabled also marks
        // its row disabled.
        if (session.is_current) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setMessage("نشست این دستگاه پایان یابد؟");
        // Captures the session object rather than the position, because the list can change while
        // the dialog is open.
        builder.setPositiveButton("پایان نشست", (dialog, which) -> terminate(session));
        builder.setNegativeButton("لغو", null);
        showDialog(builder.create());
    }

    private void terminate(final GetMySessionsOutput2.SessionObject session) {
        TerminateSessionInput input = new TerminateSessionInput();
        input.session_key = session.session_key;
        compositeDisposable.add(getApi().terminateSession(input).subscribeWith(new DisposableObserver<MessangerOutput>() {
            @Override
            public void onNext(MessangerOutput output) {
                // Looks the session up again on success, since its position may have shifted. An
                // index of -1 means it is no longer in the list, and nothing is removed.
                int index = sessions.indexOf(session);
                if (index >= 0) {
                    sessions.remove(index);
                    adapter.notifyItemRemoved(index);
                }
            }

            @Override
            public void onError(Throwable e) {
                statusView.setText("پایان دادن به نشست ممکن نشد.");
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /** One TextSettingsCell a session: device and app, and where and when it was last active. */
    private class SessionsAdapter extends RecyclerView2.SelectionAdapter {
        private final Context context;

        SessionsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // getAdapterPosition can be -1 while a layout is pending, hence the range check before
            // reading the session.
            int position = holder.getAdapterPosition();
            return position >= 0 && position < sessions.size() && !sessions.get(position).is_current;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextSettingsCell cell = new TextSettingsCell(context);
            cell.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
            cell.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new RecyclerView2.Holder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GetMySessionsOutput2.SessionObject session = sessions.get(position);
            // Joins model and app as "model - app". A null model leaves just " - app", and a null
            // app leaves just the model.
            String title = (session.device_model != null ? session.device_model : "")
                    + (session.app_name != null ? " - " + session.app_name : "");
            // The current device shows a fixed label. Other rows show the IP, if any, followed by
            // a space and then the last-active time from TimeFormatter.formatChatTime. The final
            // argument draws a divider under every row except the last.
            String value = session.is_current ? "این دستگاه"
                    : (session.ip != null ? session.ip + " " : "") + TimeFormatter.formatChatTime(session.time);
            ((TextSettingsCell) holder.itemView).setTextAndValue(title, value, position != sessions.size() - 1);
        }

        @Override
        public int getItemCount() {
            return sessions.size();
        }
    }
}
