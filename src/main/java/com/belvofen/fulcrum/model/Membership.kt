/*
 * Converts one account membership between three forms: an API JSON map, a row in the FMMemberships
 * table, and a Parcel. The JSON constructor sets accountId from the account and then copies the
 * remaining fields in setAttributesFromJSON. The cursor and parcel constructors restore the same
 * fields after the superclass reads its own. getContentValues and writeToParcel write them back,
 * and writeToParcel must keep the order the parcel constructor reads. Companion functions load one
 * membership or all live memberships of an account, and prune rows whose remote IDs are absent
 * from a kept list.
 */
package com.belvofen.fulcrum.model

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.data.PersistentObject
import com.belvofen.fulcrum.util.CursorUtils
import com.belvofen.fulcrum.util.JSONUtils
import java.util.Date

/**
 * A model for memberships (joins users to an account)
 */
class Membership : PersistentObject {
    /**
     * lateinit, so every constructor has to assign it before getContentValues or writeToParcel
     * read it; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var remoteID: String
    var accountId: Long = 0
    var userRemoteID: String? = null
    var firstName: String? = null
    var lastName: String? = null
    private var email: String? = null
    var imageUrl: String? = null
    /**
     * Null means the membership is live; the list query getMembership(account) returns only rows
     * whose deleted_at is NULL.
     */
    private var deletedAt: Date? = null

    override fun getTableName(): String = TABLE_NAME

    /* Fields and constructors */

    /**
     * Creates and populates a membership object from the Fulcrum API
     *
     * @param json Fulcrum API response for membership
     * @param account Account the membership belongs to
     */
    constructor(json: Map<String, Any>, account: Account) : super() {
        // The API map carries no local account key, so the row link comes from the account's
        // rowID.
        accountId = account.rowID

        setAttributesFromJSON(json)
    }

