/*
 * Opens the SQLite database stellarTV.db, whose single file table caches path, name, type, mtime
 * and size for search. One connection is shared through a reference count. Callers get the
 * process-wide helper from getInstance, call acquire before any query and call release once
 * afterwards. The first acquire opens the writable database, and the release that brings the count
 * back to zero closes it. The companion holds the table schema and the SQL strings that
 * FileDbManager uses.
 */
package cn.dalroro.module.browser.database

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.evmeto.lib.base.DYEnvConfig
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import java.util.concurrent.atomic.AtomicInteger

internal class FileDbHelper : SQLiteOpenHelper(DYEnvConfig.application, DB_NAME, null, DB_VERSION) {

    private var database: SQLiteDatabase? = null
    /**
     * Counts the acquire calls not yet released; it and database change only inside the
     * synchronized acquire and release.
     */
    private val openCount = AtomicInteger()

    @Synchronized
    fun acquire(): SQLiteDatabase {
        val result = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 5628, arrayOf(), SQLiteDatabase::class.java)
        if (result.isSupport) {
            return result.result as SQLiteDatabase
        }
        // Only the first holder opens the database and later holders reuse it: counts 1 then 2
        // open it once.
        if (openCount.incrementAndGet() == 1) {
            database = writableDatabase
        }
        return database!!
    }

    @Synchronized
    fun release() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 5629, arrayOf(), Void.TYPE).isSupport) {
            return
        }
        // Closing only at zero keeps the connection open while another caller still holds it; the
        // next acquire then reopens it.
        if (openCount.decrementAndGet() == 0) {
            database?.close()
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        if (PatchProxy.proxy(arrayOf(db), this, patchRedirect, false, 5627, arrayOf(SQLiteDatabase::class.java), Void.TYPE).isSupport) {
            return
        }
        // Every column is VARCHAR and the path is the primary key, so mtime and size are stored as
        // decimal text.
        db.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_NAME(id VARCHAR PRIMARY KEY ,name VARCHAR, type VARCHAR, mtime VARCHAR, size VARCHAR)")
    }

    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        if (PatchProxy.proxy(arrayOf(db, oldVersion, newVersion), this, patchRedirect, false, 5630, arrayOf(SQLiteDatabase::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType), Void.TYPE).isSupport) {
            return
        }
    }

    companion object {
        @Transient
        @Suppress("PropertyName")
        @JvmField
        internal var patchRedirect: PatchRedirect? = null

        const val DB_NAME = "stellarTV.db"
        const val DB_VERSION = 1

        const val TABLE_NAME = "file"
        const val COLUMN_ID = "id"
        const val COLUMN_NAME = "name"
        const val COLUMN_TYPE = "type"
        const val COLUMN_MTIME = "mtime"
        const val COLUMN_SIZE = "size"

        /**
         * The positional order is id, name, type, mtime, size, matching the column order of the
         * CREATE TABLE.
         */
        const val SQL_INSERT = "INSERT INTO $TABLE_NAME VALUES(?, ?, ?, ?, ?)"
        /**
         * The id is bound last, as parameter 5, after the four updated columns.
         */
        const val SQL_UPDATE = "UPDATE $TABLE_NAME SET $COLUMN_NAME=?,$COLUMN_TYPE=?,$COLUMN_MTIME=?,$COLUMN_SIZE=? WHERE $COLUMN_ID=?"
        const val SQL_SELECT_ALL = "SELECT * FROM $TABLE_NAME"
        /**
         * These strings end at the equals sign, so the caller appends the id value.
         */
        const val SQL_DELETE_BY_ID = "DELETE FROM $TABLE_NAME WHERE $COLUMN_ID="
        const val SQL_SELECT_BY_ID = "SELECT * FROM $TABLE_NAME WHERE $COLUMN_ID="

        private var instance: FileDbHelper? = null

        fun getInstance(): FileDbHelper {
            val result = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 5567, arrayOf(), FileDbHelper::class.java)
            if (result.isSupport) {
                return result.result as FileDbHelper
            }
            // Creation is checked twice, the second time under the class lock, so concurrent first
            // calls build only one helper.
            if (instance == null) {
                synchronized(FileDbHelper::class.java) {
                    if (instance == null) {
                        instance =
                            FileDbHelper()
                    }
                }
            }
            return instance!!
        }
    }


}
