/*
 * Stores media files and directories in the file table and searches them by name. saveFile filters
 * entries by kind, then inserts or updates a row keyed by path inside a transaction. searchFiles
 * reads every row, matches names without regard to case and drops entries whose file no longer
 * exists on disk. Both methods go through FileDbHelper's acquire and release, so the shared
 * connection opens and closes by reference count. Both print and swallow exceptions, so callers
 * get a partial list or a skipped write rather than an error.
 */
package cn.dalroro.module.browser.database

import android.database.Cursor
import cn.dalroro.module.browser.bean.FileModel
import cn.dalroro.module.browser.bean.FileType
import cn.dalroro.module.browser.utils.FileHelper
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import java.io.File

internal object FileDbManager {
    @Transient
    @Suppress("PropertyName")
    @JvmField
    internal var patchRedirect: PatchRedirect? = null

    fun init() {

    }

    /**
     * Matching runs in Kotlin over every row of the table rather than in SQL. An empty keyword
     * matches every name, since every string contains the empty string.
     */
    fun searchFiles(keyword: String): List<FileModel> {
        val result = PatchProxy.proxy(arrayOf(keyword), this, patchRedirect, false, 5522, arrayOf(String::class.java), List::class.java)
        if (result.isSupport) {
            @Suppress("UNCHECKED_CAST")
            return result.result as List<FileModel>
        }
        var files: MutableList<FileModel> = mutableListOf()
        try {
            val database = FileDbHelper.getInstance().acquire()
            if (database.isOpen) {
                var cursor: Cursor? = null
                try {
                    cursor = database.rawQuery(FileDbHelper.SQL_SELECT_ALL, null)
                    while (cursor.moveToNext()) {
                        val name =
                            cursor.getString(cursor.getColumnIndex(FileDbHelper.COLUMN_NAME))
                        // Both sides are lowercased, so the keyword "MOV" matches the name
                        // "holiday.mov".
                        if (name.lowercase().contains(keyword.lowercase())) {
                            var file = FileModel()
                            file.path =
                                cursor.getString(cursor.getColumnIndex(FileDbHelper.COLUMN_ID))
                            file.name = name
                            file.type =
                                cursor.getString(cursor.getColumnIndex(FileDbHelper.COLUMN_TYPE))
                            // saveFile wrote mtime and size as decimal text; here they are read
                            // back with getLong.
                            file.mTime =
                                cursor.getLong(cursor.getColumnIndex(FileDbHelper.COLUMN_MTIME))
                            file.size =
                                cursor.getLong(cursor.getColumnIndex(FileDbHelper.COLUMN_SIZE))
                            // Rows whose path no longer exists on storage are left out of the
                            // result but stay in the table.
                            if (File(file.path!!).exists()) {
                                files.add(file)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    cursor?.close()
                    // Closes the cursor, then balances the acquire above, even when the query
                    // throws.
                    FileDbHelper.getInstance().release()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return files
    }

    /**
     * 保存视频/音乐文件到数据库，search使用
     *
     * @param fileModel 文件数据类
     */
    @Synchronized
    fun saveFile(fileModel: FileModel) {
        // The method is synchronized on the object, so two saves never interleave their
        // check-then-write; searchFiles is not synchronized.
        if (PatchProxy.proxy(arrayOf(fileModel), this, patchRedirect, false, 5521, arrayOf(FileModel::class.java), Void.TYPE).isSupport) {
            return
        }
        // Only video, music or directory entries are stored; FileHelper decides the first two, and
        // any other entry returns without touching the database.
        if (FileHelper.isVideo(fileModel) || FileHelper.isMusic(fileModel) || fileModel.type == FileType.DIRECTORY.name) {
            try {
                val database = FileDbHelper.getInstance().acquire()
                if (database.isOpen) {
                    //判断数据库中是否有该id的记录，有=>更新，无=>插入
                    val cursor =
                        database.rawQuery("SELECT * FROM ${FileDbHelper.TABLE_NAME} WHERE ${FileDbHelper.COLUMN_ID}=?", arrayOf(fileModel.path.toString()))
                    // use closes the cursor before either branch writes. A row with this path
                    // means an update; no row means an insert.
                    if (cursor.use { it.moveToNext() }) {  //有该id的记录，update
                        val statement = database.compileStatement(FileDbHelper.SQL_UPDATE)
                        database.beginTransaction()
                        try {
                            statement.bindString(1, fileModel.name)
                            statement.bindString(2, fileModel.type)
                            // A null mTime or size is stored as "0"; a size of 2048 binds "2048".
                            statement.bindString(3, (fileModel.mTime ?: 0).toString())
                            statement.bindString(4, (fileModel.size ?: 0).toString())
                            statement.bindString(5, fileModel.path)
                            statement.executeUpdateDelete()
                            // Only a run that reaches this line commits. If a bind or execute
                            // throws, the transaction stays unmarked and endTransaction rolls it
                            // back.
                            database.setTransactionSuccessful()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            statement.close()
                            // The transaction ends before release, so the connection cannot close
                            // while a transaction is still open.
                            database.endTransaction()
                            FileDbHelper.getInstance().release()
                        }
                    } else {  //无该id的记录，insert
                        val statement = database.compileStatement(FileDbHelper.SQL_INSERT)
                        database.beginTransaction()
                        try {
                            // The insert binds in table column order with path first, while the
                            // update binds path last.
                            statement.bindString(1, fileModel.path)
                            statement.bindString(2, fileModel.name)
                            statement.bindString(3, fileModel.type)
                            statement.bindString(4, (fileModel.mTime ?: 0).toString())
                            statement.bindString(5, (fileModel.size ?: 0).toString())
                            statement.executeInsert()
                            database.setTransactionSuccessful()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            statement.close()
                            database.endTransaction()
                            FileDbHelper.getInstance().release()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


}
