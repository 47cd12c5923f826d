/*
 * Shared SQLiteOpenHelper base that passes the name, factory and version straight to the platform
 * helper and leaves onCreate and onUpgrade empty, so schema creation and migration belong to
 * subclasses.
 */
package il.co.calrivia.data_base.db_helpers

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class BaseDbHelper protected constructor(context: Context?, factory: SQLiteDatabase.CursorFactory?, dataBaseName: String?, version: Int) :
        SQLiteOpenHelper(context, dataBaseName, factory, version) {

    /**
     * Table that BaseTable.insertRow writes into, which may differ from BaseTable's own tableName.
     */
    abstract val tableName: String

    override fun onCreate(db: SQLiteDatabase) {

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {

        /**
         * Type and keyword fragments carry spaces on both sides so they can be joined into CREATE
         * TABLE text without extra separators.
         */
        const val LONG_COLUMN = " LONG "
        const val TEXT_COLUMN = " TEXT "
        const val COLUMN_ID = "id"
        const val COLUMN_TIME_STAMP = "time_stamp"
        const val PRIMARY_KEY = " PRIMARY KEY "
        const val INTEGER_COLUMN = " INTEGER "
        const val BLOB_COLUMN = " BLOB "
        const val ORDER_NUM = "order_num"

    }

}
