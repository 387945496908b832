package com.belrazo.activity

import android.os.Environment
import android.view.View
import com.base.jninative.NativeAgent
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Takes a picture of the live video into the app's pictures folder, one folder per doorbell,
 * named by date and time, with the shutter sound.
 */
class SnapshotClickListener(private val activity: CallActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val root = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: activity.filesDir
        val dir = File(root, activity.gid ?: "")
        val name = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".png"
        NativeAgent.getInstance().snapshot(dir.path, name)
        activity.Capture()
    }
}
