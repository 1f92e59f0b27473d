/*
 * Contract for looking up a membership by account id and member id.
 */
package com.belvofen.fulcrum.model

interface MemberShipRepository {
    fun getMemberShipByIdMember(accountId: String, id: String): Membership?
}
