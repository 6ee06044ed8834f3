/*
 * Screen side of SMS login: the presenter reports send results and countdown ticks through it and
 * toggles input, loading and errors.
 */
package contract

/** 短信登录页 View。 */
interface LoginView {
    /** [errorMessage] is null on success. */
    fun onSmsSent(success: Boolean, errorMessage: String?)
    /** Seconds left; 0 or below ends the countdown. */
    fun updateCountdown(seconds: Int)
    fun showSoftKeyboard()
    fun showErrorToast(message: String)
    fun setLoginEnabled(enabled: Boolean)
    fun hideLoading()
}
