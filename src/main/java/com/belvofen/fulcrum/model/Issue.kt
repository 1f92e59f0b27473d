package com.belvofen.fulcrum.model

/**
 * Issue class store information related to an Issue
 * @property title of issue
 * @property rowID rowId in database
 * @constructor properties defined as parameters initialize this class
 */
data class Issue(val title: String, val rowID: Long, val projectName: String, val projectId: Int,
                 val createdBy: String?, val recordStatus: String, val formId: Long, var createdDate: String,
                 var priority: String, var remoteID: String, val type: String, val id: String? = "",
                 val createDateLong: Long)
