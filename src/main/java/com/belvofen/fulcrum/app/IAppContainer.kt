/*
 * Declares the read-only set of shared app objects that an implementation must supply. These are
 * database repositories for forms, tasks, records, system apps, memberships and attachments; the
 * task, task status and issue use cases; form link access through both a cache and the database;
 * an attachment cache; a sync service manager; and a form values resolver. Callers depend on this
 * interface, not on how each object is built.
 */
package com.belvofen.fulcrum.app

import com.belvofen.fulcrum.app.infrastructure.SyncServiceManager
import com.belvofen.fulcrum.core.useCases.GetAllIssues
import com.belvofen.fulcrum.core.useCases.GetAllTasks
import com.belvofen.fulcrum.core.useCases.GetTaskStatuses
import com.belvofen.fulcrum.model.FormsInDatabase
import com.belvofen.fulcrum.model.MemberShipInDatabase
import com.belvofen.fulcrum.model.RecordsInDatabase
import com.belvofen.fulcrum.model.SystemAppsInDatabase
import com.belvofen.fulcrum.model.TasksInDatabase
import com.belvofen.fulcrum.model.attachments.AttachmentsInCacheTryGetFromPersisted
import com.belvofen.fulcrum.model.attachments.AttachmentsInDatabase
import com.belvofen.fulcrum.model.formLinks.FormLinksInCache
import com.belvofen.fulcrum.model.formLinks.FormLinksInDatabase
import com.belvofen.fulcrum.model.utilities.FormValuesResolver

interface IAppContainer {
 val formsRepository: FormsInDatabase
 val tasksRepository: TasksInDatabase
 val getAllTasks: GetAllTasks
 val getTaskStatuses: GetTaskStatuses
 val getAllIssues: GetAllIssues
 val recordsRepository: RecordsInDatabase
 /**
  * Form links are exposed twice, once through a cache and once through the database, so each
  * caller chooses which store to read.
  */
 val formLinksInCache: FormLinksInCache
 val formLinksInDatabase: FormLinksInDatabase
 val systemAppsRepository: SystemAppsInDatabase
 val memberShipRepository: MemberShipInDatabase
 val attachmentsInDatabase: AttachmentsInDatabase
 val attachmentsInCacheTryGetFromPersisted: AttachmentsInCacheTryGetFromPersisted
 val syncServiceManager: SyncServiceManager
 val formValuesResolver: FormValuesResolver
}