    /**
     * Initializes a membership object from a database cursor
     *
     * @param cursor the cursor
     */
    constructor(cursor: Cursor) : super(cursor) {
        remoteID = cursor.getString(cursor.getColumnIndex(COLUMN_REMOTE_ID))
        accountId = cursor.getLong(cursor.getColumnIndex(COLUMN_ACCOUNT_ID))
        userRemoteID = cursor.getString(cursor.getColumnIndex(COLUMN_USER_REMOTE_ID))
        firstName = CursorUtils.getString(cursor, COLUMN_FIRST_NAME)
        lastName = CursorUtils.getString(cursor, COLUMN_LAST_NAME)
        email = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL))
        imageUrl = CursorUtils.getString(cursor, COLUMN_IMAGE_URL)

        // The isNull check leaves deletedAt null for a NULL column instead of reading a numeric
        // value from it.
        val columnIndex = cursor.getColumnIndex(COLUMN_DELETED_AT)
        if (!cursor.isNull(columnIndex)) {
            deletedAt = Date(cursor.getLong(columnIndex))
        }
    }

    /* Data manipulation */

    fun setAttributesFromJSON(json: Map<String, Any>) {
        remoteID = JSONUtils.getString(json, "id")
        userRemoteID = JSONUtils.getString(json, "user_id")
        firstName = JSONUtils.getString(json, "first_name")
        lastName = JSONUtils.getString(json, "last_name")
        email = JSONUtils.getString(json, "email")

        // The image_large key is the one stored in the image_url column.
        imageUrl = JSONUtils.getString(json, "image_large")
    }

    override fun describeContents(): Int {
        return 0
    }

    /* SQLite */

    override fun getContentValues(): ContentValues {
        val values = super.getContentValues()

        values.put(COLUMN_REMOTE_ID, remoteID)
        values.put(COLUMN_ACCOUNT_ID, accountId)
        values.put(COLUMN_USER_REMOTE_ID, userRemoteID)
        values.put(COLUMN_FIRST_NAME, firstName)
        values.put(COLUMN_LAST_NAME, lastName)
        values.put(COLUMN_EMAIL, email)
        values.put(COLUMN_IMAGE_URL, imageUrl)

        return values
    }

    /**
     * The superclass data comes first, then seven values, then a flag: 1 is followed by the
     * deletion time in milliseconds, and 0 is followed by nothing. The parcel constructor reads in
     * exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeString(remoteID)
        dest.writeLong(accountId)
        dest.writeString(userRemoteID)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(email)
        dest.writeString(imageUrl)

        if (deletedAt != null) {
            dest.writeInt(1)
            dest.writeLong(deletedAt!!.time)
        } else {
            dest.writeInt(0)
        }
    }

    constructor(source: Parcel) : super(source) {
        // readString returns a nullable String; toString() makes it non-null for the lateinit
        // field, so a null read becomes the text "null".
        remoteID = source.readString().toString()
        accountId = source.readLong()
        userRemoteID = source.readString()
        firstName = source.readString()
        lastName = source.readString()
        email = source.readString()
        imageUrl = source.readString()

        // Reads the flag written by writeToParcel, and reads the time only when the flag is 1.
        if (source.readInt() == 1) {
            deletedAt = Date(source.readLong())
        }
    }

    companion object {

        const val TABLE_NAME = "FMMemberships"
        const val COLUMN_REMOTE_ID = "remote_id"
        const val COLUMN_ACCOUNT_ID = "account_id"
        const val COLUMN_USER_REMOTE_ID = "user_remote_id"
        const val COLUMN_FIRST_NAME = "first_name"
        const val COLUMN_LAST_NAME = "last_name"
        const val COLUMN_EMAIL = "email"
        const val COLUMN_IMAGE_URL = "image_url"
        const val COLUMN_DELETED_AT = "deleted_at"

        /**
         * Initializes a membership object from a database account and remote_id
         *
         * @param account the account
         * @param remoteID the remoteID of the membership
         * @return the membership object if found
         */
        @JvmStatic
        fun getMembership(account: Account, remoteID: String): Membership? {
            // Builds an AND clause of bound arguments. For account rowID 7 and remoteID "abc", the
            // clause is "account_id = ? AND remote_id = ?" with args ["7", "abc"]. An empty
            // remoteID drops the second condition, so the first row of the account is returned.
            val db = Fulcrum.getDatabase()

            val clause = ArrayList<String>()
            val whereArgs = ArrayList<String>()

            clause.add(COLUMN_ACCOUNT_ID + " = ?")
            whereArgs.add(account.rowID.toString())

            if (!TextUtils.isEmpty(remoteID)) {
                clause.add("$COLUMN_REMOTE_ID = ?")
                whereArgs.add(remoteID)
            }

            val queryString = TextUtils.join(" AND ", clause)

            val c = db.query(TABLE_NAME, null, queryString, whereArgs.toTypedArray<String>(), null, null, null)

            // Only the first matching row is used, and unlike the list query this one does not
            // filter on deleted_at.
            c.moveToFirst()
            val membership = if (!c.isAfterLast) {
                Membership(c)
            } else {
                null
            }

            c.close()
            return membership
        }

        /**
         * Returns an array of all membership for an account
         *
         * @param account the account to filter memberships by
         * @return the array of memberships
         */
        @JvmStatic
        fun getMembership(account: Account): ArrayList<Membership> {
            val memberships = ArrayList<Membership>()

            val clause = ArrayList<String>()
            val whereArgs = ArrayList<String>()

            clause.add("$COLUMN_ACCOUNT_ID = ?")
            whereArgs.add(account.rowID.toString())

            // Soft-deleted rows are excluded, and the query orders results by last_name ascending.
            clause.add("$COLUMN_DELETED_AT IS NULL")

            val queryString = TextUtils.join(" AND ", clause)

            val db = Fulcrum.getDatabase()
            val c = db.query(TABLE_NAME, null, queryString, whereArgs.toTypedArray<String>(), null, null, "last_name ASC")

            c.moveToFirst()
            while (!c.isAfterLast) {
                memberships.add(Membership(c))
                c.moveToNext()
            }
            c.close()

            return memberships
        }

        /**
         * Truncate/prune all the memberships in the database that are not in the membershipIDs array
         *
         * @param membershipIDs set of membership (ids) to NOT delete
         * @param account the account to filter memberships by
         */
        @JvmStatic
        fun truncate(membershipIDs: ArrayList<String>, account: Account) {
            // Deletes this account's rows whose remote_id is not in membershipIDs. The account ID
            // is a bound argument, but the IDs are written into the SQL as quoted literals. For
            // ["a", "b'c"] the condition is "remote_id NOT IN ('a', 'b''c')".
            val db = Fulcrum.getDatabase()

            val clause = ArrayList<String>()
            val whereArgs = ArrayList<String>()

            clause.add("$COLUMN_ACCOUNT_ID = ?")
            whereArgs.add(account.rowID.toString())

            val sb = StringBuilder()
            sb.append(COLUMN_REMOTE_ID).append(" NOT IN (")

            for (i in 0 until membershipIDs.size) {
                if (i > 0) sb.append(", ")

                // quotes inside an id are doubled so the literal stays intact
                sb.append("'").append(membershipIDs[i].replace("'", "''")).append("'")
            }
            sb.append(")")
            clause.add(sb.toString())

            val queryString = TextUtils.join(" AND ", clause)

            db.delete(TABLE_NAME, queryString, whereArgs.toTypedArray<String>())
        }

        /* Parcelable code */

        @JvmField
        val CREATOR: Parcelable.Creator<Membership> = object : Parcelable.Creator<Membership> {
            // Delegates to the Parcel constructor, so the read order is the one writeToParcel
            // wrote.
            override fun createFromParcel(source: Parcel): Membership {
                return Membership(source)
            }

            override fun newArray(size: Int): Array<Membership?> {
                return arrayOfNulls(size)
            }
        }
    }
}
