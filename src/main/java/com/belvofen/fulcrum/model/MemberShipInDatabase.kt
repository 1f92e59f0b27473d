/*
 * Reads a membership from the FMMemberships table, filtering by account and, when one is given, by
 * user remote id. The where clauses and their bound arguments are built in step, so each "?" lines
 * up with its value. The first matching row becomes a Membership, or null is returned if no row
 * matches.
 */
package com.belvofen.fulcrum.model

import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.belvofen.fulcrum.app.Fulcrum

class MemberShipInDatabase(private val database: SQLiteDatabase = Fulcrum.getDatabase()): MemberShipRepository {
    override fun getMemberShipByIdMember(accountId: String, id: String): Membership? {
        val membershipWhereConditions = ArrayList<String>()
        val membershipWhereParameters = ArrayList<String>()

        membershipWhereConditions.add("account_id = ?")
        membershipWhereParameters.add(accountId)
        // With an empty id only the account filter applies, so the first membership of that
        // account is returned.
        if (!TextUtils.isEmpty(id))
        {
            membershipWhereConditions.add("user_remote_id = ?")
            membershipWhereParameters.add(id)
        }

        val whereClause = TextUtils.join(" AND ", membershipWhereConditions)
        val whereArgs = membershipWhereParameters.toTypedArray()

        var membership: Membership? = null

        val cursor = database.query("FMMemberships", null, whereClause, whereArgs, null, null, null)
        cursor.moveToFirst()

        if (!cursor.isAfterLast) {
            membership = Membership(cursor)
        }

        cursor.close()

        return membership
    }
}
