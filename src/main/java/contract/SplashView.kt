/*
 * Lets the splash presenter show the privacy dialog or leave for one of three screens.
 */
package contract

/** 启动页 View：隐私弹窗与三个去向。 */
interface SplashView {
    fun showPrivacyDialog()
    fun navigateToGuide()
    fun navigateToLogin()
    fun navigateToMain()
}
