/*
 * Callbacks that a repeatable-item collection view sends its owner when an item is selected,
 * added, deleted or asked to be shown on a map.
 */
package com.belvofen.fulcrum.app;

import com.belvofen.fulcrum.model.field.repeatable.RepeatableItemValue;

public interface RepeatableItemCollectionViewDelegate {
	public void onRepeatableItemSelected(RepeatableItemValue item);
	public void onRepeatableItemAdded(RepeatableItemValue item);
	public void onRepeatableItemDeleted(RepeatableItemValue item);
	public void onShowRepeatableItemOnMap(RepeatableItemValue item);
}
