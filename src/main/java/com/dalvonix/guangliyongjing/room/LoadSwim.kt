/*
 * Room row in table loadSwim, keyed by randomId, holding info, device, user, time and an
 * uploadResult flag that defaults to false.
 */
package com.dalvonix.guangliyongjing.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "loadSwim")
data class LoadSwim(
    @PrimaryKey
    var randomId: String,
    var info: String?,
    var deviceMac: String?,
    var deviceName: String?,
    var userId: String?,
    var time: Long,
    var uploadResult: Boolean = false,
    )
