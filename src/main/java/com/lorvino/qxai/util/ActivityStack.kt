/*
 * Keeps process-wide weak references to activities so they can all be finished together, plus a
 * separate weak slot for the current MainActivity that is set and cleared by identity. Because
 * every entry is weak, an activity that has been collected is skipped. The copy-on-write list lets
 * finishAll iterate while other code adds entries.
 */
package com.lorvino.qxai.util

import android.app.Activity
import com.lorvino.qxai.activity.main.view.MainActivity
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

abstract class ActivityStack {

    companion object {

        private var mainActivityRef: WeakReference<MainActivity>? = null

        private val activities = CopyOnWriteArrayList<WeakReference<Activity>>()

        /**
         * 添加 Activity
         */
        fun addActivity(activity: Activity) {
            activities.add(WeakReference(activity))
        }

        /**
         * 清除与传入实例相同的 MainActivity 引用
         */
        fun onActivityDestroyed(activity: MainActivity) {
            // The identity check keeps an older instance's destruction from clearing a newer
            // MainActivity that was set in between.
            if (mainActivityRef?.get() === activity) {
                mainActivityRef?.clear()
                mainActivityRef = null
            }
        }

        /**
         * 关闭所有 Activity
         */
        fun finishAll() {
            activities.forEach { ref ->
                val activity = ref.get()
                if (activity != null) {
                    activity.finish()
                }
            }
            activities.clear()
        }

        /**
         * 获取当前 MainActivity
         */
        fun getMainActivity(): MainActivity? {
            return mainActivityRef?.get()
        }

        /**
         * 设置当前 MainActivity
         */
        fun setMainActivity(activity: MainActivity) {
            mainActivityRef = WeakReference(activity)
        }
    }
}
