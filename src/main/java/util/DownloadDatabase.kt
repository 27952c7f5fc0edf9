/*
 * Keeps one row per running download in a SQLite table named downloading. query reads through the
 * readable database, while insert and delete write through the writable one. Each passes the
 * caller's selection, arguments and sort order straight to SQLite.
 */
package util

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The table of running downloads behind DownloadProvider: one row a download, its address
 * (downpath) and its id (uid).
 */
class DownloadDatabase(context: Context) : SQLiteOpenHelper(context, "downloads.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, downpath TEXT, uid INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the table with all its rows before onCreate builds it again, so
        // no download row survives an upgrade.
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    fun query(projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        readableDatabase.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder)

    fun insert(values: ContentValues): Long = writableDatabase.insert(TABLE, null, values)

    fun delete(selection: String?, selectionArgs: Array<String>?): Int = writableDatabase.delete(TABLE, selection, selectionArgs)

    companion object {
        private const val TABLE = "downloading"
    }
}
