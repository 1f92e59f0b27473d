/*
 * Singleton marking the favorites-only list, which loads through the synchronous favorites query.
 */
package com.belvofen.fulcrum.app.formPicker

object FavoriteList : FormPickerListType()
