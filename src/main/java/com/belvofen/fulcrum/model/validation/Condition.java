/*
 * Decides whether form elements are shown or required by testing each element's list of
 * conditions; each condition compares one field's current value (or the record status, under the
 * key "@status") against a fixed string using an operator. Conditions are built from JSON maps
 * with value, operator and field_key entries. Visibility is resolved recursively: a condition
 * normally treats the field it reads as empty when that field is not visible, and an element also
 * needs every ancestor visible. Results are cached in a shared key-to-Boolean map that also breaks
 * reference cycles.
 */
package com.belvofen.fulcrum.model.validation;

import android.text.TextUtils;

import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.FormValueContainer;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.SectionElement;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

public class Condition {
    public static final String EQUAL_TO = "equal_to";
    public static final String NOT_EQUAL_TO = "not_equal_to";
    public static final String STARTS_WITH = "starts_with";
    public static final String CONTAINS = "contains";
    public static final String LESS_THAN = "less_than";
    public static final String GREATER_THAN = "greater_than";
    public static final String IS_EMPTY = "is_empty";
    public static final String IS_NOT_EMPTY = "is_not_empty";
    public static final String TYPE_ALL = "all";
    public static final String TYPE_ANY = "any";
    public static final String STATUS_ELEMENT_KEY = "@status";

    private static final String JSON_VALUE = "value";
    private static final String JSON_OPERATOR = "operator";
    private static final String JSON_FIELD_KEY = "field_key";

    /**
     * Entry point for visibility. With a non-null map, a key already in it is returned at once, so
     * a map shared across calls acts as a memo; a null map starts a fresh one that is dropped on
     * return.
     */
    public static boolean shouldElementBeVisible(Element element, Record record, FormValueContainer editableValue, Map<String, Boolean> visibilityMap) {
        if ((visibilityMap != null) && visibilityMap.containsKey(element.getKey())) {
            return visibilityMap.get(element.getKey());
        }

        if (visibilityMap == null) {
            visibilityMap = new HashMap<>();
        }

        boolean result = shouldElementBeVisibleRecursive(element, record, editableValue, visibilityMap);

        // A section is shown only when it passes its own checks and at least one child is visible,
        // so a section with no children evaluates to false. Example: own conditions pass but both
        // children fail, so the result becomes false.
        if (element instanceof SectionElement) {
            boolean ignoringHidden = false;

            // Do not use isHidden() here. A layout may be configured such that a section is set as hidden
            // by default and toggles visibility of various elements onChange. In this case we still want
            // to check visiblity, as the child elements will return true unless that section is toggled.
            SectionElement subform = (SectionElement) element;
            for (Element child : subform.getElements()) {
                if (shouldElementBeVisibleRecursive(child, record, editableValue, visibilityMap)) {
                    ignoringHidden = true;
                    break;
                }
            }

            // Overwrites the entry the recursive call stored for the section, so later lookups see
            // the combined answer rather than the section's own checks alone.
            result = result && ignoringHidden;
            visibilityMap.put(element.getKey(), result);
        }

        return result;
    }

