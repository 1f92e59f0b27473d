/*
 * Returns the tasks the tasks repository finds for an account and filter string, through its
 * getAllBy lookup.
 */
package com.belvofen.fulcrum.core.useCases

import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Task
import com.belvofen.fulcrum.model.TasksRepository

class GetAllTasks(private val tasksRepository: TasksRepository) {

    operator fun invoke(account: Account, filter: String): List<Task> {
        return tasksRepository.getAllBy(account, filter)
    }
}
