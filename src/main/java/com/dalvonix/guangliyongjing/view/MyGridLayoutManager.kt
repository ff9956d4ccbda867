package com.dalvonix.guangliyongjing.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** The grid of the swim detail's right-hand table: [spanCount] columns. */
class MyGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount)
