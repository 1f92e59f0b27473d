package com.belvofen.fulcrum.app.filterList.task

/**
 * One row shape for both tasks and issues. For issues, dueDate carries the created date and
 * assigned carries the creator. createDate is set only for issues.
 */
data class FilteredListITAModel(val listType:FilteredListType,
                                var title:String?,
                                var dueDate:String?,
                                val project: String?,
                                val projectId:Int?,
                                val assigned:String?,
                                val status:String?,
                                var priority:Priority,
                                var formId: Long,
                                var recordId: Long,
                                var remoteID: String,
                                var type: String,
                                val id: String?,
                                val createDate:Long?)
