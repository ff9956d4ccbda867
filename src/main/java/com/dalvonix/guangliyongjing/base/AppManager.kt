package com.dalvonix.guangliyongjing.base

import android.app.Activity

/** Stack of the open activities, so that a flow can close the ones behind it. */
class AppManager private constructor() {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.removeAll { it.isFinishing || it.isDestroyed }
        activities.add(activity)
    }

    /** Finishes every open activity of the class [cls]. */
    fun finishActivity(cls: Class<*>) {
        finishWhere { it.javaClass == cls }
    }

    /** Finishes every open activity that is not of the class [cls]. */
    fun finishOtherActivity(cls: Class<*>) {
        finishWhere { it.javaClass != cls }
    }

    private fun finishWhere(test: (Activity) -> Boolean) {
        val chosen = activities.filter(test)
        activities.removeAll(chosen)
        chosen.forEach { if (!it.isFinishing) it.finish() }
    }

    companion object {
        private val INSTANCE = AppManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
