/*
 * Room DAO for loadSwim. Its reads are ordered by the implicit SQLite rowid, which is insertion
 * order.
 */
package com.dalvonix.guangliyongjing.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface LoadSwimDao {
    @Query("SELECT * FROM loadSwim ORDER BY rowid")
    fun getAll(): List<LoadSwim>

    /**
     * Filters on the flag and the user, e.g. (false, id) lists that user's rows whose uploadResult
     * is false.
     */
    @Query("SELECT * FROM loadSwim WHERE  uploadResult = :upload and userId = :userId ORDER BY rowid")
    fun getUnUpload(upload: Boolean, userId: String): List<LoadSwim>

    @Insert
    fun insert(vararg loadSwimBean: LoadSwim)

    @Update
    fun update(loadSwimBean: LoadSwim)

    @Delete
    fun delete(loadSwimBean: LoadSwim)

    /**
     * Deletes by the implicit rowid, not by the randomId primary key.
     */
    @Query("DELETE FROM loadSwim WHERE rowid = :id")
    fun deleteId(id: Int)
}
