/*
 * Walks a form's element tree depth first, each element before its children, and puts every
 * element into one map. The flag passed down the recursion decides whether the map is keyed by key
 * or by data name.
 */
package com.belvofen.fulcrum.util;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.ElementContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Indexes of a form's elements, nested ones (in sections and repeatables) included.
 */
public class ElementUtils {
    /**
     * Every element by key, containers as well as their children.
     */
    public static Map<String, Element> flattenElements(List<Element> elements) {
        Map<String, Element> index = new HashMap<>();
        addElements(elements, index, false);
        return index;
    }

    /**
     * Every element that has a data name, by data name.
     */
    public static Map<String, Element> flattenElementsByDataName(List<Element> elements) {
        Map<String, Element> index = new HashMap<>();
        addElements(elements, index, true);
        return index;
    }

    /**
     * put overwrites, so when two elements share a name the one visited last wins. A child with
     * its container's name replaces the container.
     */
    private static void addElements(List<Element> elements, Map<String, Element> index, boolean byDataName) {
        if (elements == null) {
            return;
        }
        for (Element element : elements) {
            String name = byDataName ? element.getDataName() : element.getKey();
            // An element without a name is left out of the index, but its children are still
            // visited.
            if (name != null) {
                index.put(name, element);
            }
            if (element instanceof ElementContainer) {
                addElements(((ElementContainer) element).getElements(), index, byDataName);
            }
        }
    }
}
