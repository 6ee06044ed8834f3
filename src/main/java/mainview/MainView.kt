/*
 * Lets the main presenter switch the bottom tab or return to login.
 */
package mainview

/** 主页 View：底部 Tab 与退出登录后的跳转。 */
interface MainView {
    fun setCurrentTab(index: Int)
    fun navigateToLogin()
}
