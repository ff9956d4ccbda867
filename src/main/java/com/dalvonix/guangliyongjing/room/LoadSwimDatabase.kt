/*
 * Room database for the loadSwim table, stored in the file guangLi.db with Date converters, and
 * handed out as one lazily built shared instance.
 */
package com.dalvonix.guangliyongjing.room

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [LoadSwim::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class LoadSwimDatabase : RoomDatabase() {
    abstract fun loadSwimDao(): LoadSwimDao

    companion object {

        private val sLock = Any()
        private var instance: LoadSwimDatabase? = null

        fun getInstance(context: Context): LoadSwimDatabase {
            // Locking on sLock ensures that concurrent first calls build only one database.
            synchronized(sLock) {
                if (instance == null) {
                    // Using applicationContext keeps the singleton from holding the caller's
                    // shorter-lived context.
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        LoadSwimDatabase::class.java, "guangLi.db"
                    )
                        .build()
                }
                return instance!!
            }
        }
    }
}
