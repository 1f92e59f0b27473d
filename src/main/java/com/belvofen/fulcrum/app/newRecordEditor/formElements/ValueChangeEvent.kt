/*
 * Kinds of event that form elements send through their event dispatcher.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

enum class ValueChangeEvent {
    ValueChanged, ValueRestored, CleanFocus,
}
