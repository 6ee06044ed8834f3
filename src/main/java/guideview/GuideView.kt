/*
 * Lets the guide presenter send the user on to login.
 */
package guideview

/** 引导页 View。 */
interface GuideView {
    fun navigateToLogin()
}
