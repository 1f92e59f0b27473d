package com.belvofen.fulcrum.app.newRecordEditor

/**
 * View and ReadOnly both count as read modes; only ReadOnly blocks editing.
 */
fun IssueState.isRead() = this == IssueState.View || this == IssueState.ReadOnly
fun IssueState.isReadOnly() = this == IssueState.ReadOnly
