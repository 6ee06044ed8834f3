/*
 * Hosts four bottom tabs, each a WebFragment that loads ApiConfig.prodBaseUrl plus a tab-specific
 * path, and switches between them in one fragment transaction that hides all cached tabs and then
 * shows or adds the target. A tab click goes through onTabSelected, which notifies the presenter
 * and then calls setCurrentTab; that method updates currentTab, the selected state of the tab
 * views and the visible fragment. initData selects tab 0 before the presenter loads its data. A
 * "key_logout_success" broadcast opens LoginActivity and finishes this activity. A back press goes
 * first to the side menu, then to the current fragment, then to default handling.
 */
package com.lorvino.qxai.activity.main.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentTransaction
import app.ui.binding.MainBinding
import com.lorvino.qxai.R
import com.lorvino.qxai.activity.login.view.LoginActivity
import com.lorvino.qxai.api.ApiConfig
import com.lorvino.qxai.base.BaseActivity
import com.lorvino.qxai.fragment.main.WebFragment
import com.lorvino.qxai.service.SideMenuService
import com.lorvino.qxai.util.ActivityStack
import mainview.MainView
import presenter.MainPresenter

/**
 * 主页面
 * - 底部 Tab 仅做 H5 WebView 容器切换
 */
class MainActivity : BaseActivity<MainView, MainPresenter, MainBinding>(), MainView {

    /**
     * Index from 0 to 3 of the visible tab; currentFragment reads tabFragments at this index, so
     * it must stay within the array's four slots.
     */
    private var currentTab = 0
    /**
     * Per-tab cache filled lazily; slot i pairs with the tag "tab_i" in the fragment manager.
     */
    private val tabFragments = arrayOfNulls<WebFragment>(4)

    override fun isStatusBarTransparent() = true

    override fun shouldLimitTabletWidth() = true

    override fun createBinding() = MainBinding.inflate(layoutInflater)

    override fun createPresenter() = MainPresenter(this, disposables!!)

    override fun initView() {
        bindTabClicks()
        // Unregistered in onDestroy; the action string must match the sender's exactly, or logout
        // never reaches this screen.
        registerReceiverCompat(logoutReceiver, android.content.IntentFilter("key_logout_success"))
        applyWindowInsets()
        ActivityStack.setMainActivity(this)
        // 延迟 2 秒触发版本检测
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            com.lorvino.qxai.service.VersionService.fetchAndShowVersionDialog(this)
        }, 2000)
    }

    override fun initData() {
        setCurrentTab(0)
        presenter.loadInitialData()
    }

    override fun onBackPressed() {
        if (SideMenuService.isShowing()) {
            SideMenuService.hide()
            return
        }
        // Only an explicit true from the visible fragment consumes the press; a null fragment or a
        // false result falls through.
        if (currentFragment?.handleBackPress() == true) return
        super.onBackPressed()
    }

    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            navigateToLogin()
        }
    }

    /** 根据 tab 索引构建对应的 URL */
    private fun buildTabUrl(tab: Int): String {
        val base = ApiConfig.prodBaseUrl
        // For example, tab 2 yields base + "/chat"; any index outside 0 to 3 falls back to
        // "/bill".
        val path = when (tab) {
            0 -> "/bill"
            1 -> "/details"
            2 -> "/chat"
            3 -> "/mine"
            else -> "/bill"
        }
        return "$base$path"
    }

    private fun applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomNav, ::applyInsetsPadding)
    }

    private fun applyInsetsPadding(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The bottom padding is set to the system bar inset so the tab bar clears the navigation
        // area, and the other sides keep their padding; the insets are returned unconsumed.
        val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
        return insets
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterReceiver(logoutReceiver)
        } catch (_: Exception) {}
        com.lorvino.qxai.service.VersionService.disposeRequests()
        ActivityStack.onActivityDestroyed(this)
    }

    private fun bindTabClicks() {
        binding.tabBill.setOnClickListener { onTabSelected(0) }
        binding.tabDetails.setOnClickListener { onTabSelected(1) }
        binding.tabChat.setOnClickListener { onTabSelected(2) }
        binding.tabMine.setOnClickListener { onTabSelected(3) }
    }

    private fun onTabSelected(index: Int) {
        // Re-tapping the current tab does nothing, and the presenter is not told.
        if (currentTab == index) return
        presenter.selectTab(index)
        setCurrentTab(index)
    }

    override fun setCurrentTab(index: Int) {
        currentTab = index
        updateTabSelection(index)
        showTabFragment(index)
    }

    override fun navigateToLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * Null until showTabFragment has created or found the fragment for currentTab.
     */
    val currentFragment: WebFragment? get() = tabFragments[currentTab]

    private fun showTabFragment(tab: Int) {
        for (i in tabFragments.indices) {
            // After the activity is recreated, the fragment manager may still hold fragments
            // tagged "tab_i"; reusing them avoids adding a second copy of a tab.
            if (tabFragments[i] == null) {
                tabFragments[i] = supportFragmentManager.findFragmentByTag("tab_$i") as? WebFragment
            }
        }

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE)

        // Every cached fragment, the target included, is hidden, and the target is then shown in
        // the same transaction, so only it stays visible.
        tabFragments.forEach { fragment ->
            if (fragment != null) {
                transaction.hide(fragment)
            }
        }

        var targetFragment = tabFragments[tab]
        if (targetFragment == null) {
            val url = buildTabUrl(tab)
            // The first visit to tab 3 creates a fragment for base + "/mine" with tag "tab_3";
            // later visits only show it, so the page keeps its state.
            targetFragment = WebFragment.newInstance(url, tabIndex = tab)
            tabFragments[tab] = targetFragment
            transaction.add(R.id.fragmentContainer, targetFragment, "tab_$tab")
        } else {
            transaction.show(targetFragment)
        }

        transaction.commit()
    }

    private fun updateTabSelection(index: Int) {
        // The list order must match the indices used in bindTabClicks, because position i is
        // selected exactly when i equals index.
        listOf(binding.tabBill, binding.tabDetails, binding.tabChat, binding.tabMine)
            .forEachIndexed { i, view -> view.isSelected = i == index }
    }
}
