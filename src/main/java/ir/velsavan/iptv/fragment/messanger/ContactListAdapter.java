/*
 * Feeds a sectioned RecyclerView list of contacts grouped under section keys (letters) that
 * ContactsManager emits. The data sits in two static fields that each emission replaces, so every
 * instance shares it. Sections take one of two shapes: letters only, where section i is
 * letters[i], or a leading block at section 0 with the letter sections shifted by one. Each method
 * repeats that mapping. getSectionCount must run before the per-section queries because it sets
 * itemCount and hasExtraRow. View types: 0 contact, 1 text, 2 header, 3 divider, 5 loading.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cells.ContactCell;
import cells.DividerCell;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.rghapp.LoadingCell;
import ir.jallavan.rghapp.components.RecyclerListView;
import androidx.recyclerview.widget.RecyclerView;
import cells.TextCell;
import ir.velsavan.iptv.model.Contact;
import ir.ralbefen.messenger.manager.ContactsManager;

import java.util.ArrayList;
import java.util.HashMap;

import disposable.DisposableContainer;

import org.jallavan.messenger.voip.ui.UserConfig;

import localization.StringResources;

public class ContactListAdapter extends RecyclerListView.SectionsAdapter {
    /**
     * Starts as the selected account; reloadContacts replaces it.
     */
    private int account = UserConfig.selectedAccount;
    private Context context;
    private boolean hasExtraRow = false;
    private boolean hasTrailingRow;
    private boolean showHeader;
    private int itemCount;
    /**
     * Set to 1 by the constructor, which picks the letters-only shape unless showHeader is true.
     */
    private int layoutMode;
    private DisposableContainer disposables;
    /**
     * The live subscription; reloadContacts disposes it before subscribing again.
     */
    private io.reactivex.observers.DisposableObserver<ContactsManager.ContactsSectioned> contactsObserver;
    /**
     * Static and shared by all instances; subscribeContacts replaces both on each emission.
     */
    public static  ArrayList<String> letters = new ArrayList<>();
    public static  HashMap<String, ArrayList<Contact>> contactsByLetter = new HashMap<>();

    public ContactListAdapter(Context context, DisposableContainer noTransactionDisposableContainer) {
        this.context = context;
        layoutMode = 1;
        hasTrailingRow = false;
        showHeader = false;
        this.disposables = noTransactionDisposableContainer;
        // Subscribes at once, so the data may arrive before the list is attached.
        subscribeContacts(noTransactionDisposableContainer);
    }

    /** Reads the account's contacts again and shows them when they arrive. */
    public void reloadContacts(int account) {
        this.account = account;
        if (contactsObserver != null) {
            // Disposing first stops the old account's emissions from overwriting the new data.
            contactsObserver.dispose();
        }
        subscribeContacts(disposables);
    }

    @Override
    public String getSectionTitle(int position) {
        int sectionForPosition = getSectionForPosition(position);
        if (sectionForPosition == -1) {
            // A position outside any section falls back to the last letter's index.
            sectionForPosition = letters.size() - 1;
        }
        // With letter sections only, section i is letters[i]; with a leading block, titles are read
        // as letters[section - 1], so section 0 has no title.
        if (layoutMode != 0 && !showHeader) {
            return sectionForPosition >= 0 && sectionForPosition < letters.size() ? letters.get(sectionForPosition) : null;
        }
        return sectionForPosition > 0 && sectionForPosition <= letters.size() ? letters.get(sectionForPosition - 1) : null;
    }

    @Override
    public int scaleToRows(float fraction) {
        // Example: 40 total rows and fraction = 0.25 give 10; the cast truncates toward zero.
        return (int) (((float) getTotalItemCount()) * fraction);
    }

    @Override
    public int getRowCount(int section) {
        // itemCount and hasExtraRow are set by getSectionCount, so this check relies on that having
        // run first for the current data.
        if (this.hasExtraRow && section == this.itemCount - 1) {
            return 1;
        }
        if (this.layoutMode != 0 && !this.showHeader) {
            if (section < letters.size()) {
                int size = contactsByLetter.get(letters.get(section)).size();
                // A letter section holds its contacts plus one divider row, except the last, which
                // gets a divider only with hasTrailingRow. Example: letters [A,B] with 3 and 2
                // contacts and no trailing row give 4 and 2 rows.
                return section == letters.size() - 1 ? (hasTrailingRow ? 1 : 0) + size : size + 1;
            }
        } else if (section == 0) {
            // The leading block has 2 rows when a trailing row or header is shown, otherwise 3.
            return hasTrailingRow || showHeader ? 2 : 3;
        } else {
            int letterIndex = section - 1;
            if (letterIndex < letters.size()) {
                int size = contactsByLetter.get(letters.get(letterIndex)).size();
                return letterIndex == letters.size() - 1 ? (hasTrailingRow ? 1 : 0) + size : size + 1;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int section, int row) {
        if (section == this.itemCount - 1 && this.hasExtraRow) {
            return 5;
        }
        int viewType = 0;
        if (this.layoutMode != 0 && !this.showHeader) {
            // Rows past the contacts are the section's divider.
            if (row >= contactsByLetter.get(letters.get(section)).size()) {
                viewType = 3;
            }
            return viewType;
        } else if (section != 0) {
            int letterIndex = section - 1;
            if (letterIndex >= letters.size()) {
                // Sections past the letters are text rows.
                return 1;
            }
            if (row >= contactsByLetter.get(letters.get(letterIndex)).size()) {
                viewType = 3;
            }
            return viewType;
        } else if ((hasTrailingRow || showHeader) && row == 1 || row == 2) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getSectionCount() {
        // Letters, plus one section each for the leading block, the header and the trailing row
        // when they apply.
        int size = letters.size();
        if (this.layoutMode == 0) {
            size++;
        }
        if (this.showHeader) {
            size++;
        }
        if (this.hasTrailingRow) {
            size++;
        }
        // one more row is shown while contacts are syncing
        if (ContactsManager.getInstance(account).isSyncing) {
            size++;
            this.hasExtraRow = true;
        } else {
            this.hasExtraRow = false;
        }
        this.itemCount = size;
        return size;
    }

    @Override
    public View getView(int section, View view) {
        if (view == null) {
            view = new LetterSectionCell(this.context);
        }
        // A recycled view is cast to LetterSectionCell. The leading block and sections past the
        // letters get an empty letter.
        LetterSectionCell letterCell = (LetterSectionCell) view;
        if (this.layoutMode != 0 && !this.showHeader) {
            if (section < letters.size()) {
                letterCell.setLetter(letters.get(section));
            } else {
                letterCell.setLetter("");
            }
        } else if (section == 0) {
            letterCell.setLetter("");
        } else {
            int letterIndex = section - 1;
            if (letterIndex < letters.size()) {
                letterCell.setLetter(letters.get(letterIndex));
            } else {
                letterCell.setLetter("");
            }
        }
        return view;
    }

    @Override
    public boolean isEnabledItem(int section, int row) {
        boolean enabled = false;
        if (this.layoutMode != 0 && !this.showHeader) {
            // Any failed lookup, such as a section past the letters, leaves the row disabled.
            try {
                if (row < contactsByLetter.get(letters.get(section)).size()) {
                    enabled = true;
                }
            } catch (Exception unused) {
            }
            return enabled;
        } else if (section == 0) {
            boolean shortLeadingSection = this.hasTrailingRow || this.showHeader;
            // The leading block disables row 1 in its short form and index 3 otherwise.
            int headerRow = 3;
            if (shortLeadingSection) {
                headerRow = 1;
            }
            if (row != headerRow) {
                enabled = true;
            }
            return enabled;
        } else {
            int letterIndex = section - 1;
            // Sections past the letters are enabled, as are the contact rows of a letter section;
            // divider rows are not.
            if (letterIndex >= letters.size() || row < contactsByLetter.get(letters.get(letterIndex)).size()) {
                enabled = true;
            }
            return enabled;
        }
    }

    @Override
    public void onBindViewHolder(int section, int row, RecyclerView.ViewHolder holder) {
        int t = holder.getItemViewType();
        // Only contact rows are bound; the other view types keep what onCreateViewHolder set.
        if (t != 0) {
            if (t == 1) {
                TextCell cell = (TextCell) holder.itemView;
            }
            return;
        }
        ((ContactCell) holder.itemView).setData(contactsByLetter.get(letters.get(section - ((this.layoutMode != 0 && !this.showHeader) ? 0 : 1))).get(row), null, null, 0);
    }

    public Object getContact(int section, int row) {
        // Returns null for the leading block, divider rows and out-of-range positions.
        if (this.layoutMode != 0 && !this.showHeader) {
            if (section < letters.size()) {
                ArrayList<Contact> contacts = contactsByLetter.get(letters.get(section));
                if (row < contacts.size()) {
                    return contacts.get(row);
                }
            }
            return null;
        } else if (section == 0) {
            return null;
        } else {
            int letterIndex = section - 1;
            if (letterIndex < letters.size()) {
                ArrayList<Contact> contacts = contactsByLetter.get(letters.get(letterIndex));
                if (row < contacts.size()) {
                    return contacts.get(row);
                }
            }
            return null;
        }
    }

    public void subscribeContacts(DisposableContainer compositeDisposable) {
        // The observer is stored for reloadContacts and added to the container, so disposing the
        // container also ends it. Errors and completion are ignored.
        compositeDisposable.add(contactsObserver = ContactsManager.getInstance(account).getContactsSectioned().subscribeWith(new io.reactivex.observers.DisposableObserver<ContactsManager.ContactsSectioned>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable th) {
            }

            @Override
            public void onNext(ContactsManager.ContactsSectioned contacts) {
                ContactListAdapter.contactsByLetter = contacts.contactsByLetter;
                ContactListAdapter.letters = contacts.sectionKeys;
                // The adapter is told the data changed after both static fields are swapped, so
                // section counts are recomputed against the new data.
                onDataSetChanged();

            }
        }));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 0) {
            view = new ContactCell(this.context, 58, 1, false, false);
        } else if (viewType != 1) {
            if (viewType == 2) {
                HeaderCell headerCell = new HeaderCell(this.context);
                // The header text is fixed and not taken from localized resources.
                headerCell.setText("مخاطبین");
                view = headerCell;
            } else if (viewType != 5) {
                view = new DividerCell(this.context);
                // The divider is inset 72dp on the avatar side and 28dp on the other; RTL swaps
                // the sides.
                view.setPadding(AndroidUtilities.dp(StringResources.isRTL ? 28.0f : 72.0f), 0, AndroidUtilities.dp(StringResources.isRTL ? 72.0f : 28.0f), 0);
            } else {
                view = new LoadingCell(this.context);
            }
        } else {
            view = new TextCell(this.context);
        }
        return new RecyclerListView.Holder(view);
    }


}
