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

/**
 * Sectioned contact list. Section index maps to a letter directly when layoutMode is nonzero and
 * showHeader is false; otherwise section 0 is a leading block and section i uses letters[i - 1].
 * The static letters and contactsByLetter are shared by every instance and replaced as a whole on
 * each update.
 */
public class ContactListAdapter extends RecyclerListView.SectionsAdapter {
    private int account = UserConfig.selectedAccount;
    private Context context;
    private boolean hasExtraRow = false;
    private boolean hasTrailingRow;
    private boolean showHeader;
    private int itemCount;
    private int layoutMode;
    private DisposableContainer disposables;
    private io.reactivex.observers.DisposableObserver<ContactsManager.ContactsSectioned> contactsObserver;
    public static  ArrayList<String> letters = new ArrayList<>();
    public static  HashMap<String, ArrayList<Contact>> contactsByLetter = new HashMap<>();

    public ContactListAdapter(Context context, DisposableContainer noTransactionDisposableContainer) {
        this.context = context;
        layoutMode = 1;
        hasTrailingRow = false;
        showHeader = false;
        this.disposables = noTransactionDisposableContainer;
        subscribeContacts(noTransactionDisposableContainer);
    }

    /** Reads the account's contacts again and shows them when they arrive. */
    public void reloadContacts(int account) {
        this.account = account;
        if (contactsObserver != null) {
            contactsObserver.dispose();
        }
        subscribeContacts(disposables);
    }

    @Override
    public String getSectionTitle(int i) {
        int sectionForPosition = getSectionForPosition(i);
        if (sectionForPosition == -1) {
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
    public int scaleToRows(float f) {
        // Example: 40 total rows and f = 0.25 give 10; the cast truncates toward zero.
        return (int) (((float) getTotalItemCount()) * f);
    }

    @Override
    public int getRowCount(int i) {
        // itemCount and hasExtraRow are set by getSectionCount, so this check relies on that having
        // run first for the current data.
        if (this.hasExtraRow && i == this.itemCount - 1) {
            return 1;
        }
        if (this.layoutMode != 0 && !this.showHeader) {
            if (i < letters.size()) {
                int size = contactsByLetter.get(letters.get(i)).size();
                // Every letter section except the last gets one extra row after its contacts,
                // which getItemViewType makes a divider (type 3). Example: 5 contacts give 6 rows;
                // in the last section they give 5, or 6 with hasTrailingRow.
                return i == letters.size() - 1 ? (hasTrailingRow ? 1 : 0) + size : size + 1;
            }
        } else if (i == 0) {
            // The leading section has 3 rows by default and 2 when hasTrailingRow or showHeader is
            // set.
            return hasTrailingRow || showHeader ? 2 : 3;
        } else {
            int i2 = i - 1;
            if (i2 < letters.size()) {
                int size2 = contactsByLetter.get(letters.get(i2)).size();
                return i2 == letters.size() - 1 ? (hasTrailingRow ? 1 : 0) + size2 : size2 + 1;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int i, int i2) {
        // The syncing row is always the last section and is typed as a loading cell (5).
        if (i == this.itemCount - 1 && this.hasExtraRow) {
            return 5;
        }
        int i3 = 0;
        if (this.layoutMode != 0 && !this.showHeader) {
            if (i2 >= contactsByLetter.get(letters.get(i)).size()) {
                i3 = 3;
            }
            return i3;
        } else if (i != 0) {
            int i4 = i - 1;
            if (i4 >= letters.size()) {
                return 1;
            }
            if (i2 >= contactsByLetter.get(letters.get(i4)).size()) {
                i3 = 3;
            }
            return i3;
        } else if ((hasTrailingRow || showHeader) && i2 == 1 || i2 == 2) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getSectionCount() {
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
    public View getView(int i, View view) {
        if (view == null) {
            view = new LetterSectionCell(this.context);
        }
        LetterSectionCell letterCell = (LetterSectionCell) view;
        if (this.layoutMode != 0 && !this.showHeader) {
            if (i < letters.size()) {
                letterCell.setLetter(letters.get(i));
            } else {
                letterCell.setLetter("");
            }
        } else if (i == 0) {
            letterCell.setLetter("");
        } else {
            int i2 = i - 1;
            if (i2 < letters.size()) {
                letterCell.setLetter(letters.get(i2));
            } else {
                letterCell.setLetter("");
            }
        }
        return view;
    }

    @Override
    public boolean isEnabledItem(int i, int i2) {
        boolean z = false;
        if (this.layoutMode != 0 && !this.showHeader) {
            // A missing letter or section index is caught here and treated as a disabled row, not
            // a crash.
            try {
                if (i2 < contactsByLetter.get(letters.get(i)).size()) {
                    z = true;
                }
            } catch (Exception unused) {
            }
            return z;
        } else if (i == 0) {
            boolean z2 = this.hasTrailingRow || this.showHeader;
            int i3 = 3;
            if (z2) {
                i3 = 1;
            }
            // The header row of the leading section (row 1, or row 3 by default) is disabled;
            // every other row there is enabled.
            if (i2 != i3) {
                z = true;
            }
            return z;
        } else {
            int i4 = i - 1;
            // Rows past the letter sections, such as the loading row, count as enabled.
            if (i4 >= letters.size() || i2 < contactsByLetter.get(letters.get(i4)).size()) {
                z = true;
            }
            return z;
        }
    }

    @Override
    public void onBindViewHolder(int i, int i2, RecyclerView.ViewHolder holder) {
        int t = holder.getItemViewType();
        // Only contact rows (type 0) get data bound; the other types show fixed content.
        if (t != 0) {
            if (t == 1) {
                TextCell cell = (TextCell) holder.itemView;
            }
            return;
        }
        ((ContactCell) holder.itemView).setData(contactsByLetter.get(letters.get(i - ((this.layoutMode != 0 && !this.showHeader) ? 0 : 1))).get(i2), null, null, 0);
    }

    public Object getContact(int i, int i2) {
        if (this.layoutMode != 0 && !this.showHeader) {
            if (i < letters.size()) {
                ArrayList<Contact> arrayList = contactsByLetter.get(letters.get(i));
                if (i2 < arrayList.size()) {
                    return arrayList.get(i2);
                }
            }
            return null;
        } else if (i == 0) {
            return null;
        } else {
            int i3 = i - 1;
            if (i3 < letters.size()) {
                ArrayList<Contact> arrayList2 = contactsByLetter.get(letters.get(i3));
                if (i2 < arrayList2.size()) {
                    return arrayList2.get(i2);
                }
            }
            return null;
        }
    }

    public void subscribeContacts(DisposableContainer compositeDisposable) {
        // Every emission replaces both static collections, then triggers a full redraw. Errors and
        // completion are ignored, so the last list stays on screen.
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
                onDataSetChanged();

            }
        }));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        if (i == 0) {
            view = new ContactCell(this.context, 58, 1, false, false);
        } else if (i != 1) {
            if (i == 2) {
                HeaderCell headerCell = new HeaderCell(this.context);
                headerCell.setText("مخاطبین");
                view = headerCell;
            } else if (i != 5) {
                view = new DividerCell(this.context);
                // The divider is inset 72dp on the avatar side and 28dp on the other, with the
                // sides swapped for right-to-left text.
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
