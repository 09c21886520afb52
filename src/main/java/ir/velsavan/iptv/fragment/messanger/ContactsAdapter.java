/*
 * Feeds a sectioned contacts list, computing section counts, row counts, view types and bound data
 * on demand from collections that a ContactsManager stream replaces on each emission. There are
 * two layouts. When listMode is 0 or isLinkMode is set, section 0 holds action rows and a header,
 * and letter sections start at index 1. Otherwise sections map straight onto sectionLetters.
 * sortMode 2 swaps the letter sections for one flat section of searchResults. getSectionCount must
 * run before getCountForSection and getItemViewType, because it sets rowCount and hasFooter, which
 * they read to find the loading footer.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import app.melvavio.main.R;

import cells.DividerCell;
import cells.TextIconCell;
import cells.UserCell;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.rghapp.LoadingCell;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.ralbefen.messenger.manager.ContactsManager;

import java.util.ArrayList;
import java.util.HashMap;

import disposable.DisposableContainer;

import org.jallavan.messenger.voip.ui.UserConfig;

import logging.ErrorLogger;

import localization.StringResources;

public class ContactsAdapter extends  RecyclerView2.SectionsAdapter {


    private boolean animate;
    private HashMap<String, UserObject2> selectedUsers;
    private int sortMode;
    private int listMode;
    private boolean showInvite;
    private boolean isLinkMode;
    private final boolean showOnline;
    private final boolean isChannel;
    private Context context;
    /**
     * Static, so every adapter instance shares this map and sectionLetters, and an emission to any
     * instance replaces both by reference; they stay empty until the first emission.
     */
    public static HashMap<String, ArrayList<UserObject2>> usersByLetter = new HashMap<>();
    public static ArrayList<String> sectionLetters = new ArrayList<>();
    /**
     * Filled from the stream's usersByRecent list and read only when sortMode is 2.
     */
    public ArrayList<UserObject2> searchResults = new ArrayList<>();
    /**
     * Captured once at construction, so later changes to UserConfig.selectedAccount do not move
     * this adapter's subscription or its sync check.
     */
    private final int accountId = UserConfig.selectedAccount;
    /**
     * Holds the section count from the last getSectionCount call; the footer is the section at
     * rowCount - 1.
     */
    private int rowCount;
    private boolean hasFooter = false;

    public ContactsAdapter(Context context, DisposableContainer d, int listMode_, boolean showInvite_, SparseArray<UserObject2> usersToLoad, boolean isLinkMode_, boolean showOnline_, boolean isChannel_) {
        super();
        this.context = context;
        listMode = listMode_;
        showInvite = showInvite_;
        isLinkMode = isLinkMode_;
        showOnline = showOnline_;
        isChannel = isChannel_;

        // Rows appear only once the stream emits, and the subscription is handed to d, which owns
        // its lifetime.
        subscribeContacts(d);
    }

    @Override
    public int getPositionForScrollProgress(float scrollProgress) {
        // Linear mapping: with 40 items, a progress of 0.5 gives position 20.
        return (int) (getItemCount() * scrollProgress);
    }

    @Override
    public String getLetter(int pos) {
        // sort mode 2 shows a single flat list without letters
        if (sortMode == 2) return null;

        int sectionForPos = getSectionForPosition(pos);
        // Example with 5 letters: an unfound position becomes 4, and in the plain layout the shift
        // below makes it 5, so the lookup returns the fifth letter.
        if (sectionForPos == -1) sectionForPos = sectionLetters.size() - 1;
        // Without the leading action section, shift by one so the lookup below stays uniform.
        if (listMode != 0 && !isLinkMode) sectionForPos++;
        // In the action layout section 0 holds the action rows, so it fails this check and yields
        // null, while section 3 returns sectionLetters[2].
        if (sectionForPos > 0 && sectionForPos <= sectionLetters.size()) {
            return sectionLetters.get(sectionForPos - 1);
        } else {
            return null;
        }
    }

    @Override
    public int getCountForSection(int section) {
        // The footer is located from state cached by getSectionCount, so that call must come
        // first.
        if (hasFooter && section == this.rowCount - 1) {
            return 1;
        }

        if (listMode != 0 && !isLinkMode) {
            // The extra section counted for showInvite lies past the letters and gets no rows
            // here.
            if (section < sectionLetters.size()) {
                // Every key in sectionLetters must map to a list in usersByLetter for this lookup.
                int count = usersByLetter.get(sectionLetters.get(section)).size();
                // one extra row for the divider, except after the last section
                return section != sectionLetters.size() - 1 || showInvite ? count + 1 : count;
            }
        } else {
            // Three rows (two action rows and the header) without invite or link mode, else two
            // (one action row and the header), matching getItemViewType.
            if (section == 0) {
                if (!showInvite && !isLinkMode) {
                    return 3;
                }
                return 2;
            }
            if (sortMode == 2) {
                if (section == 1) {
                    // The +1 is a trailing divider row, so 7 results give 8 rows; an empty result
                    // list gives an empty section with no divider.
                    return !searchResults.isEmpty() ? searchResults.size() + 1 : 0;
                }
            } else {
                if (section - 1 < sectionLetters.size()) {
                    int count = usersByLetter.get(sectionLetters.get(section - 1)).size();
                    // Same rule offset by the action section: with two letters and showInvite
                    // false, the second letter's section (index 2) gets exactly its user count and
                    // the first gets one more.
                    return section - 1 != sectionLetters.size() - 1 || showInvite ? count + 1 : count;
                }
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int section, int row) {
        // Type 5 is the loading footer; it is checked first so it wins over every layout rule.
        if (section == this.rowCount - 1 && hasFooter) {
            return 5;
        }

        if (this.listMode == 0 || isLinkMode) {
            if (section == 0) {
                // The header sits after the action rows: row 2 when there are two of them, row 1
                // when invite or link mode leaves one.
                if (((row == 1) && (showInvite || isLinkMode)) || row == 2) {
                    return 2;
                }
                return 1;
            } else if (sortMode == 2) {
                if (section == 1) {
                    // Rows past the results are the trailing divider (type 3); result rows fall
                    // through to 0, a user cell.
                    if (row >= searchResults.size()) {
                        return 3;
                    }
                } else {
                    // In sortMode 2 any section other than 0 and 1, such as a slot added for
                    // showInvite or isLinkMode, renders as a text-with-icon row.
                    return 1;
                }
            } else {
                // Shifts to the letter index, since section 0 holds the action rows.
                section--;
                if (section < sectionLetters.size()) {
                    ArrayList<UserObject2> letter = usersByLetter.get(sectionLetters.get(section));
                    if (letter != null) {
                        if (row >= letter.size()) {
                            return 3;
                        }
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }
        } else {
            // Plain layout: the row just past a letter's users is its divider (3), all others are
            // users (0).
            ArrayList<UserObject2> letter = usersByLetter.get(sectionLetters.get(section));
            if (row >= letter.size()) {
                return 3;
            } else {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int getSectionCount() {
        // Example: 5 letters, listMode 0, no invite or link mode and not syncing gives 6 sections;
        // while syncing it gives 7, with the footer last.
        int count;
        if (sortMode == 2) {
            count = 1;
        } else {
            count = sectionLetters.size();
        }

        if (listMode == 0) {
            count++;
        }
        if (isLinkMode) {
            count++;
        }
        if (showInvite) {
            count++;
        }
        // a loading footer is shown while contacts are syncing
        if (ContactsManager.getInstance(accountId).isSyncing) {
            count++;
            // The footer state reflects isSyncing only as of this call and is what the other
            // methods use to locate the footer.
            hasFooter=true;
        }else {
            hasFooter=false;
        }
        rowCount = count;
        return count;
    }

    @Override
    public View getSectionHeaderView(int i, View view) {
        // A passed view is recycled as is, so when not null it must be a LetterSectionCell.
        if (view == null) {
            view = new LetterSectionCell(context);
        }

        LetterSectionCell letterSectionCell = (LetterSectionCell) view;


        if (sortMode == 2) {
            letterSectionCell.setLetter("");
        } else if(listMode != 0 && !isLinkMode) {
            // Sections past the letters, such as the invite slot, get a blank letter.
            if (i < sectionLetters.size()) {
                letterSectionCell.setLetter(sectionLetters.get(i));
            } else {
                letterSectionCell.setLetter("");
            }
        }else {
            // The action section carries no letter.
            if (i == 0) {
                letterSectionCell.setLetter("");
            } else {
                if (i - 1 < sectionLetters.size()) {
                    letterSectionCell.setLetter(sectionLetters.get(i - 1));
                } else {
                    letterSectionCell.setLetter("");
                }
            }
        }

        return view;
    }

    @Override
    public boolean isEnabled(int section, int row) {
        if (listMode != 0 && !isLinkMode) {
            // Any exception from the lookup, for instance a section index past sectionLetters such
            // as the footer, disables the row.
            try {
                return row < usersByLetter.get(sectionLetters.get(section)).size();
            } catch (Exception e) {
                return false;
            }
        }else {
            if (section == 0) {
                if (!showInvite && !isLinkMode) {
                    // The header row (row 2, or row 1 when only one action row exists) is not
                    // clickable, while action rows are.
                    return row != 2;
                } else {
                    return row != 1;
                }
            } else if (sortMode == 2) {
                // Only the trailing divider of the results section is disabled.
                return section != 1 || row < searchResults.size();
            } else {
                if (section - 1 < sectionLetters.size()) {
                    ArrayList<UserObject2> letter = usersByLetter.get(sectionLetters.get(section - 1));
                    // Divider rows past the users are disabled.
                    return row < letter.size();
                } else {
                    // Sections after the letters, such as the invite slot or the footer, stay
                    // enabled.
                    return true;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(int i, int j, BaseRecyclerView.ViewHolder holder) {
        // Binds by the type chosen in getItemViewType; dividers (3) and the footer (5) take no
        // data.
        switch (holder.getItemViewType()) {
            case 0:
                UserCell cell = (UserCell) holder.itemView;
                cell.setAvatarPadding((sortMode == 2) ? 6 : 58);
                UserObject2 user;
                // The user comes from the same mapping as getItem: searchResults by row in
                // sortMode 2, else the letter at i - 1 in the action layout or at i in the plain
                // one.
                if (sortMode == 2) {
                    user = searchResults.get(j);
                } else {
                    if (listMode == 0 || isLinkMode) {
                        user = usersByLetter.get(sectionLetters.get(i - 1)).get(j);
                    } else {
                        user = usersByLetter.get(sectionLetters.get(i)).get(j);
                    }
                }
                cell.setData(user, null, null, 0);
                if (selectedUsers != null) {
                    cell.setChecked(selectedUsers.containsKey(user.user_guid), !animate);
                }
                break;
            case 1:
                TextIconCell cell2 = (TextIconCell) holder.itemView;
                // Only section 0 rows get text; showInvite takes priority over isLinkMode, and
                // isChannel picks the link text.
                if (i == 0) {
                    if (showInvite) {
                        cell2.setTextAndIcon("دعوت دوستان به"+ StringResources.getString(R.string.AppNameFarsi), R.drawable.menu_invite);
                    } else if (isLinkMode) {
                        if (isChannel) {
                            cell2.setTextAndIcon("دعوت به کانال با لینک", R.drawable.menu_invite);
                        } else {
                            cell2.setTextAndIcon("دعوت به گروه با لینک", R.drawable.menu_invite);
                        }
                    } else {
                        // Rows 0 and 1 get the new-group and broadcast icons; row 2 is typed as
                        // the header and never reaches this case.
                        if (j == 0) {
                            cell2.setTextAndIcon("گروه جدید", R.drawable.menu_newgroup);
                        } else if (j == 1) {
                            cell2.setTextAndIcon("کانال جدید", R.drawable.menu_broadcast);
                        }
                    }
                }
                break;
            case 2:
                SectionHeaderCell cell3 = (SectionHeaderCell) holder.itemView;
                // sortMode 2 and any other value share the last-seen string.
                if (sortMode == 0) {
                    cell3.setText(StringResources.getString("Contacts", R.string.Contacts));
                } else if (sortMode == 1) {
                    cell3.setText(StringResources.getString("SortedByName", R.string.SortedByName));
                } else {
                    cell3.setText(StringResources.getString("SortedByLastSeen", R.string.SortedByLastSeen));
                }
                break;
        }
    }

    @Override
    public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // Type 3 and any other unknown type fall to the default divider.
        switch (i) {
            case 0:
                view = new UserCell(context, 58, 1, false, showOnline);
                break;
            case 1:
                view = new TextIconCell(context);
                break;
            case 2:
                view = new SectionHeaderCell(context);
                ((SectionHeaderCell) view).setText("مخاطبین");
                break;
            case 5:
                view = new LoadingCell(context);
                break;
            default:
                view = new DividerCell(context);
                // The 72dp and 28dp insets swap sides under RTL, so the wider inset stays on the
                // start side.
                view.setPadding(AndroidUtilities.dp(StringResources.isRTL ? 28 : 72), 0, AndroidUtilities.dp(StringResources.isRTL ? 72 : 28), 0);
                break;
        }
        return new RecyclerView2.Holder(view);
    }

    /**
     * Uses the same section mapping as binding, returning a UserObject2 or null for action rows,
     * dividers and sections past the letters.
     */
    public Object getItem(int section, int position) {
        if (listMode != 0 && !isLinkMode) {
            if (section < sectionLetters.size()) {
                ArrayList<UserObject2> letter = usersByLetter.get(sectionLetters.get(section));
                if (position < letter.size()) {
                    return letter.get(position);
                }
            }
        } else {
            if (section == 0) {
                return null;
            } else {
                if (sortMode == 2) {
                    if (section == 1) {
                        if (position < searchResults.size()) {
                            return searchResults.get(position);
                        }
                    }
                } else {
                    if (section - 1 < sectionLetters.size()) {
                        ArrayList<UserObject2> letter = usersByLetter.get(sectionLetters.get(section - 1));
                        if (position < letter.size()) {
                            return letter.get(position);
                        }
                    }
                }
            }
        }
        return null;
    }


    public void subscribeContacts(DisposableContainer d) {

        // Each emission swaps in new collections by reference and redraws everything; the static
        // ones change for every instance, but only this adapter is notified.
        d.add(ContactsManager.getInstance(accountId).getUsersSectioned().subscribeWith(new io.reactivex.observers.DisposableObserver<ContactsManager.SortedUsers>() {
            @Override
            public void onNext(ContactsManager.SortedUsers sortedUsers) {
                usersByLetter = sortedUsers.usersByLetter;
                sectionLetters = sortedUsers.sectionKeys;
                searchResults = sortedUsers.usersByRecent;
                notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; after onError the stream ends and the adapter keeps the
                // last emitted data.
                ErrorLogger.logException(e);
            }

            @Override
            public void onComplete() {
                ErrorLogger.log("complted","complted");
            }
        }));
    }

    /**
     * A new sort mode changes the section count and layout, so the whole list is refreshed.
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
        notifyDataSetChanged();
    }
}
