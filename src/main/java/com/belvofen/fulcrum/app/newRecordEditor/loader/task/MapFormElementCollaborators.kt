/*
 * Bundles the attachments repository that media elements need during conversion.
 */
package com.belvofen.fulcrum.app.newRecordEditor.loader.task

import com.belvofen.fulcrum.model.attachments.AttachmentsRepository

data class MapFormElementCollaborators(val attachmentsRepository: AttachmentsRepository)
