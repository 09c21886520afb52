/*
 * Carries one batch of address-book entries and the manager that sends it; composed onto a stream,
 * it flat-maps every upstream item into that batch's import, so importContacts can chain one per
 * batch in order.
 */
package ir.ralbefen.messenger.manager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import java.util.List;

/* package-private */ class ImportBatchTransformer implements ObservableTransformer<Integer, Integer> {
    final ContactsManager manager;
    final List addressBook;

    ImportBatchTransformer(ContactsManager manager, List addressBook) {
        this.manager = manager;
        this.addressBook = addressBook;
    }

    @Override
    public ObservableSource<Integer> apply( Observable<Integer> upstream) {
        return upstream.flatMap(new ImportBatchFunction(this));
    }
}
