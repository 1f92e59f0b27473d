package com.belvofen.fulcrum.app.formPicker

private const val LOADER_ID = 100
private const val NAVIGATION_BAR_HEIGHT = 476
