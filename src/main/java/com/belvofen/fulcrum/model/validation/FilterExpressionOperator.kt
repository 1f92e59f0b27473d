/*
 * Defines the filter operator keys, the label shown for each, and which operators each kind of
 * form element offers. The *Operators functions each build a list of keys for one kind of field.
 * operatorsForElement picks one of those lists from the element's type and, for text and
 * calculated fields, from whether the field is numeric or what it displays. operatorLabels,
 * valueForOperator and keyForOperator translate between keys and labels through the shared labels
 * map, and isOperatorWithoutValue marks the operators that take no operand.
 */
package com.belvofen.fulcrum.model.validation

import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.choice.ChoiceElement
import com.belvofen.fulcrum.model.field.classification.ClassificationElement
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkElement
import com.belvofen.fulcrum.model.field.temporal.date.DateElement
import com.belvofen.fulcrum.model.field.temporal.time.TimeElement
import com.belvofen.fulcrum.model.field.textual.barcode.BarcodeElement
import com.belvofen.fulcrum.model.field.textual.calculated.CalculatedElement
import com.belvofen.fulcrum.model.field.textual.status.StatusElement
import com.belvofen.fulcrum.model.field.textual.text.TextElement
import com.belvofen.fulcrum.model.field.textual.yesno.YesNoElement

class FilterExpressionOperator {

