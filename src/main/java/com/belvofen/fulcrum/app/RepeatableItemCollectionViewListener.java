/*
 * Callbacks a list or map of repeatable items raises when the user opens, deletes, adds or shows
 * an item on the map.
 */
package com.belvofen.fulcrum.app;

import com.belvofen.fulcrum.model.field.repeatable.RepeatableItemValue;

public interface RepeatableItemCollectionViewListener {

    void onSelected(RepeatableItemValue repeatableItemValue);

    void onDeleted(RepeatableItemValue repeatableItemValue);

    void onAdded(RepeatableItemValue repeatableItem);

    void onShowOnMap(RepeatableItemValue repeatableItem);
}
