package com.belvofen.fulcrum.model

/**
 * Model for Task item in the list
 */
data class Task(val title: String,
                val projectName: String,
                val projectId: Int,
                val assignedTo: String?,
                val recordStatus: String,
                val formId: Long,
                val rowID: Long,
                var dueDate: String,
                var priority: String,
                var remoteID: String,
                val type: String,
                val id: String?)
