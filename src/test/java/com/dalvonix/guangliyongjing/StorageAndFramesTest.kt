/*
 * Checks that Room's LoadSwim dao lists only the unuploaded records for one key and drops them
 * once updated. It also checks that the frame builders end each hex frame with a checksum of
 * 0x10000 minus the byte sum.
 */
package com.dalvonix.guangliyongjing

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.dalvonix.guangliyongjing.data.sendDirection
import com.dalvonix.guangliyongjing.data.sendEnd
import com.dalvonix.guangliyongjing.room.LoadSwim
import com.dalvonix.guangliyongjing.room.LoadSwimDatabase
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The plain Application replaces the manifest's, so no app start-up code runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StorageAndFramesTest {

    @Test
    fun swimSavedInRoomIsFoundAmongTheUnuploaded() {
        // Room refuses the main thread, as the app's own calls run on Dispatchers.IO.
        Executors.newSingleThreadExecutor().submit { saveAndFind() }.get()
    }

    private fun saveAndFind() {
        val dao = LoadSwimDatabase.getInstance(RuntimeEnvironment.getApplication()).loadSwimDao()
        dao.insert(LoadSwim("r1", "fe0956", "AA:BB", "goggles", "7", 1L))
        dao.insert(LoadSwim("r2", "fe0957", "AA:BB", "goggles", "7", 2L, uploadResult = true))
        dao.insert(LoadSwim("r3", "fe0958", "AA:BB", "goggles", "8", 3L))

        // r2 is left out as already uploaded, and r3 for its other key, "8".
        assertEquals(listOf("r1"), dao.getUnUpload(false, "7").map { it.randomId })
        // Marking r1 uploaded through update leaves nothing unuploaded for key "7".
        dao.update(dao.getUnUpload(false, "7")[0].apply { uploadResult = true })
        assertEquals(emptyList<LoadSwim>(), dao.getUnUpload(false, "7"))
    }

    @Test
    fun framesCarryTheirPayloadAndChecksum() {
        // FE 01 14 00 01 02: sum 0x116, checksum 0x10000 - 0x116.
        assertEquals("FE0114000102feea", sendDirection("left"))
        // Only the last payload byte differs: the sum is 0x115, so the checksum is 0xFEEB.
        assertEquals("FE0114000101feeb", sendDirection("right"))
        // FE 09 51 00 01 05: sum 0x15E.
        assertEquals("FE0951000105fea2", sendEnd())
    }
}
