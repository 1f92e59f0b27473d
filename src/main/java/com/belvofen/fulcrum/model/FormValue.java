/*
 * Interface that each element type's value implements. FormValueContainer builds these values from
 * JSON, writes back only the non-empty ones and joins their searchable text for the search index.
 * The comparison methods take the condition value as text.
 */
package com.belvofen.fulcrum.model;

import com.belvofen.fulcrum.model.field.Element;

import java.util.ArrayList;

/**
 * The value of one element in a record or repeatable item. toJSON gives what is stored under the
 * element's key in "form_values": a string, a map or a list, depending on the element type.
 */
public interface FormValue {
    Element getElement();

    String getDisplayValue();

    String getSearchableValue();

    Object getColumnValue();

    Object toJSON();

    int length();

    boolean isEmpty();

    ArrayList<MultipleValueItem> getMultipleValues();

    boolean isEqualForConditions(String value);

    boolean contains(String value);

    boolean startsWith(String value);

    boolean isLessThan(String value);

    boolean isGreaterThan(String value);
}
