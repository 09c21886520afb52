/*
 * The tapped item is read from holder.item, which the base bind sets.
 */
package presenter;

/**
 * Told when the user taps a row of a presenter list; the holder carries the row's item.
 */
public interface PresenterItemClickListener {
    void onItemClick(PresenterItem.BaseViewHolder holder);
}
