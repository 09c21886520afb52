/*
 * Runs contact searches through ContactsManager for the account selected when the adapter is
 * built, and shows the found contacts as ContactCell rows. search disposes any earlier
 * subscription before starting a new one, so a slow earlier reply cannot overwrite newer results.
 * On the main thread the results list is replaced whole and the list is redrawn.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cells.ContactCell;
import io.reactivex.disposables.Disposable;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.velsavan.iptv.model.Contact;
import logging.ErrorLogger;
import mainthread.MainScheduler;
import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * The search results of the contact picker: the phone-book contacts whose name or number matches
 * the typed text, one row each. A new search replaces the one still running.
 */
public class ContactSearchAdapter extends RecyclerView2.SelectionAdapter {

    private final Context context;
    /**
     * Captured once at construction, so switching accounts later does not change which contacts
     * are searched.
     */
    private final int account = UserConfig.selectedAccount;
    private final ArrayList<Contact> results = new ArrayList<>();
    private Disposable searchDisposable;

    public ContactSearchAdapter(Context context) {
        this.context = context;
    }

    /** Searches for the text, in any case; null or empty clears the results. */
    public void search(String query) {
        // Runs before the empty check as well, so clearing the text also cancels a search still in
        // flight.
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        if (query == null || query.trim().isEmpty()) {
            results.clear();
            notifyDataSetChanged();
            return;
        }
        // The text is trimmed and lowercased first: "  ABC " is sent as "abc". On error the
        // failure is logged and the previous results stay shown.
        searchDisposable = ContactsManager.getInstance(account).searchContacts(query.trim().toLowerCase())
                .observeOn(MainScheduler.mainThread())
                .subscribe(found -> {
                    results.clear();
                    results.addAll(found);
                    notifyDataSetChanged();
                }, ErrorLogger::log);
    }

    /** The contact at the position, or null outside the results. */
    public Contact getItem(int position) {
        // Out-of-range positions, such as RecyclerView's -1 for no position, give null instead of
        // throwing.
        return position >= 0 && position < results.size() ? results.get(position) : null;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        // Every result row is selectable.
        return true;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share one view type, so every holder is a ContactCell that onBindViewHolder can
        // cast.
        return new RecyclerView2.Holder(new ContactCell(context, 58, 1, false, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ContactCell) holder.itemView).setData(results.get(position), null, null, 0);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
