/*
 * Lets a contact-update step be composed onto an Integer stream: every upstream item is
 * flat-mapped through ContactUpdateFunction, which reads this object's manager and force flag to
 * decide whether to call the server.
 */
package ir.ralbefen.messenger.manager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/* package-private */ class ContactUpdateTransformer implements ObservableTransformer<Integer, Integer> {
    final ContactsManager manager;
    final boolean force;

    ContactUpdateTransformer(ContactsManager manager, boolean force) {
        this.manager = manager;
        this.force = force;
    }

    @Override
    public ObservableSource<Integer> apply( Observable<Integer> upstream) {
        return upstream.flatMap(new ContactUpdateFunction(this));
    }

}
