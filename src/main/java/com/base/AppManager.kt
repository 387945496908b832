package com.base

import android.app.Activity

/**
 * The app's one register of open activities, newest last. Finished activities are dropped from
 * it as new ones come in.
 */
object AppManager {

    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.removeAll { it.isFinishing || it.isDestroyed }
        if (!activities.contains(activity)) {
            activities.add(activity)
        }
    }

    /**
     * Finishes every open activity of the class.
     */
    fun finishActivity(cls: Class<*>) {
        val found = activities.filter { it.javaClass == cls }
        activities.removeAll(found)
        for (activity in found) {
            activity.finish()
        }
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every open activity except those of the class.
     */
    fun finishNotSpecifiedActivity(cls: Class<*>) {
        val found = activities.filter { it.javaClass != cls }
        activities.removeAll(found)
        for (activity in found) {
            activity.finish()
        }
    }

    fun finishAllActivity() {
        val all = ArrayList(activities)
        activities.clear()
        for (activity in all) {
            activity.finish()
        }
    }
}
