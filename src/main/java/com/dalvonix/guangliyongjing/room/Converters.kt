/*
 * Room converters that map java.sql.Date to an epoch-millisecond Long and back, passing null
 * through unchanged.
 */
package com.dalvonix.guangliyongjing.room

import androidx.room.TypeConverter

import java.sql.Date

class Converters {

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
