/*
 * Gets the row's holder; its item field names what to remove.
 */
package presenter;

/**
 * Told when a presenter row asks for its item to be taken out of the list.
 */
public interface MediaRemoveListener {
    void onRemove(PresenterItem.BaseViewHolder holder);
}
