/*
 * Runs a user search through ContactsManager for the account chosen at construction and keeps the
 * latest hits in resultObjects for callers to read. search acts only when allResults is set. A
 * non-empty query cancels any request still running, starts getGroupUsers and, on each reply,
 * replaces resultObjects and calls the listener. A null query, or an empty one with allResults
 * set, clears the stored collections and calls the listener. setListener must be called before
 * search, because these paths call the listener without a null check.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.util.SparseArray;

import io.reactivex.observers.DisposableObserver;

import ir.velsavan.iptv.model.messenger.TLObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.ralbefen.messenger.manager.ContactsManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.jallavan.messenger.voip.ui.UserConfig;

public class SearchHelper {
    private int accountId;
    private String lastQuery;
    private SearchListener listener;
    private ArrayList<Object> resultObjects;
    private ArrayList<TLObject> tlObjects;
    private SparseArray<Object> objectsById;
    private ArrayList<ResultItem> resultItems;
    private DisposableObserver<ContactsManager.UserList> searchDisposable;


    public SearchHelper(boolean isGroup) {
        // Captured once: searches keep using this account even if UserConfig.selectedAccount
        // changes later.
        accountId = UserConfig.selectedAccount;

        lastQuery = null;
        resultObjects = new ArrayList<>();
        tlObjects = new ArrayList<>();
        objectsById = new SparseArray<>();
    }



    /**
     * Replaces resultItems with a new empty list; resultObjects is left as it is.
     */
    public void resetResults() {
        resultItems = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();

    }

    /**
     * Returns the live list that search clears and refills, not a copy.
     */
    public ArrayList<Object> getResultObjects() {
        return resultObjects;
    }

    public ArrayList<ResultItem> getResultItems() {
        return resultItems;
    }

    public static class ResultItem {
        String title;
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public void search(final String query, boolean allResults, boolean globalSearch,boolean isMessageSearch, boolean isMediaSearch, int guid, boolean clearOld) {
        if (query == null) {
            resultObjects.clear();
            objectsById.clear();
            tlObjects.clear();
            listener.onResultsChanged();
            return;
        }
        if (allResults){
            if (query.length() > 0) {
                // Disposing the previous request first stops a slower, older reply from
                // overwriting the results for the new query.
                if (searchDisposable!=null && !searchDisposable.isDisposed()){
                    searchDisposable.dispose();
                }
                searchDisposable = ContactsManager.getInstance(accountId).getGroupUsers(query).subscribeWith(new DisposableObserver<ContactsManager.UserList>() {
                    @Override
                    public void onNext(ContactsManager.UserList userList) {
                        // The list is cleared before filling, so each reply replaces the results
                        // rather than adding to them.
                        resultObjects.clear();
                        for (UserObject2 userObject2:userList.users){
                            resultObjects.add(userObject2);
                        }
                        listener.onResultsChanged();
                    }

                    @Override
                    public void onComplete() {
                        // Releases the subscription once the stream ends, whether it completed or
                        // failed.
                        searchDisposable.dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        searchDisposable.dispose();
                    }
                });
                // Stored in lower case after the request is started; the query itself is sent as
                // typed.
                lastQuery = query.toLowerCase();
            } else {
                resultObjects.clear();
                objectsById.clear();
                tlObjects.clear();
                listener.onResultsChanged();
            }
        }
    }



    public boolean isSearching() {
        return false;
    }

    public void setListener(SearchListener searchListener) {
        listener = searchListener;
    }

    public interface SearchListener {
        void onResultsChanged();
    }

}
