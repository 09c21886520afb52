/*
 * Turns each incoming item, whose value is ignored, into an import request for the transformer's
 * address-book batch, by way of ContactsManager.importAddressBookBatch.
 */
package ir.ralbefen.messenger.manager;

import io.reactivex.Observable;

import io.reactivex.functions.Function;

/* package-private */ class ImportBatchFunction implements Function<Integer, Observable<Integer>> {
    final ImportBatchTransformer transformer;

    ImportBatchFunction(ImportBatchTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public Observable<Integer> apply( Integer integer) throws Exception {
        return ContactsManager.importAddressBookBatch(transformer.manager, transformer.addressBook);
    }
}