    companion object {

        /**
         * mapOf keeps insertion order. "Not Equal" labels both NOT_EQUAL and DATE_NOT_EQUAL, so
         * keyForOperator tells them apart by the operators it is given. A getter, as the
         * constants below are not yet set while the companion's initializers run in order.
         */
        private val labels: Map<String, String> get() = mapOf(
            Pair(EQUAL, "Equals"),
            Pair(NOT_EQUAL, "Not Equal"),
            Pair(IS_NOT_EMPTY, "Is Not Blank"),
            Pair(IS_EMPTY, "Is Blank"),
            Pair(GREATER_THAN, "Greater Than"),
            Pair(GREAT_THAN_OR_EQUAL, "Greater Than or Equal"),
            Pair(LESS_THAN, "Less Than"),
            Pair(LESS_THAN_OR_EQUAL, "Less Than Or Equal"),
            Pair(TEXT_CONTAIN, "Contains"),
            Pair(TEXT_NOT_CONTAIN, "Does Not Contain"),
            Pair(IN, "One Of"),
            Pair(NOT_IN, "Not One Of"),
            Pair(ARRAY_ANY_OF, "Any Of"),
            Pair(ARRAY_NONE_OF, "None Of"),
            Pair(ARRAY_EQUAL, "Exactly"),
            Pair(ARRAY_ALL_OF, "All Of"),
            Pair(DATE_EQUAL, "Equal"),
            Pair(DATE_NOT_EQUAL, "Not Equal"),
            Pair(DATE_AFTER, "After"),
            Pair(DATE_ON_OR_AFTER, "On Or After"),
            Pair(DATE_BEFORE, "Before"),
            Pair(DATE_ON_OR_BEFORE, "On Or Before")
        )

        /**
         * These strings are the operator keys used in the labels map and the operator lists. The
         * labels map is keyed by them, so a key with no entry there gets no label.
         */
        const val EQUAL = "equal"
        const val NOT_EQUAL = "not_equal"
        const val IS_NOT_EMPTY = "is_not_empty"
        const val IS_EMPTY = "is_empty"
        const val GREATER_THAN = "greater_than"
        const val GREAT_THAN_OR_EQUAL = "greater_than_or_equal"
        const val LESS_THAN = "less_than"
        const val LESS_THAN_OR_EQUAL = "less_than_or_equal"
        const val TEXT_CONTAIN = "text_contain"
        const val TEXT_NOT_CONTAIN = "text_not_contain"
        const val IN = "in"
        const val NOT_IN = "not_in"
        const val ARRAY_ANY_OF = "array_any_of"
        const val ARRAY_ALL_OF = "array_all_of"
        const val ARRAY_NONE_OF = "array_none_of"
        const val ARRAY_EQUAL = "array_equal"
        const val DATE_EQUAL = "date_equal"
        const val DATE_NOT_EQUAL = "date_not_equal"
        const val DATE_AFTER = "date_after"
        const val DATE_ON_OR_AFTER = "date_on_or_after"
        const val DATE_BEFORE = "date_before"
        const val DATE_ON_OR_BEFORE = "date_on_or_before"

        @JvmStatic
        fun textOperators(): ArrayList<String> {
            // Each of these functions builds a new ArrayList on every call, so a caller can change
            // the list it gets without affecting other callers.
            return arrayListOf(EQUAL, NOT_EQUAL, IS_EMPTY, IS_NOT_EMPTY, TEXT_CONTAIN, TEXT_NOT_CONTAIN)
        }

        @JvmStatic
        fun numericOperators(): ArrayList<String> {
            return arrayListOf(
                EQUAL, NOT_EQUAL, IS_EMPTY, IS_NOT_EMPTY, GREATER_THAN, GREAT_THAN_OR_EQUAL, LESS_THAN,
                LESS_THAN_OR_EQUAL, IN, NOT_IN
            )
        }

        @JvmStatic
        fun multipleChoiceOperators(): ArrayList<String> {
            return arrayOperators()
        }

        @JvmStatic
        fun singleChoiceOperators(): ArrayList<String> {
            // Single choice, yes/no and record link fields use set membership (IN, NOT_IN) rather
            // than EQUAL.
            return arrayListOf(IN, NOT_IN, IS_EMPTY, IS_NOT_EMPTY)
        }

        private fun arrayOperators(): ArrayList<String> {
            // Multiple choice values are compared as sets. With ARRAY_ANY_OF, a match on any one
            // selected choice is enough, while ARRAY_ALL_OF needs every given choice to be
            // present.
            return arrayListOf(ARRAY_ANY_OF, ARRAY_ALL_OF, ARRAY_NONE_OF, IS_EMPTY, IS_NOT_EMPTY)
        }

        @JvmStatic
        fun classificationOperators(): ArrayList<String> {
            return arrayListOf(EQUAL, NOT_EQUAL, IS_EMPTY, IS_NOT_EMPTY)
        }

        @JvmStatic
        fun dateOperators(): ArrayList<String> {
            return arrayListOf(DATE_EQUAL, DATE_NOT_EQUAL, DATE_AFTER, DATE_ON_OR_AFTER, DATE_BEFORE, DATE_ON_OR_BEFORE)
        }

        @JvmStatic
        fun operatorLabels(): Map<String, String> {
            // The labels getter runs mapOf again, so each call returns a newly built map.
            return labels
        }

        /**
         * Linear reverse lookup by label among the given operators. Returns "" when no label
         * matches. "Not Equal" labels two keys, so it yields DATE_NOT_EQUAL only among the date
         * operators.
         */
        @JvmStatic
        fun keyForOperator(operatorLabel: String, operators: List<String>): String {
            for ((key, value) in labels) {
                // Example: for "Not Equal" with textOperators(), NOT_EQUAL comes first in labels
                // and is in the list, so "not_equal" is returned. With dateOperators(), NOT_EQUAL
                // is not in the list, so the loop goes on to DATE_NOT_EQUAL.
                if (value == operatorLabel && key in operators) return key
            }

            return ""
        }

        @JvmStatic
        fun valueForOperator(operator: String): String {
            // An unknown key gives "" instead of null, the same fallback keyForOperator uses for
            // an unknown label.
            return labels[operator] ?: ""
        }

        fun operatorsForElement(element: Element): ArrayList<String> {
            // Branches are tried in order, so an element that matches more than one of these types
            // gets the list of the first one that matches.
            return when (element) {
                is TextElement -> {
                    return if (element.isNumeric()) {
                        numericOperators()
                    } else {
                        textOperators()
                    }
                }
                is CalculatedElement -> {
                    // A calculated field with number or currency display gets numericOperators().
                    // A date display gets dateOperators(), and any other display falls back to
                    // textOperators().
                    return if (element.display.isNumber() || element.display.isCurrency()) {
                        numericOperators()
                    } else if (element.display.isDate()) {
                        dateOperators()
                    } else {
                        textOperators()
                    }
                }
                is StatusElement -> {
                    textOperators()
                }
                is YesNoElement -> {
                    singleChoiceOperators()
                }
                is BarcodeElement -> {
                    textOperators()
                }
                is ChoiceElement -> {
                    return if (element.isMultipleChoice()) {
                        multipleChoiceOperators()
                    } else {
                        singleChoiceOperators()
                    }
                }
                is RecordLinkElement -> {
                    singleChoiceOperators()
                }
                is ClassificationElement -> {
                    classificationOperators()
                }
                is DateElement -> {
                    dateOperators()
                }
                is TimeElement -> {
                    // Time fields share the date operators, so they get the date-specific labels
                    // such as "After" and "Before".
                    dateOperators()
                }
                else -> {
                    // Element types not listed here offer no filter operators at all.
                    arrayListOf()
                }
            }
        }

        @JvmStatic
        fun isOperatorWithoutValue(operator: String): Boolean {
            // IS_EMPTY and IS_NOT_EMPTY test only whether a value is present, so they are the only
            // operators that take no comparison value.
            return operator in arrayListOf(IS_EMPTY, IS_NOT_EMPTY)
        }

    }

}
