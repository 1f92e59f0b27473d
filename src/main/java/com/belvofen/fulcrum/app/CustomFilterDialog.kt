package com.belvofen.fulcrum.app

// Global public constants
const val ARG_FILTER_INDEX = "CustomFilterDialog.ARG_FILTER_INDEX"
/**
 * Bundle keys are prefixed with the dialog name. Each key must stay unique among the arguments it
 * shares a bundle with.
 */
const val ARG_FILTER_EXPRESSION = "CustomFilterDialog.ARG_FILTER_EXPRESSION"
const val ARG_FORM_ID = "CustomFilterDialog.ARG_FORM_ID"
const val ARG_SELECTED_FIELD = "CustomFilterDialog.ARG_SELECTED_FIELD"
const val ARG_SELECTED_KEY = "CustomFilterDialog.ARG_SELECTED_KEY"
/**
 * Fragment tags identify each dialog, so two dialogs must never share one.
 */
const val TAG_SELECT_FIELD_DIALOG = "SelectFieldDialog"
const val TAG_SELECT_OPERATOR_DIALOG = "SelectOperatorDialog"
const val TAG_CHOICE_FIELD_DIALOG = "TAG_CHOICE_FIELD_DIALOG"
const val TAG_YES_NO_FIELD_DIALOG = "TAG_YES_NO_FIELD_DIALOG"
const val TAG_CLASSIFICATION_SET_DIALOG = "TAG_CLASSIFICATION_SET_DIALOG"
const val TAG_DATE_FIELD_DIALOG = "TAG_DATE_FIELD_DIALOG"
const val TAG_TIME_FIELD_DIALOG = "TAG_TIME_FIELD_DIALOG"
