/*
 * Ends the guide: saves hasLaunched, then sends the held view to login.
 */
package guidepresenter

import app.util.WeakHolder
import com.lorvino.qxai.util.AppPrefs
import guideview.GuideView

/**
 * 引导页 Presenter：跳过或开始都结束引导，记为已看过，然后去登录页。
 */
class GuidePresenter : WeakHolder() {

    fun onPageSelected(position: Int) {}

    fun onComplete() {
        // Saved before navigating, and saved even when no view is held.
        AppPrefs.hasLaunched = true
        (get() as GuideView?)?.navigateToLogin()
    }
}
