/*
 * Lets the user choose who may see or use one messenger privacy setting: Everybody, My Contacts
 * and, for some setting types, Nobody. The chosen level is sent to the server through
 * getApi().setSetting. The constructor stores the setting type and a PrivacySettingObject passed
 * in by the caller. createView builds the action bar, a done item that also holds a progress
 * check, and a list of rows; loadSettings turns the stored enum into selectedLevel. A tap on a
 * radio row updates selectedLevel and previousLevel and records a key/value pair in
 * pendingSettings. Done sends that map and, once a response arrives, copies the level back into
 * the shared object and closes. Row positions are worked out by updateRows and read by both the
 * adapter and the click handler, so all of them depend on those indices agreeing.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.melvavio.main.R;

import cells.TextInfoPrivacyCell;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.PrivacySettingObject;
import ir.velsavan.iptv.model.messenger.SetSettingInput;
import ir.velsavan.iptv.model.messenger.SetSettingOutput;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

import localization.StringResources;

public class PrivacyControlFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Created in createView, so it is still null when onFragmentCreate first runs updateRows;
     * updateRows checks for null before notifying it.
     */
    private PrivacyAdapter adapter;
    private RecyclerView2 recyclerView;
    /**
     * Set to true when done starts a request and reset only in onError, so further taps on done
     * are ignored while a request is in flight.
     */
    private boolean saving;
    /**
     * Action bar item with id 1. It holds checkView as a child, so the tick icon and the progress
     * check sit in the same slot and are cross-faded.
     */
    private ActionBarMenuItem doneMenuItem;
    private CheckProgressView checkView;
    /**
     * Kept so that a new animateCheckState call can cancel a fade that is still running; it is set
     * back to null when that set is cancelled.
     */
    private AnimatorSet animatorSet;
    /**
     * Level that was selected before the latest tap, or -1 if there was none. The adapter unchecks
     * the radio row with this level so the old choice is cleared.
     */
    private int previousLevel = -1;
    // 0 = everybody, 1 = nobody, 2 = my contacts
    private int selectedLevel;
    /**
     * Becomes true after the first real change and is passed to setChecked as its second argument,
     * so rows bound before any tap get false there. onResume clears it.
     */
    private boolean levelChanged;
    /**
     * Created lazily and maps a parameter name to an access-level name. While it is null, done
     * just closes the screen. privacyType never changes after construction, so every tap writes
     * the same key and the map holds at most one entry.
     */
    private Map<String, Object> pendingSettings;
    private Disposable saveDisposable;

    /**
     * Number of list rows, rebuilt by updateRows and returned as the adapter's item count.
     */
    private int rowCount;
    /**
     * Indices are handed out in order by updateRows. With a Nobody row: title 0, everybody 1,
     * contacts 2, nobody 3, divider 4, rowCount 5. Without it: divider 3, rowCount 4.
     */
    private int titleRow;
    private int everybodyRow;
    private int contactsRow;
    /**
     * -1 for setting types 1 and 2, which offer no Nobody choice. No adapter position equals -1,
     * so every comparison against it fails.
     */
    private int nobodyRow;
    private int dividerRow;

    /**
     * updateRows never assigns these four, so they stay -1 and the adapter branches that compare
     * against them match no position.
     */
    private int descriptionRow = -1;
    private int headerRow = -1;
    private int headerRow2 = -1;
    private int dividerRow2 = -1;


    /**
     * Selects the edited parameter, as mapped in saveSettingToMap: 0 show_my_phone_number, 1
     * can_join_chat_by, 2 show_my_profile_photo, 3 link_forward_message, 4 can_called_by, 5
     * show_my_last_online.
     */
    private int privacyType;
    /**
     * برای ذخیره کردن و مقداری گرفتن از این
     */
    private PrivacySettingObject privacySetting;

    /**
     * The object is held by reference. It is read by loadSettings and changed in place after a
     * successful save, so the caller sees the new level. It may be null, and then loading is
     * skipped and the screen closes on save without updating it.
     */
    public PrivacyControlFragment(int type, PrivacySettingObject privacySettingObject) {
        super();
        privacyType = type;
        privacySetting = privacySettingObject;
        fragmentType = FragmentType.Messenger;
        fragmentName = "PrivacyControlActivity";
    }

    /**
     * Only recomputes the row indices; it loads nothing from the setting object.
     */
    private void reload() {
        updateRows();
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        reload();
        updateRows();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public void onResume() {
        // Clears the last-tap state so that rows bound after resuming no longer carry over the
        // previous tap's uncheck and animation flags.
        super.onResume();
        previousLevel = -1;
        levelChanged = false;
    }

    @Override
    public View createView(Context context) {

        // The title text depends on privacyType; a value outside 0 to 5 leaves the title unset.
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);

        if (privacyType == 2) {
            actionBar.setTitle("عکس پروفایل");
        } else if (privacyType == 1) {
            actionBar.setTitle("پیوستن به گروهها و کانال ها");
        } else if (privacyType == 3) {
            actionBar.setTitle(StringResources.getString(R.string.ForwardedMessages));
        } else if (privacyType == 0) {
            actionBar.setTitle("شماره موبایل");
        } else if (privacyType == 4) {
            actionBar.setTitle("تماس");
        } else if (privacyType == 5) {
            actionBar.setTitle("آخرین بازدید و آنلاین بودن");
        }
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(final int id) {
                // -1 is the back button; 1 is the done item added to the menu below.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    if (getParentActivity() == null) {
                        return;
                    }
                    if (saving) {
                        return;
                    }
                    // pendingSettings stays null until a tap actually changes the level, so done
                    // without changes closes at once with no request. saving is set before the
                    // call so that a second tap is ignored.
                    if (pendingSettings == null)
                        finishFragment();
                    else {
                        saving = true;
                        saveSettings();
                    }


                }
            }
        });

        // The done item is 56 dp wide. checkView fills it completely and starts invisible;
        // animateCheckState later swaps it with the icon.
        doneMenuItem = actionBar.createMenu().addItemWithWidth(1, R.drawable.ic_done, AndroidUtilities.dp(56));
        doneMenuItem.setVisibility(View.VISIBLE);
        checkView = new CheckProgressView(context, 1);
        doneMenuItem.addView(checkView, LayoutHelper.createFrame(-1, -1));
        checkView.setVisibility(View.INVISIBLE);

        // The adapter reads the outer row fields directly, so updateRows must have run before it
        // is asked for items.
        adapter = new PrivacyAdapter(context);
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));

        recyclerView = new RecyclerView2(context);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(context, 1, false));
        recyclerView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(-1, -1));

        recyclerView.setAdapter(adapter);
        // Taps are sent to onItemSelected, which ignores every row except the three radio rows.
        recyclerView.setOnItemClickListener((view, position) -> {
            onItemSelected(view, position);
        });

        // Loads the stored level before updateRows notifies the adapter, so the first bind already
        // shows the saved choice.
        loadSettings();

        updateRows();


        return fragmentView;
    }

    /**
     * Maps the tapped row to a level: everybody 0, nobody 1, contacts 2. One of the three branches
     * always matches inside the outer check, so -1000 is never kept. Tapping the row that is
     * already selected changes nothing. Example: stored MyContacts (2) and a tap on everybodyRow
     * gives previousLevel 2 and selectedLevel 0, puts Everybody into the map and rebinds the rows.
     */
    private void onItemSelected(View view, int position) {
        if (position == nobodyRow || position == everybodyRow || position == contactsRow) {
            int newSelected = -1000;
            int oldLevel = selectedLevel;

            if (position == nobodyRow) {
                newSelected = 1;
            } else if (position == everybodyRow) {
                newSelected = 0;
            } else if (position == contactsRow) {
                newSelected = 2;
            }

            if (newSelected == oldLevel) {
                return;
            }
            levelChanged = true;
            previousLevel = oldLevel;
            selectedLevel = newSelected;
            // The map has to be updated before the rebind so that done sees the latest choice even
            // if the list has not finished redrawing.
            saveSettingToMap();
            updateRows();
        }
    }

    /**
     * Turns selectedLevel into the enum constant name for this type's parameter name; both strings
     * come from name(). Types 1 and 2 have no mapping for level 1, so the value stays null and
     * nothing is stored.
     */
    private void saveSettingToMap() {
        String key = null;
        String value = null;
        if (privacyType == 2) {
            key = PrivacySettingObject.ParameterNameEnum.show_my_profile_photo.name();
            if (selectedLevel == 0) {
                value = PrivacySettingObject.AccessLevelEnum.Everybody.name();
            } else if (selectedLevel == 2) {
                value = PrivacySettingObject.AccessLevelEnum.MyContacts.name();
            }
        } else if (privacyType == 3) {
            key = PrivacySettingObject.ParameterNameEnum.link_forward_message.name();
            if (selectedLevel == 0) {
                value = PrivacySettingObject.AccessLevelEnum.Everybody.name();
            } else if (selectedLevel == 1) {
                value = PrivacySettingObject.AccessLevelEnum.Nobody.name();
            } else if (selectedLevel == 2) {
                value = PrivacySettingObject.AccessLevelEnum.MyContacts.name();
            }
        } else if (privacyType == 1) {
            key = PrivacySettingObject.ParameterNameEnum.can_join_chat_by.name();
            if (selectedLevel == 0) {
                value = PrivacySettingObject.AccessLevelEnum.Everybody.name();
            } else if (selectedLevel == 2) {
                value = PrivacySettingObject.AccessLevelEnum.MyContacts.name();
            }
        } else if (privacyType == 0) {
            key = PrivacySettingObject.ParameterNameEnum.show_my_phone_number.name();
            if (selectedLevel == 0) {
                value = PrivacySettingObject.AccessLevelEnum.Everybody.name();
            } else if (selectedLevel == 1) {
                value = PrivacySettingObject.AccessLevelEnum.Nobody.name();
            } else if (selectedLevel == 2) {
                value = PrivacySettingObject.AccessLevelEnum.MyContacts.name();
            }
        } else if (privacyType == 4) {
            key = PrivacySettingObject.ParameterNameEnum.can_called_by.name();
            if (selectedLevel == 0) {
                value = PrivacySettingObject.AccessLevelEnum.Everybody.name();
            } else if (selectedLevel == 1) {
                value = PrivacySettingObject.AccessLevelEnum.Nobody.name();
            } else if (selectedLevel == 2) {
                value = PrivacySettingObject.AccessLevelEnum.MyContacts.name();
            }
        } else if (privacyType == 5) {
            key = PrivacySettingObject.ParameterNameEnum.show_my_last_online.name();
            if (selectedLevel == 0) {
                value = PrivacySettingObject.AccessLevelEnum.Everybody.name();
            } else if (selectedLevel == 1) {
                value = PrivacySettingObject.AccessLevelEnum.Nobody.name();
            } else if (selectedLevel == 2) {
                value = PrivacySettingObject.AccessLevelEnum.MyContacts.name();
            }
        }

        // Only a complete pair is stored; a repeat for the same key replaces the earlier value.
        if (key != null && value != null) {
            if (pendingSettings == null) {
                pendingSettings = new HashMap<>();
            }
            pendingSettings.put(key, value);
        }
    }

    /**
     * Cross-fades the done icon and the progress check over 150 ms by scaling to 0.1 and fading
     * out the old view while the other grows to full size. show=true also disables the item so it
     * cannot be pressed again; false turns it back on.
     */
    private void animateCheckState(final boolean show) {

        if (doneMenuItem == null) {
            return;
        }
        // On Android, cancel() first calls onAnimationCancel and then onAnimationEnd on the old
        // set. The cancel callback sets the field to null, so the old set's end callback hides
        // nothing.
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();
        if (show) {
            checkView.setVisibility(View.VISIBLE);
            doneMenuItem.setEnabled(false);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(doneMenuItem.getImageView(), "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(doneMenuItem.getImageView(), "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(doneMenuItem.getImageView(), "alpha", 0.0f),
                    ObjectAnimator.ofFloat(checkView, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(checkView, "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(checkView, "alpha", 1.0f));
        } else {
            doneMenuItem.getImageView().setVisibility(View.VISIBLE);
            doneMenuItem.setEnabled(true);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(checkView, "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(checkView, "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(checkView, "alpha", 0.0f),
                    ObjectAnimator.ofFloat(doneMenuItem.getImageView(), "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(doneMenuItem.getImageView(), "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(doneMenuItem.getImageView(), "alpha", 1.0f));
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Clears the field only if the cancelled set is still the current one, so the end
                // callback that follows skips hiding.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    animatorSet = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the current set hides the view it faded out. INVISIBLE keeps the view's
                // space in the layout, so the item's width does not change.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    if (!show) {
                        checkView.setVisibility(View.INVISIBLE);
                    } else {
                        doneMenuItem.getImageView().setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    /**
     * Uses view types 0 header, 1 divider text, 2 title text on a white background and 3 radio
     * row. The type of each position comes from the outer row indices.
     */
    private class PrivacyAdapter extends RecyclerView2.SelectionAdapter {

        private Context context;

        public PrivacyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // Radio and header rows are clickable; onItemSelected then does nothing for the header
            // rows.
            return position == nobodyRow || position == everybodyRow || position == contactsRow || position == headerRow2 || position == headerRow;
        }

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Case 3 and default share one branch, so any unknown view type also gets a RadioCell.
            switch (viewType) {
                case 0:
                    view = new HeaderCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 1:
                    view = new TextInfoPrivacyCell(context);
                    break;
                case 2:
                    view = new TextInfoPrivacyCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 3:
                default:
                    view = new RadioCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
            }
            return new RecyclerView2.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    // The header cell is cast but given no content here.
                    HeaderCell headerCell = (HeaderCell) holder.itemView;
                    break;
                case 1:
                    TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
                    // The divider row is given empty text.
                    if (position == dividerRow) {
                        cell.setText("");
                    }
                    break;
                case 2: {
                    TextInfoPrivacyCell textCell = (TextInfoPrivacyCell) holder.itemView;
                    // The title text is chosen by privacyType; type 3 uses a string resource and
                    // the other types use fixed text.
                    if (position == titleRow) {
                        if (privacyType == 2)
                            textCell.setText("چه کسی می تواند عکس پروفایل من را ببیند؟");
                        else if (privacyType == 1)
                            textCell.setText("چه کسی می تواند من را عضو گروه ها و کانال ها بکند؟");
                        else if (privacyType == 3)
                            textCell.setText("" + StringResources.getString(R.string.PrivacyForwardsTitle));
                        else if (privacyType == 0)
                            textCell.setText("چه کسی می تواند شماره موبایل من را ببیند؟");
                        else if (privacyType == 4)
                            textCell.setText("چه کسی می تواند با من تماس بگیرد؟");
                        else if (privacyType == 5)
                            textCell.setText("چه کسی میتواند زمان آخرین بازدید شما را ببیند؟");


                    }
                    break;
                }
                case 3: {
                    RadioCell radioCell = (RadioCell) holder.itemView;
                    String value = null;
                    // Each radio branch sets the level that matches the value saveSettingToMap
                    // writes for it: 0 everybody, 2 contacts, 1 nobody.
                    int level = 0;
                    if (position == everybodyRow) {
                        value = "همه";
                        level = 0;
                        radioCell.setText(value, previousLevel == level, true);
                    } else if (position == contactsRow) {
                        value = "مخاطبین من";
                        level = 2;
                        // The third argument is true for the contacts row only when a Nobody row
                        // follows it.
                        radioCell.setText(value, previousLevel == level, nobodyRow != -1);
                    } else if (position == nobodyRow) {
                        value = "هیچ کس";
                        level = 1;
                        radioCell.setText(value, previousLevel == level, false);
                    }
                    // The row with the previous level is unchecked and the row with the selected
                    // level is checked, using levelChanged as the second argument. Example:
                    // previousLevel 2 and selectedLevel 0 unchecks contacts and checks everybody.
                    // The nobody row, level 1, matches neither, so setChecked is not called for
                    // it.
                    if (previousLevel == level) {
                        radioCell.setChecked(false, levelChanged);
                    } else if (selectedLevel == level) {
                        radioCell.setChecked(true, levelChanged);
                    }
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in a fixed order. A position that matches no row index falls through to
            // type 0.
            if (position == headerRow || position == headerRow2) {
                return 0;
            }
            if (position == dividerRow2 || position == dividerRow) {
                return 1;
            }
            if (position == titleRow || position == descriptionRow) {
                return 2;
            }
            if (position == everybodyRow || position == contactsRow || position == nobodyRow)
                return 3;

            return 0;
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
    }

    /**
     * Rebuilds the row indices from zero and adds a Nobody row only for types 0, 3, 4 and 5. Any
     * change to the row order must also be made in getItemViewType, isEnabled and onItemSelected.
     */
    private void updateRows() {
        rowCount = 0;

        titleRow = rowCount++;
        everybodyRow = rowCount++;
        contactsRow = rowCount++;
        if (privacyType == 0 || privacyType == 3 || privacyType == 4 || privacyType == 5) {
            nobodyRow = rowCount++;
        } else {
            nobodyRow = -1;
        }
        dividerRow = rowCount++;

        // The adapter does not exist before createView, so only the indices are updated then.
        if (adapter != null) {
            adapter.notifyChanged();
        }
    }

    /**
     * Maps the stored enum for this type onto selectedLevel. Types 1 and 2 check only Everybody
     * and MyContacts. A stored value that matches no branch leaves selectedLevel as it was, which
     * is 0 (Everybody) for a new instance.
     */
    private void loadSettings() {
        if (privacySetting == null) {
            return;
        }
        if (privacyType == 2) {
            if (privacySetting.show_my_profile_photo == PrivacySettingObject.AccessLevelEnum.Everybody) {
                selectedLevel = 0;
            } else if (privacySetting.show_my_profile_photo == PrivacySettingObject.AccessLevelEnum.MyContacts) {
                selectedLevel = 2;
            }
        } else if (privacyType == 1) {
            if (privacySetting.can_join_chat_by == PrivacySettingObject.AccessLevelEnum.Everybody) {
                selectedLevel = 0;
            } else if (privacySetting.can_join_chat_by == PrivacySettingObject.AccessLevelEnum.MyContacts) {
                selectedLevel = 2;
            }
        } else if (privacyType == 3) {
            if (privacySetting.link_forward_message == PrivacySettingObject.AccessLevelEnum.Everybody) {
                selectedLevel = 0;
            } else if (privacySetting.link_forward_message == PrivacySettingObject.AccessLevelEnum.Nobody) {
                selectedLevel = 1;
            } else if (privacySetting.link_forward_message == PrivacySettingObject.AccessLevelEnum.MyContacts) {
                selectedLevel = 2;
            }
        } else if (privacyType == 0) {
            if (privacySetting.show_my_phone_number == PrivacySettingObject.AccessLevelEnum.Everybody) {
                selectedLevel = 0;
            } else if (privacySetting.show_my_phone_number == PrivacySettingObject.AccessLevelEnum.Nobody) {
                selectedLevel = 1;
            } else if (privacySetting.show_my_phone_number == PrivacySettingObject.AccessLevelEnum.MyContacts) {
                selectedLevel = 2;
            }
        } else if (privacyType == 5) {
            if (privacySetting.show_my_last_online == PrivacySettingObject.AccessLevelEnum.Everybody) {
                selectedLevel = 0;
            } else if (privacySetting.show_my_last_online == PrivacySettingObject.AccessLevelEnum.Nobody) {
                selectedLevel = 1;
            } else if (privacySetting.show_my_last_online == PrivacySettingObject.AccessLevelEnum.MyContacts) {
                selectedLevel = 2;
            }
        } else if (privacyType == 4) {
            if (privacySetting.can_called_by == PrivacySettingObject.AccessLevelEnum.Everybody) {
                selectedLevel = 0;
            } else if (privacySetting.can_called_by == PrivacySettingObject.AccessLevelEnum.Nobody) {
                selectedLevel = 1;
            } else if (privacySetting.can_called_by == PrivacySettingObject.AccessLevelEnum.MyContacts) {
                selectedLevel = 2;
            }
        } else if (privacyType == 5) {
            if (privacySetting.show_my_last_online == PrivacySettingObject.AccessLevelEnum.Everybody) {
                selectedLevel = 0;
            } else if (privacySetting.show_my_last_online == PrivacySettingObject.AccessLevelEnum.Nobody) {
                selectedLevel = 1;
            } else if (privacySetting.show_my_last_online == PrivacySettingObject.AccessLevelEnum.MyContacts) {
                selectedLevel = 2;
            }
        }

    }

    /**
     * Called from the done handler only when pendingSettings is not null. It shows the progress
     * check first, then sends the map wrapped in SetSettingInput. The subscription is added to the
     * inherited compositeDisposable.
     */
    private void saveSettings() {
        animateCheckState(true);
        if (saveDisposable != null) {
            saveDisposable.dispose();
        }
        if (pendingSettings == null || pendingSettings.isEmpty()) {
            return;
        }
        // The whole pending map is sent in one request.
        SetSettingInput input = new SetSettingInput(pendingSettings);


        compositeDisposable.add(getApi().setSetting(input).subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<SetSettingOutput>>() {
            @Override
            public void onNext(MessangerOutput<SetSettingOutput> response) {
                // Restores the done icon, then mirrors selectedLevel into the shared setting
                // object so the caller sees the new value. The mapping matches saveSettingToMap,
                // including that types 1 and 2 ignore level 1.
                animateCheckState(false);
                if (privacySetting == null) {
                    finishFragment();
                    return;
                }
                if (privacyType == 2) {
                    if (selectedLevel == 0) {
                        privacySetting.show_my_profile_photo = PrivacySettingObject.AccessLevelEnum.Everybody;
                    } else if (selectedLevel == 2) {
                        privacySetting.show_my_profile_photo = PrivacySettingObject.AccessLevelEnum.MyContacts;
                    }
                } else if (privacyType == 1) {
                    if (selectedLevel == 0) {
                        privacySetting.can_join_chat_by = PrivacySettingObject.AccessLevelEnum.Everybody;
                    } else if (selectedLevel == 2) {
                        privacySetting.can_join_chat_by = PrivacySettingObject.AccessLevelEnum.MyContacts;
                    }
                } else if (privacyType == 0) {
                    if (selectedLevel == 0) {
                        privacySetting.show_my_phone_number = PrivacySettingObject.AccessLevelEnum.Everybody;
                    } else if (selectedLevel == 1) {
                        privacySetting.show_my_phone_number = PrivacySettingObject.AccessLevelEnum.Nobody;
                    } else if (selectedLevel == 2) {
                        privacySetting.show_my_phone_number = PrivacySettingObject.AccessLevelEnum.MyContacts;
                    }
                } else if (privacyType == 4) {
                    if (selectedLevel == 0) {
                        privacySetting.can_called_by = PrivacySettingObject.AccessLevelEnum.Everybody;
                    } else if (selectedLevel == 1) {
                        privacySetting.can_called_by = PrivacySettingObject.AccessLevelEnum.Nobody;
                    } else if (selectedLevel == 2) {
                        privacySetting.can_called_by = PrivacySettingObject.AccessLevelEnum.MyContacts;
                    }
                } else if (privacyType == 5) {
                    if (selectedLevel == 0) {
                        privacySetting.show_my_last_online = PrivacySettingObject.AccessLevelEnum.Everybody;
                    } else if (selectedLevel == 1) {
                        privacySetting.show_my_last_online = PrivacySettingObject.AccessLevelEnum.Nobody;
                    } else if (selectedLevel == 2) {
                        privacySetting.show_my_last_online = PrivacySettingObject.AccessLevelEnum.MyContacts;
                    }
                } else if (privacyType == 3) {
                    if (selectedLevel == 0) {
                        privacySetting.link_forward_message = PrivacySettingObject.AccessLevelEnum.Everybody;
                    } else if (selectedLevel == 1) {
                        privacySetting.link_forward_message = PrivacySettingObject.AccessLevelEnum.Nobody;
                    } else if (selectedLevel == 2) {
                        privacySetting.link_forward_message = PrivacySettingObject.AccessLevelEnum.MyContacts;
                    }
                }
                // Closes the screen after every response, whether or not a field was updated.
                finishFragment();
            }

            @Override
            public void onError(Throwable throwable) {
                // Brings back the done icon and re-enables the item. pendingSettings is kept, so
                // the next tap on done resends the same map.
                animateCheckState(false);
                // allow the done button to retry after a failed request
                saving = false;
            }

            @Override
            public void onComplete() {
            }
        }));
    }


}
