package com.base.utils

import android.app.Dialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.module.base.R

/**
 * The one alarm or message dialog: a new one replaces the one showing.
 */
object ShowDialog {

    private var dialog: Dialog? = null

    fun showAlarm(context: Context, msg: String?) {
        closeAlarm()
        val build = Dialog(context, R.style.dialog)
        build.show()
        val window = build.window!!
        window.decorView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_a0000000))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_dialog_alarm)
        build.findViewById<TextView>(R.id.dialog_title).setText(R.string.selnevik_reminder)
        build.findViewById<TextView>(R.id.dialog_msg).text = msg
        build.findViewById<Button>(R.id.dialogOk_btn).setOnClickListener { closeAlarm() }
        dialog = build
    }

    fun closeAlarm() {
        dialog?.dismiss()
        dialog = null
    }
}
