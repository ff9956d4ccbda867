/*
 * Turns a camera result Intent into a saved image file and returns its path. The bitmap comes from
 * the Uri's file path or from the "data" extra, and it is written under external storage in a
 * fixed folder. The result is an empty string when no bitmap is found or the write fails.
 */
package com.dalvonix.guangliyongjing.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

class TakePhotoUtils {
    companion object {
        fun getTakePhotoPath(data:Intent):String{
            var imgPath = ""
            var bitmap:Bitmap? =null
            val uri = data.data
            // The file path from the Uri is tried first. The extras "data" bitmap is the fallback,
            // and without extras or a bitmap in them the result is an empty string.
            if (null != uri){
                bitmap = BitmapFactory.decodeFile(uri.path)
            }
            if (bitmap == null){
                val bundle = data.extras ?: return imgPath
                bitmap = bundle.get("data") as? Bitmap ?: return imgPath
            }
            //保存图片
            var fos: FileOutputStream? = null
            try {
                val sdcardPath = Environment.getExternalStorageDirectory().toString()
                val albums = sdcardPath + "/fiberstore_photos"
                val albumsDir = File(albums)
                if (!albumsDir.exists()) {
                    // mkdir creates only the last directory level, and its result is ignored, so a
                    // failure shows up later when the stream is opened.
                    albumsDir.mkdir()
                }
                // The name has one-second resolution, so two captures in the same second write to
                // the same file.
                val timeStamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                val name = "MT$timeStamp.jpg"
                val file = File(albums, name)
                fos = FileOutputStream(file)
                // PNG is lossless, so the quality argument 50 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos)
                // imgPath is set only after compress returns, so any exception above leaves the
                // result empty.
                imgPath = file.path

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    fos?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return imgPath
        }
    }
}
