/*
 * A presenter whose View contract covers the web screen's title and navbar visibility.
 */
package presenter

import app.util.WeakHolder

/**
 * Presenter of the web screen. [View] is what the screen lets others set on it.
 */
class WebPresenter : WeakHolder() {

    interface View {
        fun setTitle(title: String)
        fun setNavbarVisible(visible: Boolean)
    }
}
