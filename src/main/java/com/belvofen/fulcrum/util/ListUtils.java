/*
 * Returns the last element of a list, treating null and empty lists alike.
 */
package com.belvofen.fulcrum.util;

import java.util.List;

public class ListUtils {

    /**
     * The last item, or null for a null or empty list.
     */
    public static <T> T getTail(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
