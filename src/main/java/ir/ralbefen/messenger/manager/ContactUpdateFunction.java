/*
 * Decides, for each item it receives, whether to run the incremental server contact update. It
 * reads lastContactUpdateTime and returns ContactsManager's update observable when the
 * transformer's force flag is set or more than contactUpdateIntervalMs has passed since then;
 * otherwise it emits 1 at once.
 */
package ir.ralbefen.messenger.manager;

import io.reactivex.Observable;

import io.reactivex.functions.Function;

/* package-private */ class ContactUpdateFunction implements Function<Integer, Observable<Integer>> {
    final ContactUpdateTransformer transformer;

    ContactUpdateFunction(ContactUpdateTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public Observable<Integer> apply( Integer integer) throws Exception {
        long lastUpdateTime = transformer.manager.getMessengerPreferences().getLongPref(MessengerPreferences.Key.lastContactUpdateTime, 0L);
        if (transformer.force) {
            // A forced run also clears the contactChanged preference before the update starts.
            transformer.manager.getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.contactChanged, false);
        }
        long diff = System.currentTimeMillis() - lastUpdateTime;
        if (diff > transformer.manager.contactUpdateIntervalMs
                || transformer.force) {
            return ContactsManager.createUpdateContactsTransformer(transformer.manager, transformer.force);
        } else {
            return Observable.just(1);
        }

    }
}