    /**
     * Computes and caches visibility for one element. The order is cached answer, override, hidden
     * flag or hidden parent, own conditions, then ancestors; the answer is true only if the
     * conditions pass and every ancestor is visible.
     */
    public static boolean shouldElementBeVisibleRecursive(Element element, Record record, FormValueContainer editableValue, Map<String, Boolean> visibilityMap) {
        // Cached answers include the placeholder true written below. Example: A's condition reads
        // B and B's condition reads A; evaluating A stores true for A, so B's check of A reads
        // that true instead of recursing again.
        if (visibilityMap.containsKey(element.getKey())) {
            return visibilityMap.get(element.getKey());
        }

        // hold a spot to avoid circular reference loop
        visibilityMap.put(element.getKey(), true);

        //if a hidden override condition is set, return it instead of calculating visibility via element.isHidden()
        if (element.getOverrideIsHidden() != null){
            // With an override present, the conditions and parent checks are skipped entirely.
            visibilityMap.put(element.getKey(), !element.isHidden()); //return boolean opposite of isHidden()
            return !element.isHidden(); //return boolean opposite of isHidden()
        }

        // If an element is hidden or has a hidden parent, return false
        if (element.isHidden() || record.getForm().elementHasHiddenParent(element)) {
            // Hidden elements are answered before their conditions are evaluated.
            visibilityMap.put(element.getKey(), false); // replace the dummy entry
            return false;
        }

        // An element with no visibility conditions passes this step.
        boolean conditionsPass = true;
        if (element.hasVisibilityConditions()) {
            // In "any" mode the first satisfied condition passes and an empty list leaves false;
            // in "all" mode one failing condition fails and an empty list passes.
            if (Condition.TYPE_ANY.equals(element.getVisibleConditionsType())) {
                conditionsPass = false;

                for (Condition condition : element.getVisibleConditions()) {
                    if (condition.isSatisfied(record, editableValue, visibilityMap)) {
                        conditionsPass = true;
                        break;
                    }
                }
            } else if (Condition.TYPE_ALL.equals(element.getVisibleConditionsType())) {
                for (Condition condition : element.getVisibleConditions()) {
                    if (!condition.isSatisfied(record, editableValue, visibilityMap)) {
                        conditionsPass = false;
                        break;
                    }
                }
            } else {
                // an unknown conditions type never passes
                conditionsPass = false;
            }
        }

        // Make sure all elements in the parent stack are visible
        boolean parentsPassing = true;
        // Each ancestor goes through the same cached recursion, so an ancestor that was already
        // evaluated costs one map lookup.
        Element parent = record.getForm().getParentElement(element);
        while (parent != null) {
            if (!shouldElementBeVisibleRecursive(parent, record, editableValue, visibilityMap)) {
                parentsPassing = false;
                break;
            }
            parent = record.getForm().getParentElement(parent);
        }

        boolean result = parentsPassing && conditionsPass;
        visibilityMap.put(element.getKey(), result); // replace the dummy entry

        return parentsPassing && conditionsPass ? true : false;
    }

    /**
     * Uses requirement conditions only when they exist and no override is set; otherwise
     * isRequired() answers. "any" returns true on the first satisfied condition, "all" returns
     * false on the first failing one, and an unknown mode or an "any" list with none satisfied
     * gives false.
     */
    public static boolean shouldElementBeRequired(Element element, Record record, FormValueContainer editableValue) {
        if (element.hasRequirementConditions() && element.getOverrideIsRequired() == null) {
            // A fresh visibility memo for each call, so nothing is cached between requiredness
            // checks.
            HashMap<String, Boolean> visibilityMap = new HashMap<>();

            if (Condition.TYPE_ANY.equals(element.getRequiredConditionsType())) {
                for (Condition condition : element.getRequiredConditions()) {
                    if (condition.isSatisfied(record, editableValue, visibilityMap)) {
                        return true;
                    }
                }
            } else if (Condition.TYPE_ALL.equals(element.getRequiredConditionsType())) {
                for (Condition condition : element.getRequiredConditions()) {
                    if (!condition.isSatisfied(record, editableValue, visibilityMap)) {
                        return false;
                    }
                }
                return true;
            }

            return false;
        } else {
            return element.isRequired();
        }
    }

    private static FormValue getValueForCondition(Condition condition, FormValueContainer editableValue, Record record) {
        if (STATUS_ELEMENT_KEY.equals(condition.mElementKey)) {
            return record.getStatusValue();
        } else {
            return editableValue.getFormValue(condition.getElementKey());
        }
    }

    /**
     * Mirrors getValueForCondition: the status key resolves to the status value's element, and
     * other keys resolve to the form's element.
     */
    private static Element getElementForCondition(Condition condition, Record record) {
        if (STATUS_ELEMENT_KEY.equals(condition.getElementKey())) {
            return record.getStatusValue().getElement();
        } else {
            return record.getForm().getElement(condition.getElementKey());
        }
    }

    private final String mValue;
    private final String mOperator;
    private final String mElementKey;

    /**
     * Each field comes from its matching JSON key; toJSON writes the same three keys.
     */
    public Condition(Map json) {
        mValue = JSONUtils.getString(json, JSON_VALUE);
        mOperator = JSONUtils.getString(json, JSON_OPERATOR);
        mElementKey = JSONUtils.getString(json, JSON_FIELD_KEY);
    }

