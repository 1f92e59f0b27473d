/*
 * Singleton marking the full forms list, as opposed to favorites.
 */
package com.belvofen.fulcrum.app.formPicker

object AppList : FormPickerListType()
