package com.base.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager

/**
 * Status bar looks of a screen.
 */
object StatusBarUtils {

    /**
     * Lets the screen's content reach under a transparent status bar.
     */
    fun setTransparent(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    fun setWindowStatusBarColor(activity: Activity, colorRes: Int) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }

    /**
     * Picks the status bar's icon colour for a bar colour written as decimal RRRGGGBBB
     * (255255255 is white): dark icons on a light bar, light icons on a dark one.
     */
    fun setStatusBar(activity: Activity, rgb: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val red = rgb / 1000000 % 1000
        val green = rgb / 1000 % 1000
        val blue = rgb % 1000
        val light = red * 299 + green * 587 + blue * 114 >= 128 * 1000
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (light) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
