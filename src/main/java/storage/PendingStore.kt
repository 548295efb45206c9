/*
 * Entries waiting to be sent to the feedback server, one SQLite table per kind, each entry kept as
 * its JSON text under an increasing id. The workers load them, and remove the ones the server
 * confirmed.
 */
package storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONObject

class PendingEntry(val id: Long, private val json: String) {
    fun toJson() = JSONObject(json)
}

open class PendingStore(private val table: String) {

    private class Database(context: Context) : SQLiteOpenHelper(context, "pending.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE feedback (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)")
            db.execSQL("CREATE TABLE app_log (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    fun add(context: Context, entry: JSONObject) {
        Database(context).use { it.writableDatabase.insert(table, null, ContentValues().apply { put("json", entry.toString()) }) }
    }

    /** The oldest entries first, at most limit of them (all without one). */
    fun loadPending(context: Context, limit: Long? = null): List<PendingEntry> =
        Database(context).use { db ->
            db.readableDatabase.query(table, arrayOf("id", "json"), null, null, null, null, "id", limit?.toString()).use { cursor ->
                generateSequence { if (cursor.moveToNext()) PendingEntry(cursor.getLong(0), cursor.getString(1)) else null }.toList()
            }
        }

    fun removeEntry(context: Context, id: Long) {
        Database(context).use { it.writableDatabase.delete(table, "id = ?", arrayOf(id.toString())) }
    }

    /** Gives the space of removed entries back to the file system. */
    fun compact(context: Context) {
        Database(context).use { it.writableDatabase.execSQL("VACUUM") }
    }
}
