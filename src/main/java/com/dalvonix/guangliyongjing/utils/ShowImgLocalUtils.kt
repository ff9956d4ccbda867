package com.dalvonix.guangliyongjing.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.File

/** From Android 10 on a picture is shown through its media content URI, not its file path. */
object ShowImgLocalUtils {
    @JvmStatic
    fun getSDKVersionNumber(): Int = Build.VERSION.SDK_INT

    /** The media store's URI of the image at [path], added to the store if missing; null if no such file. */
    @JvmStatic
    fun getImageContentUri(context: Context, path: String): Uri? {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(
            images, arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=?", arrayOf(path), null
        )?.use {
            if (it.moveToFirst()) return Uri.withAppendedPath(images, it.getLong(0).toString())
        }
        if (!File(path).exists()) return null
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATA, path)
        // Android 11 and later refuse a file path from apps: the file itself is shown then.
        return runCatching { context.contentResolver.insert(images, values) }.getOrElse { Uri.fromFile(File(path)) }
    }
}
