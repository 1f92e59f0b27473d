/*
 * Lists the picker kinds that ClassificationFormElement can open.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

enum class ClassificationType {
    SearchSingleClassification,
    SearchMultiClassification,
    Default;
}
