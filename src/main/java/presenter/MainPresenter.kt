/*
 * Turns tab-change requests from the page into setCurrentTab on the held main view; out-of-range
 * requests are dropped.
 */
package presenter

import android.content.Context
import app.util.WeakHolder
import io.reactivex.disposables.CompositeDisposable
import mainview.MainView

/**
 * 主页 Presenter：底部 Tab 的点击与 H5 发起的切换。MainActivity hands it its context and disposables.
 */
@Suppress("UNUSED_PARAMETER")
class MainPresenter(context: Context, disposables: CompositeDisposable) : WeakHolder() {

    fun loadInitialData() {}

    fun selectTab(index: Int) {}

    /** [tab] is the tab index sent by the page, "0".."3"; other values are ignored. */
    fun changeTab(tab: String) {
        // Example: " 2 " is trimmed to 2 and switches the tab; "4", "" or "x" return with no
        // change.
        val index = tab.trim().toIntOrNull()?.takeIf { it in 0..3 } ?: return
        (get() as MainView?)?.setCurrentTab(index)
    }
}
