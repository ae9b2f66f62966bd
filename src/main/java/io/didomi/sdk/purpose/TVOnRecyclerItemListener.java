package io.didomi.sdk.purpose;

/**
 * Callbacks for when an item is toggled in a TV
 */
public interface TVOnRecyclerItemListener<T> {

    /**
     * Item needs to be toggled (given, revoked) by the SDK
     *
     * @param item the item
     * @param consent granted or revoked
     */
    void onItemToggled(T item, boolean consent);

    /**
     * A click is separate from a toggle and carries no consent value.
     */
    void onItemClicked(T item);

    /**
     * Bulk toggle action on a TV
     */
    void onBulkToggled(boolean consent);

    /**
     * Unlike the other callbacks, this one carries no item.
     */
    void onItemLeftClicked();

}
