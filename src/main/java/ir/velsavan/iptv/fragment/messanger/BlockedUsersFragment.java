/*
 * Shows the messenger's blocked chats as a paged list, unblocks one through a long-press menu, and
 * blocks a contact picked from the plus menu item. createView builds the list and calls
 * loadBlockedUsers, which fetches a page using nextStartId and appends it to blockedUsers; binding
 * the last user row asks for the next page. Block and unblock choices go to setUserBlocked, which
 * sends the request, passes any returned chat update to the messenger manager on the io scheduler,
 * then on the main thread reloads from the first page and shows a toast. blockedUsers, the three
 * paging fields and selectedObjectGuid are shared by these callbacks.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.melvavio.main.R;

import cells.TextInfoPrivacyCell;
import cells.UserCell;

import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.EmptyTextView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.Contact;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.GetBlockedUsersInput;
import ir.velsavan.iptv.model.messenger.GetBlockedUsersOutput;
import ir.velsavan.iptv.model.messenger.SetBlockUserInput2;
import ir.velsavan.iptv.model.messenger.SetBlockUserOutput2;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;
import localization.StringResources;
import logging.ErrorLogger;
import mainthread.MainScheduler;
import app.rx.IoScheduler;

public class BlockedUsersFragment extends ActionBarHost implements NotificationCenter.Observer {

    private RecyclerView2 recyclerView;
    private BlockedUsersAdapter adapter;
    private EmptyTextView emptyView;

    /**
     * Created in createView and indexed by the adapter and click handlers with no null check, so
     * it must not be touched before the view exists; positions 0..size-1 are users and the adapter
     * adds a footer at position size.
     */
    ArrayList<ChatAbsObject> blockedUsers;

    public BlockedUsersFragment() {
        fragmentType = FragmentType.Messenger;
        fragmentName = "BlockedUsersActivity";
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    /**
     * adapter is null until createView has run, so a resume before the view exists does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(Context context) {
        blockedUsers = new ArrayList<>();

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("لیست مسدود شده ها");
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 closes the screen; id 1 matches the plus item added below and opens the
                // contact picker.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    ContactSelectFragment contactSelectDialog = new ContactSelectFragment(null, new ContactSelectFragment.OnContactSelectedListener() {
                        @Override
                        public void onContactSelected(Contact contact) {
                            // Only a contact who is a messenger user can be blocked.
                            if (contact.userObject2 != null) {
                                showBlockConfirmDialog(contact.userObject2.user_guid, SetBlockUserInput2.BlockActionEnum.Block);
                            }
                        }
                    });
                    presentFragment(contactSelectDialog);
                }
            }
        });

        // The id 1 here must stay in step with the branch in the click handler above.
        actionBar.createMenu().addItem(1, R.drawable.plus);


        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        emptyView = new EmptyTextView(context);
        emptyView.setText("کاربر مسدود شده ای وجود ندارد");
        frameLayout.addView(emptyView, LayoutHelper.createFrame(-1, -1));

        recyclerView = new RecyclerView2(context);
        // getItemCount returns 0 for an empty list, so the footer row never keeps the list from
        // counting as empty.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(context, 1, false));
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setAdapter(adapter = new BlockedUsersAdapter(context));
        // In Android's View constants 1 is the left scrollbar position and 2 the right, so
        // right-to-left layouts get the scrollbar on the left.
        recyclerView.setVerticalScrollbarPosition(StringResources.isRTL ? 1 : 2);
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(-1, -1));

        recyclerView.setOnItemClickListener((view, position) -> openChat(view, position));
        recyclerView.setOnItemLongClickListener((view, position) -> showUnblockDialog(view, position));


        // A null start id asks for the first page; hasMore must be true or loadBlockedUsers
        // returns at once.
        nextStartId = null;
        hasMore = true;
        loadBlockedUsers();

        return fragmentView;
    }


    /**
     * Returns without a request when the server reported no more pages or a request is in flight,
     * so repeated calls from binding the last row send no duplicates; every callback clears
     * isLoading.
     */
    private void loadBlockedUsers() {
        if (hasMore == false)
            return;
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (emptyView != null)
            emptyView.showProgress();
        compositeDisposable.add(getMessengerApi().getBlockedUsers(new GetBlockedUsersInput(nextStartId)).subscribeWith(new DisposableObserver<MessangerOutput<GetBlockedUsersOutput>>() {
            @Override
            public void onComplete() {
                isLoading = false;
            }

            @Override
            public void onError(Throwable e) {
                isLoading = false;
                // On failure only an empty list changes, switching the empty view from progress to
                // its text; hasMore is untouched, so a later bind of the last row can retry.
                if (blockedUsers.size() == 0 && emptyView != null) {
                    emptyView.show();
                }
            }

            @Override
            public void onNext(MessangerOutput<GetBlockedUsersOutput> getContactsBlockedListOutput2MessangerOutput) {
                // A null response or missing data appends nothing and leaves the paging fields as
                // they were. Example: a first page of 20 users with has_continue true sets
                // nextStartId to its next_start_id, and binding row 19 sends that id for the next
                // page.
                if (getContactsBlockedListOutput2MessangerOutput != null && getContactsBlockedListOutput2MessangerOutput.data != null) {
                    blockedUsers.addAll(getContactsBlockedListOutput2MessangerOutput.data.abs_users);
                    hasMore = getContactsBlockedListOutput2MessangerOutput.data.has_continue;
                    nextStartId = getContactsBlockedListOutput2MessangerOutput.data.next_start_id;
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                // Replaces the progress display with the empty text when a page left the list
                // still empty.
                if (blockedUsers.size() == 0 && emptyView != null) {
                    emptyView.show();
                }
                isLoading = false;
            }
        }));
    }

    /**
     * Clears and notifies before the new request so rows never index past the cleared list, then
     * starts again from the first page.
     */
    private void resetAndLoad() {
        blockedUsers.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        nextStartId = null;
        hasMore = true;
        loadBlockedUsers();
    }

    /**
     * Paging state: hasMore and nextStartId come from each page's has_continue and next_start_id,
     * and isLoading blocks overlapping requests.
     */
    public boolean hasMore;
    public String nextStartId;
    public boolean isLoading;

    private void openChat(View view, int position) {
        // A position equal to the size is the footer row, which has no chat to open.
        if (position >= blockedUsers.size()) return;
        ChatAbsObject contact = blockedUsers.get(position);
        getMessengerController().presentChat(contact.object_guid, contact.type, null, null, null, null, null, contact, null, null,null,null,0);
    }

    private void onUnblockConfirmed(DialogInterface dialog, int which) {
        if (which == 0) {
            setUserBlocked(selectedObjectGuid, SetBlockUserInput2.BlockActionEnum.Unblock);
        }
    }


    /**
     * Set in showUnblockDialog before the menu is shown and read when its item is chosen, so it
     * always names the row that was long-pressed.
     */
    private String selectedObjectGuid;

    /**
     * Returns true in every case, so the long press is consumed even on the footer or when no
     * dialog can be shown.
     */
    private boolean showUnblockDialog(View view, int position) {
        if (position >= blockedUsers.size()) return true;
        if (getParentActivity() == null) return true;
        selectedObjectGuid = blockedUsers.get(position).object_guid;


        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        // The menu has a single item at index 0; choosing it unblocks straight away, without the
        // confirmation dialog.
        builder.setItems((CharSequence[]) new CharSequence[]{"حذف از لیست مسدود شده ها"}, (dialog, which) -> onUnblockConfirmed(dialog, which));
        showDialog(builder.create());

        return true;
    }

    /**
     * Reached only from the positive button; the dialog and button index are not needed.
     */
    private void onBlockConfirmed(String object_guid, SetBlockUserInput2.BlockActionEnum action, DialogInterface dialog, int which) {
        setUserBlocked(object_guid, action);
    }

    /**
     * The message depends on the action; the negative button has no listener and sends nothing.
     */
    private void showBlockConfirmDialog(String object_guid, SetBlockUserInput2.BlockActionEnum action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        if (action == SetBlockUserInput2.BlockActionEnum.Unblock) {
            builder.setMessage("آیا می خواهید این کاربر را از لیست مسدود شده ها حذف کنید؟");
        } else {
            builder.setMessage("آیا می خواهید این کاربر را مسدود کنید؟");
        }
        builder.setTitle(StringResources.getString(R.string.AppNameFarsi));
        builder.setPositiveButton(StringResources.getKeyedString("OK", R.string.OK), (dialog, which) -> onBlockConfirmed(object_guid, action, dialog, which));
        builder.setNegativeButton(StringResources.getKeyedString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    private void setUserBlocked(String object_guid, SetBlockUserInput2.BlockActionEnum action) {
        // The first observeOn moves the chat-update processing onto the io scheduler; the second
        // brings the observer back to the main thread for list and toast work.
        compositeDisposable.add(getMessengerApi().setBlockUser(new SetBlockUserInput2(object_guid, action)).observeOn(IoScheduler.io()).doOnNext(new Consumer<MessangerOutput<SetBlockUserOutput2>>() {
            @Override
            public void accept(MessangerOutput<SetBlockUserOutput2> setBlockUserOutput2MessangerOutput) throws Exception {
                if (setBlockUserOutput2MessangerOutput != null && setBlockUserOutput2MessangerOutput.data != null && setBlockUserOutput2MessangerOutput.data.chat_update != null) {
                    getMessengerManager().processChatUpdate(setBlockUserOutput2MessangerOutput.data.chat_update);
                }
            }
        }).observeOn(MainScheduler.mainThread()).subscribeWith(new DisposableObserver<MessangerOutput<SetBlockUserOutput2>>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged: the list is not reloaded and no toast appears.
                ErrorLogger.log(e);
            }

            @Override
            public void onNext(MessangerOutput<SetBlockUserOutput2> setContactsBlockOutputMessangerOutput2) {
                // Reloads from the first page instead of editing the local list, so the list shows
                // the server's set after the change.
                resetAndLoad();
                if (action == SetBlockUserInput2.BlockActionEnum.Block) {
                    ToastHelper.show("کاربر مسدود شد");
                } else if (action == SetBlockUserInput2.BlockActionEnum.Unblock) {
                    ToastHelper.show("کاربر از لیست مسدود شده ها حذف شد");
                }
            }
        }));
    }

    /**
     * No notifications are handled here.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

    }


    /**
     * Reads the fragment's blockedUsers directly, so every change to it must be followed by a
     * notify call.
     */
    private class BlockedUsersAdapter extends RecyclerView2.SelectionAdapter {

        private Context context;

        public BlockedUsersAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Example: 3 users give 4 rows, positions 0 to 2 are users of type 0 and position 3 is
            // the footer of type 1.
            if (blockedUsers.size() == 0) return 0;
            // one extra row at the end for the footer cell
            return blockedUsers.size() + 1;

        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
            // Binding the last user row, position 2 for 3 users, asks for the next page; the
            // guards in loadBlockedUsers drop the call when loading or when no pages are left.
            if (position == blockedUsers.size() - 1) {
                loadBlockedUsers();
            }
            int type = holder.getItemViewType();
            if (type == 0) {
                // Only type 0 rows have an index inside blockedUsers; the footer would be out of
                // range.
                ChatAbsObject contact = blockedUsers.get(position);
                if (contact != null) {
                    UserCell contactView = (UserCell) holder.itemView;
                    contactView.setData(contact, null, null, 0);
                }
            }
        }

        @Override
        public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
            // The footer row is not selectable, so clicks and long presses reach the handlers only
            // for user rows.
            int type = holder.getItemViewType();
            if (type == 0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int getItemViewType(int position) {
            int size = blockedUsers.size();
            if (position == size) {
                return 1;
            }
            return 0;
        }
        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new UserCell(context, 1, 0, false, false);
                    break;
                case 1:
                default:
                    // The footer is a privacy cell with empty text; the default branch also
                    // catches any unexpected view type.
                    view = new TextInfoPrivacyCell(context);
                    ((TextInfoPrivacyCell) view).setText("");
                    break;
            }
            return new RecyclerView2.Holder(view);
        }


    }
}
