/*
 * Child view showing repeatable items as list or map; the index fragment pushes items and modes in
 * and reads reordered items back.
 */
package com.belvofen.fulcrum.app;

import com.belvofen.fulcrum.model.field.repeatable.RepeatableItemValue;

import java.util.List;

public interface RepeatableItemCollectionView {

    void setViewOnlyMode(boolean viewOnlyMode);

    void setRepeatableItems(List<RepeatableItemValue> repeatableItems);

    void setRepeatableLocations();

    List<RepeatableItemValue> getItems();

    void setEditMode(boolean on);

}
