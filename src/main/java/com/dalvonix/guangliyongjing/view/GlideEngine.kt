/*
 * Lets the album library load each photo through Glide, bound to the given context. The private
 * constructor makes the one instance from getInstance the only one.
 */
package com.dalvonix.guangliyongjing.view

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/** The album's image loader, through Glide. */
class GlideEngine private constructor() : ImageEngine {
    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }

    companion object {
        private val INSTANCE = GlideEngine()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
