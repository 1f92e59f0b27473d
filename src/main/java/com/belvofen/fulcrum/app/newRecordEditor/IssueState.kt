/*
 * Declares five fixed issue editing states, with no behaviour attached.
 */
package com.belvofen.fulcrum.app.newRecordEditor

enum class IssueState {
    Create,
    View,
    Edit,
    Default,
    ReadOnly
}
