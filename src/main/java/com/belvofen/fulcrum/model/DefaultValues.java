/*
 * Three separate fillers for empty values plus a lookup helper: given values, sticky values and
 * element defaults. Each walks its elements, skips any whose current value is not empty, builds a
 * FormValue and sets it only when one could be built. Sections are walked recursively, so the
 * elements nested in them are filled as well. Because every filler checks for emptiness first, the
 * order in which callers apply them decides which source wins.
 */
package com.belvofen.fulcrum.model;

import android.text.TextUtils;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.SectionElement;
import com.belvofen.fulcrum.model.field.choice.ChoiceElement;
import com.belvofen.fulcrum.model.field.choice.ChoiceValue;
import com.belvofen.fulcrum.model.field.classification.ClassificationElement;
import com.belvofen.fulcrum.model.field.classification.ClassificationValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills empty values of a new record or repeatable item: values passed in (e.g. from a link),
 * the form's sticky values (the last saved value of elements marked default_previous_value) and
 * the elements' default values. A value that is already set is never replaced.
 */
public class DefaultValues {
    /**
     * Applies values given by data name or element key; text is turned into the element's value
     * type (a choice or classification value for those elements). Unknown names are ignored.
     */
    public static void applyDefaultValues(Record record, HashMap<String, Object> values) {
        if (record == null || values == null) {
            return;
        }
        Form form = record.getForm();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Data names are tried before element keys, so a key that equals another element's
            // data name fills that other element.
            Element element = form.getElementByDataName(entry.getKey());
            if (element == null) {
                element = form.getElement(entry.getKey());
            }
            if (element == null || !isEmpty(record.getFormValues().getFormValue(element))) {
                continue;
            }
            FormValue value = toFormValue(element, entry.getValue());
            // Null means the value's shape does not fit the element, e.g. a list for a text
            // element, and the entry is dropped.
            if (value != null) {
                record.setFormValue(element, value);
            }
        }
    }

    /**
     * Gives the feature's empty sticky elements the value the form last saved for them.
     */
    public static void applyStickyDefaults(Form form, Feature feature) {
        HashMap<String, Object> sticky = form.getStickyDefaults();
        // With no saved sticky values there is nothing to apply, so the element walk is skipped.
        if (sticky == null || sticky.isEmpty()) {
            return;
        }
        FormValueContainer values = feature.getFormValues();
        // Only the elements of the feature's own container are walked, so a repeatable item
        // receives sticky values for its own fields, looked up by element key.
        for (Element element : flattenStickyElements(values.getElements(), form)) {
            if (isEmpty(values.getFormValue(element))) {
                FormValue value = FormValueContainer.inflateFormValue(element, sticky.get(element.getKey()));
                if (value != null) {
                    values.setFormValue(element, value);
                }
            }
        }
    }

    /**
     * Gives empty values the element's default_value, through sections. The record, when given,
     * is the parent of a repeatable item's values and is not changed.
     */
    public static void applyDefaultValues(List<Element> elements, FormValueContainer values, Record record) {
        for (Element element : elements) {
            if (element instanceof SectionElement) {
                applyDefaultValues(((SectionElement) element).getElements(), values, record);
            } else if (!TextUtils.isEmpty(element.getDefaultValue()) && isEmpty(values.getFormValue(element))) {
                FormValue value = toFormValue(element, element.getDefaultValue());
                if (value != null) {
                    values.setFormValue(element, value);
                }
            }
        }
    }

    /**
     * The sticky elements among the given ones and inside their sections, in form order.
     */
    public static ArrayList<Element> flattenStickyElements(List<Element> elements, Form form) {
        ArrayList<Element> sticky = new ArrayList<>();
        for (Element element : elements) {
            if (element instanceof SectionElement) {
                sticky.addAll(flattenStickyElements(((SectionElement) element).getElements(), form));
            } else if (element.isDefaultPreviousValue()) {
                sticky.add(element);
            }
        }
        return sticky;
    }

    /**
     * The value for the key in the container, else in the record's own values (a repeatable item
     * can refer to its parent record's fields).
     */
    public static FormValue getFormValueFromValues(Record record, String key, FormValueContainer values) {
        FormValue value = (values != null) ? values.getFormValue(key) : null;
        // The identity check skips the second lookup when the container is the record's own
        // values, which would only repeat the same miss.
        if (value == null && record != null && record.getFormValues() != values) {
            value = record.getFormValue(key);
        }
        return value;
    }

    private static FormValue toFormValue(Element element, Object value) {
        if (value instanceof String) {
            // inflateFormValue builds choice and classification values only from a Map, so plain
            // text from links or defaults is wrapped here; other elements go through
            // inflateFormValue as usual.
            if (element instanceof ChoiceElement) {
                return new ChoiceValue((ChoiceElement) element, (String) value, null);
            } else if (element instanceof ClassificationElement) {
                return new ClassificationValue((ClassificationElement) element, (String) value, null);
            }
        }
        return FormValueContainer.inflateFormValue(element, value);
    }

    private static boolean isEmpty(FormValue value) {
        // A missing value counts as empty, so an element with no entry can be filled.
        return value == null || value.isEmpty();
    }
}
