package guidepresenter

import app.util.WeakHolder
import com.lorvino.qxai.service.TrackService
import com.lorvino.qxai.util.AppPrefs
import guideview.GuideView

/**
 * 引导页 Presenter：跳过或开始都结束引导，记为已看过，然后去登录页。
 */
class GuidePresenter : WeakHolder() {

    fun onPageSelected(position: Int) {
        TrackService.trackEvent("guide_page_view", "引导页曝光", "引导页", mapOf("page_index" to position))
    }

    fun onComplete() {
        AppPrefs.hasLaunched = true
        (get() as GuideView?)?.navigateToLogin()
    }
}
