/*
 * Opens a screen in another module from a route string. init fills a map from module keys to class
 * names, and it must run first because the prefix lookup reads that map. turn2Acitivity then loads
 * the class matching the route's prefix, creates it reflectively and passes it the context, route
 * and extra arguments.
 */
package com.base.task

import android.content.Context

import java.util.HashMap

object StartModuleActivity {
    /**
     * Shared across calls, so it holds the result of the most recent lookup only.
     */
    private var taskDistribution: TaskDistribution? = null

    private val hashMap: HashMap<String, String> = HashMap()


    fun init() {
        hashMap["app"] = "com.app.TaskimpApp"
        hashMap["login"] = "com.login.TaskimpLogin"
        hashMap["wdb80"] = "com.belrazo.TaskimpWdb80"
        hashMap["share"] = "com.share.TaskimpShare"
        hashMap["cloud"] = "com.cloud.TaskimpCloud"
    }

    /**
     * Chooses the implementation by flag prefix, e.g. "module_wdb80/WDB80MainActivity" loads
     * com.belrazo.TaskimpWdb80; a new instance is created on every call.
     */
    private fun getTaskDistribution(flag: String?) {
        // Cleared first so that a caught lookup failure leaves it null, and turn2Acitivity then
        // does nothing.
        taskDistribution = null
        try {
            var clz: Class<*>? = null
            if (flag != null && flag.startsWith("module_app")) {
                clz = Class.forName(hashMap["app"])
            } else if (flag != null && flag.startsWith("module_login")) {
                clz = Class.forName(hashMap["login"])
            } else if (flag != null && flag.startsWith("module_wdb80")) {
                clz = Class.forName(hashMap["wdb80"])
            } else if (flag != null && flag.startsWith("module_share")) {
                clz = Class.forName(hashMap["share"])
            } else if (flag != null && flag.startsWith("module_cloud")) {
                clz = Class.forName(hashMap["cloud"])
            }
            val obj = clz!!.newInstance()
            taskDistribution = obj as TaskDistribution
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        }

    }

    /**
     * The extra arguments are spread through unchanged to the loaded implementation.
     */
    fun turn2Acitivity(context: Context, flag: String, vararg objects: Any) {
        getTaskDistribution(flag)
        taskDistribution?.distribution(context, flag, *objects)
    }
}
