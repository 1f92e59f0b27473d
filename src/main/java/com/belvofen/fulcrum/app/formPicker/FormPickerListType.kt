/*
 * Closed set of picker list modes; AppList and FavoriteList extend it.
 */
package com.belvofen.fulcrum.app.formPicker

sealed class FormPickerListType
