/*
 * Declares lookups of an account's tasks and issues, filtered by a string, and of the issue linked
 * to a task's remote ID.
 */
package com.belvofen.fulcrum.model

interface TasksRepository {
    fun getAllBy(account: Account, filter: String): List<Task>
    fun getLinkedIssue(taskRemoteID: String, account: Account): Issue?
    fun getAllIssues(account: Account, filter: String): List<Issue>
}
