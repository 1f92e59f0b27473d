package com.belvofen.fulcrum.model

/**
 * Names shared across queries; each must match the stored schema exactly.
 */
const val FORM_LINK_KEY = "link_key"
const val FORM_LINK_TABLE = "FMFormLinks"
const val TASK_PROJECT_NAME = "project_name"
