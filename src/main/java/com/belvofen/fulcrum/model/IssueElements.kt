/*
 * Pairs each issue element with its element name string.
 */
package com.belvofen.fulcrum.model

enum class IssueElements(val elementName: String) {
    IssueDate("due_date"),
    IssuePriority("priority"),
    IssueType("issue_type")
}
