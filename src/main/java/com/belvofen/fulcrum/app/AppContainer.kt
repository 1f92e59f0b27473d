/*
 * Wires the repositories and use cases together by hand. Every property is a lazy singleton, and
 * each one reaches its dependencies through the other properties, so touching one creates its
 * whole chain once, in order. Kotlin's default lazy is synchronized, so two threads asking at once
 * still get the same instance. Only the sync manager uses the context.
 */
package com.belvofen.fulcrum.app

import android.content.Context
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

/**
 * The app's one container, made with the Application. Each part is created on first use: the
 * repositories open the database, which is there only once the Application has been created.
 */
class AppContainer(private val context: Context) : IAppContainer {
    override val formsRepository: FormsInDatabase by lazy { FormsInDatabase() }
    override val formValuesResolver: FormValuesResolver by lazy { FormValuesResolver(formsRepository) }
    /**
     * Creating tasksRepository first creates formValuesResolver and then formsRepository.
     * getAllTasks and getAllIssues share this one repository instance.
     */
    override val tasksRepository: TasksInDatabase by lazy { TasksInDatabase(formValueResolver = formValuesResolver) }
    override val getAllTasks: GetAllTasks by lazy { GetAllTasks(tasksRepository) }
    override val getAllIssues: GetAllIssues by lazy { GetAllIssues(tasksRepository) }
    override val systemAppsRepository: SystemAppsInDatabase by lazy { SystemAppsInDatabase() }
    override val getTaskStatuses: GetTaskStatuses by lazy { GetTaskStatuses(systemAppsRepository) }
    override val recordsRepository: RecordsInDatabase by lazy { RecordsInDatabase() }
    override val formLinksInDatabase: FormLinksInDatabase by lazy { FormLinksInDatabase() }
    /**
     * The cache is layered over the same FormLinksInDatabase instance the container exposes, not a
     * new one.
     */
    override val formLinksInCache: FormLinksInCache by lazy { FormLinksInCache(second = formLinksInDatabase) }
    override val memberShipRepository: MemberShipInDatabase by lazy { MemberShipInDatabase() }
    override val attachmentsInDatabase: AttachmentsInDatabase by lazy { AttachmentsInDatabase() }
    override val attachmentsInCacheTryGetFromPersisted: AttachmentsInCacheTryGetFromPersisted by lazy {
        // Backed by the same AttachmentsInDatabase instance exposed above, so both views share one
        // persisted source.
        AttachmentsInCacheTryGetFromPersisted(persisted = attachmentsInDatabase)
    }
    override val syncServiceManager: SyncServiceManager by lazy { SyncServiceManager(context) }
}
