package com.base.task

import android.content.Context

/**
 * A module's entry: opens the screen that the route flag names.
 */
interface TaskDistribution {
    fun distribution(context: Context, flag: String, vararg objects: Any)
}