    public String getElementKey() {
        return mElementKey;
    }

    public String getOperator() {
        return mOperator;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Chooses whether the referenced field's value counts. An unknown key, a field that is hidden
     * itself or sits under a hidden parent, or a preserved field is treated as visible, so its
     * stored value is still compared; otherwise its computed visibility decides, sharing the
     * caller's memo map.
     */
    private boolean isSatisfied(Record record, FormValueContainer formValueContainer, Map<String, Boolean> visibilityMap) {
        Element element = getElementForCondition(this, record);
        if (element != null) {
            if (element.isHidden() || record.getForm().elementHasHiddenParent(element) || record.getForm().isElementPreserved(element)) {
                return isSatisfied(record, formValueContainer, true);
            } else {
                return isSatisfied(record, formValueContainer, shouldElementBeVisibleRecursive(element, record, formValueContainer, visibilityMap));
            }
        } else {
            return isSatisfied(record, formValueContainer, true);
        }
    }

    /**
     * Applies the operator to the field value, which is null when the field is not visible. An
     * unrecognized or null operator matches none of the branches and is satisfied.
     */
    private boolean isSatisfied(Record record, FormValueContainer formValueContainer, boolean elementIsVisible) {
        FormValue formValue = null;
        if (elementIsVisible) {
            formValue = getValueForCondition(this, formValueContainer, record);
        }

        if (EQUAL_TO.equals(getOperator())) {
            return isEqual(formValue, getValue());
        } else if (NOT_EQUAL_TO.equals(getOperator())) {
            return !isEqual(formValue, getValue());
        } else if (IS_EMPTY.equals(getOperator())) {
            return isEmpty(formValue);
        } else if (IS_NOT_EMPTY.equals(getOperator())) {
            return !isEmpty(formValue);
        } else if (CONTAINS.equals(getOperator())) {
            return contains(formValue, getValue());
        } else if (STARTS_WITH.equals(getOperator())) {
            return startsWith(formValue, getValue());
        } else if (GREATER_THAN.equals(getOperator())) {
            return isGreaterThan(formValue, getValue());
        } else if (LESS_THAN.equals(getOperator())) {
            return isLessThan(formValue, getValue());
        }

        return true;
    }

    /**
     * A missing value matches only an empty condition value. Example: for an invisible field,
     * "equal_to" "yes" fails, so "not_equal_to" "yes" succeeds.
     */
    private static boolean isEqual(FormValue formValue, String value) {
        if (formValue == null) {
            return TextUtils.isEmpty(value);
        } else {
            return formValue.isEqualForConditions(value);
        }
    }

    /**
     * A missing value counts as empty, so an invisible field satisfies "is_empty".
     */
    private static boolean isEmpty(FormValue formValue) {
        return (formValue == null) || formValue.isEmpty();
    }

    /**
     * Same null rule as isEqual: with no value, only an empty condition value passes.
     */
    private static boolean contains(FormValue formValue, String value) {
        if (formValue == null) {
            return TextUtils.isEmpty(value);
        } else {
            return formValue.contains(value);
        }
    }

    private static boolean startsWith(FormValue formValue, String value) {
        if (formValue == null) {
            return TextUtils.isEmpty(value);
        } else {
            return formValue.startsWith(value);
        }
    }

    /**
     * Ordering comparisons also pass on a missing value only when the condition value is empty;
     * otherwise FormValue compares.
     */
    private static boolean isLessThan(FormValue formValue, String value) {
        if (formValue == null) {
            return TextUtils.isEmpty(value);
        } else {
            return formValue.isLessThan(value);
        }
    }

    private static boolean isGreaterThan(FormValue formValue, String value) {
        if (formValue == null) {
            return TextUtils.isEmpty(value);
        } else {
            return formValue.isGreaterThan(value);
        }
    }

    public HashMap<String, String> toJSON() {
        HashMap<String, String> map = new HashMap<>();
        map.put(JSON_VALUE, mValue);
        map.put(JSON_OPERATOR, mOperator);
        map.put(JSON_FIELD_KEY, mElementKey);
        return map;
    }
}
