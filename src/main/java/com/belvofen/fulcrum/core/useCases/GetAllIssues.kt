/*
 * Returns the issues the tasks repository finds for an account and filter string, passing both
 * through unchanged.
 */
package com.belvofen.fulcrum.core.useCases

import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Issue
import com.belvofen.fulcrum.model.TasksRepository

class GetAllIssues(private val tasksRepository: TasksRepository) {

    operator fun invoke(account: Account, filter: String): List<Issue> {
        return tasksRepository.getAllIssues(account, filter)
    }
}
