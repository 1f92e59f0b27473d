/*
 * Names the two choice data names that get their own icon and picker style.
 */
package com.belvofen.fulcrum.app.newRecordEditor.loader.issue

enum class ChoiceType(val type: String) {
    Priority("priority"),
    IssueType("issue_type"),
}
