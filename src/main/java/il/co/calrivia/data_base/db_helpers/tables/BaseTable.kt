/*
 * Generic table accessor that wraps one BaseDbHelper, built in init through the subclass's
 * createDbHelper, and runs every query through the database field. Most operations quietly return
 * null, empty or nothing while that field is null, so callers open() first or call
 * isTableExists(), which also sets it. insertRow is the exception: it opens a connection when none
 * is open and closes it again afterwards. Subclasses turn a T into ContentValues through
 * fillValues; reads hand the resulting cursor to createResponse or createListResponse.
 */
package il.co.calrivia.data_base.db_helpers.tables

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import il.co.calrivia.data_base.db_helpers.BaseDbHelper
import il.co.calrivia.parser.Parser
import il.co.calrivia.utils.LoggingHelper

abstract class BaseTable<T>  protected constructor(val context: Context) {
    protected var database: SQLiteDatabase? = null
    protected var dbHelper: BaseDbHelper
    abstract val tableName: String
    
    @Throws(SQLException::class)
    fun open() {
        // Only fetches a writable database when none is open, so repeated calls reuse the same
        // handle.
        if (!isOpen()) {
            database = dbHelper.getWritableDatabase()
        }
    }

    fun close() {
        // Closing the helper closes its database, so isOpen() then reports false even though the
        // field still holds the reference.
        dbHelper.close()
    }

    fun isOpen(): Boolean {
        val database = this.database
        return database != null && database.isOpen()
    }

    fun deleteTable() {
        if (database != null) {
            // A null where clause deletes every row; the table itself remains.
            database!!.delete(tableName, null, null)
        }
    }

    fun insertRow(baseResponse: T): Boolean {
        // Remembered so the finally block closes only a connection this call opened, leaving a
        // caller's open connection alone.
        val isDbOpen = isOpen()
        var success = false
        try {
            if (!isDbOpen) {
                open()
            }
            val cv = ContentValues()
            fillValues(cv, baseResponse)
            var insertRow: Long? = null
            if (database != null) {
                insertRow = database!!.insert(dbHelper.tableName, null, cv)
            }
            // SQLiteDatabase.insert returns -1 when the row could not be written.
            if (null == insertRow || insertRow != -1L) {
                success = true
            }
        } catch (e: Exception) {
            LoggingHelper.e(
                    "exception insert row:" + e.message
            )
        } finally {
            if (!isDbOpen) {
                close()
            }
        }
        return success
    }

    fun insertAndSelect(api: T): T? {
        val rowInserted: Boolean = insertRow(api)
        if (!rowInserted) {
            return null
        }
        // last_insert_rowid() is the rowid of the latest insert on this connection, so this
        // selects the row just written.
        val cursor = rawQuery(
                "SELECT *FROM $tableName WHERE rowid=last_insert_rowid()", null
        )
        return if (cursor != null && cursor.moveToFirst()) createResponse(cursor) else null
    }

    fun updateRow(baseResponse: T): Boolean {
        val cv = ContentValues()
        fillValues(cv, baseResponse)
        // A null where clause stops the call with an Error before any update runs.
        if (getWhereClause(baseResponse) == null) {
            throw java.lang.Error("must call getWhereClause()")
        }
        var updated: Int? = null
        if (database != null) {
            updated = database!!.update(tableName, cv, getWhereClause(baseResponse), null)
        }
        return updated == null || updated != -1
    }

    fun selectAll(): List<T>? {
        val selectQuery = "SELECT *FROM $tableName"
        var cursor: Cursor? = null
        if (database != null) {
            cursor = database!!.rawQuery(selectQuery, null)
        }
        // No database or no rows yields an empty list rather than null.
        return if (cursor == null || cursor.count <= 0) {
            ArrayList()
        } else {
            createListResponse(cursor)
        }
    }

    fun selectById(id: Boolean): T? {
        var cursor = rawQuery(
                "SELECT *FROM $tableName WHERE id=?",
                arrayOf("" + id)
        )
        var r: T? = null
        if (cursor == null || cursor.count <= 0) {
            r = null
        } else {
            cursor.moveToFirst()
            r = createResponse(cursor)
        }
        return r
    }

    fun getStringColumnValue(columnName: String): String {
        val cursor = rawQuery(
                "SELECT $columnName FROM $tableName", null
        )
        // Only the first row's value is read; no database or no rows gives an empty string.
        return if (cursor != null && cursor.moveToFirst()) {
            Parser.cursorStringParse(cursor, columnName)
        } else {
            ""
        }
    }

    fun isTableExists(): Boolean {
        // Kept in the database field, which the query below goes through, so it works before open().
        database = dbHelper.getReadableDatabase()

        val cursor = rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = " + "\'" + tableName + "\'",
                null
        )
        return cursor != null && cursor.count > 0
    }

    protected fun rawQuery(selectQuery: String?, selectionArgs: Array<String>?): Cursor? {
        // Returns null instead of throwing while no database is set.
        return if (database != null) {
            database!!.rawQuery(selectQuery, selectionArgs)
        } else null
    }

    protected fun execSQL(query: String?, bindArgs: Array<String>?) {
        if (database != null) {
            database!!.execSQL(query, bindArgs)
        }
    }

    protected abstract fun createDbHelper(context: Context?): BaseDbHelper

    protected fun createResponse(c: Cursor?): T? {
        return null
    }

    protected fun createListResponse(c: Cursor?): List<T>? {
        return null
    }

    protected abstract fun fillValues(cv: ContentValues, baseResponse: T)
    protected fun getWhereClause(baseResponse: T?): String? {
        return null
    }

    /**
     * createDbHelper runs during BaseTable construction, before any subclass property initializers
     * have run.
     */
    init {
        dbHelper = createDbHelper(context)
    }
}
