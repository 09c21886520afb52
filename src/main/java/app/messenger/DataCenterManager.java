/*
 * Keeps one data-center configuration holder per account and hands out API, bot, socket and
 * storage addresses from it. The configuration is restored asynchronously from preferences by
 * loadDcsFromPreferences, or fetched from the server by requestDcs, which also writes it back.
 * Both tell the API controller once it is available. Each getter first triggers the restore, then
 * reads whatever dcsOutput holds and falls back to fixed defaults while it is null.
 */
package app.messenger;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.GetDcsOutput;
import ir.velsavan.iptv.model.MessangerOutput;

import app.rx.IoScheduler;
import logging.ErrorLogger;
import ir.ralbefen.messenger.manager.AccountServices;

import org.jallavan.messenger.voip.ui.UserConfig;

public class DataCenterManager extends AccountServices {
    private static final DataCenterManager[] instances = new DataCenterManager[3];
    public int currentIndex = 0;

    public static DataCenterManager getDefault() {
        return getInstance(UserConfig.selectedAccount);
    }

    /**
     * Lazily creates the instance for an account slot with double-checked locking; num must lie in
     * 0..2, the size of the instances array, or indexing throws.
     */
    public static DataCenterManager getInstance(int num) {
        DataCenterManager localInstance = instances[num];
        if (localInstance == null) {
            synchronized (DataCenterManager.class) {
                localInstance = instances[num];
                if (localInstance == null) {
                    instances[num] = localInstance = new DataCenterManager(num);
                }
            }
        }
        return localInstance;
    }


    private DataCenterManager(int num) {
        super(num);
    }

    GetDcsOutput dcsOutput;
    private DisposableObserver<Integer> dcLoadObserver;
    /**
     * Returns at once if the data is loaded or a load is still running; otherwise it reads and
     * parses the stored JSON on the IO scheduler, so the getter that triggered it may read
     * dcsOutput before the result is set.
     */
    public void loadDcsFromPreferences() {
        if (dcsOutput != null)
            return;
        if (dcLoadObserver!=null && !dcLoadObserver.isDisposed())
            return;

        dcLoadObserver = Observable
                .just(0)
                .observeOn(IoScheduler.ioScheduler())
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        String dcsJson = getAppPreferences().getString(AppPreferences.Key.getDataCenterOutputObject);
                        if (dcsJson != null && !dcsJson.isEmpty()) {
                            try {
                                // A parse failure is swallowed and leaves dcsOutput null, so once
                                // this observer is disposed the next getter call tries the stored
                                // JSON again.
                                dcsOutput = ApplicationLoader.getGson().fromJson(dcsJson, GetDcsOutput.class);
                                getApiController().onDcsLoaded();
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dcLoadObserver != null)
                            dcLoadObserver.dispose();
                    }

                    @Override
                    public void onComplete() {
                        if (dcLoadObserver != null)
                            dcLoadObserver.dispose();
                    }
                });



    }


    public String getApiUrl() {
        loadDcsFromPreferences();
        if (ErrorLogger.isDebug) {
            return "https://api.example";
        }
        if (dcsOutput != null) {
            if (dcsOutput.default_api_urls != null && dcsOutput.default_api_urls.size() > 0) {
                // The modulo wraps the rotation counter onto the list: with three URLs and
                // currentIndex 4, 4 % 3 = 1 and the second entry is returned.
                return dcsOutput.default_api_urls.get(currentIndex % dcsOutput.default_api_urls.size());
            }
        }
        return "https://api.example";
    }

    public String getBotUrl() {
        loadDcsFromPreferences();
        if (dcsOutput != null) {
            if (dcsOutput.default_bot_urls != null && dcsOutput.default_bot_urls.size() > 0) {
                return dcsOutput.default_bot_urls.get(currentIndex % dcsOutput.default_bot_urls.size());
            }
        }
        return "https://api.example";
    }

    public String getSocketUrl(int currentAccount) {
        loadDcsFromPreferences();
        if (dcsOutput != null) {
            if (dcsOutput.default_sockets != null && dcsOutput.default_sockets.size() > 0) {
                // Sockets are chosen by the account number passed in rather than by currentIndex,
                // so rotateIndex does not move them.
                return dcsOutput.default_sockets.get(currentAccount % dcsOutput.default_sockets.size());
            }
        }
        return "wss://socket.example:80";
    }


    public String getStorage(String dc) {
        loadDcsFromPreferences();
        if (dcsOutput != null) {
            if (dcsOutput.storages != null && dcsOutput.storages.containsKey(dc))
                return dcsOutput.storages.get(dc);
        }
        // A missing data-center key starts a server fetch and yields null for this call, so
        // callers must handle null.
        requestDcs();
        return null;
    }

    public void rotateIndex() {
        currentIndex++;
    }



    private DisposableObserver<MessangerOutput<GetDcsOutput>> dcsObserver;
    /**
     * Only one fetch runs at a time; disposing the observer on error or completion lets a later
     * call start a new one.
     */
    public void requestDcs() {
        if (dcsObserver != null && !dcsObserver.isDisposed())
            return;
        dcsObserver = getApiController().getDcs()
                .observeOn(IoScheduler.ioScheduler())
                .subscribeWith(new DisposableObserver<MessangerOutput<GetDcsOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<GetDcsOutput> getDcsOutputMelvavioOutput) {
                        dcsOutput = getDcsOutputMelvavioOutput.data;
                        // Persisting the response under the same preference key lets
                        // loadDcsFromPreferences restore it later.
                        getAppPreferences().putString(AppPreferences.Key.getDataCenterOutputObject, ApplicationLoader.getGson().toJson(dcsOutput));
                        getApiController().onDcsLoaded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dcsObserver.dispose();
                    }

                    @Override
                    public void onComplete() {
                        dcsObserver.dispose();
                    }
                });
    }

}
