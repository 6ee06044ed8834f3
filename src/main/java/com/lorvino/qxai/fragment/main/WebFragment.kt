/*
 * Hosts a WebView for one main tab, reading its URL and tab index from the arguments that
 * newInstance sets. onViewCreated wires a JsBridgeHandler and a BridgeWebViewClient, which drive
 * the progress bar, a one-time skeleton placeholder for tab 0, and a retry overlay for main-frame
 * load errors. Lifecycle callbacks and hidden-state changes pause or resume the WebView and are
 * passed to the page through the bridge. A window-insets listener reports keyboard visibility and
 * coverage to the page, but only while this fragment is the main activity's current one.
 */
package com.lorvino.qxai.fragment.main

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.lorvino.qxai.activity.main.view.MainActivity
import com.lorvino.qxai.jsbridge.JsBridgeHandler
import com.lorvino.qxai.util.ActivityStack
import com.lorvino.qxai.util.KeyboardUtil
import com.lorvino.qxai.util.ScreenUtils
import com.lorvino.qxai.view.LoadErrorView
import com.lorvino.qxai.view.WebSkeletonView
import me.jessyan.autosize.internal.CustomAdapt
import app.ui.binding.WebFragmentBinding

class WebFragment : Fragment(), CustomAdapt {

    private var _binding: WebFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private var url: String = ""
    private var tabIndex: Int = 0
    /**
     * Cleared after the first loadUrl, so later calls to setupWebView do not load the URL again.
     */
    private var needsInitialLoad = true

    private var jsBridgeHandler: JsBridgeHandler? = null
    private var loadErrorView: LoadErrorView? = null
    private var skeletonView: WebSkeletonView? = null
    /**
     * Lets the first onResume skip notifyAppResume, so the page only gets that event on a real
     * return.
     */
    private var hasResumed = false
    /**
     * Once the first skeleton has been dismissed, the skeleton is not shown again for this
     * fragment instance.
     */
    private var skeletonDismissed = false
    private var imeVisible = false
    /**
     * imeVisible and lastVisibleHeight hold the last values sent to the page, so repeated inset
     * callbacks with no change send nothing.
     */
    private var lastVisibleHeight = 0

    private fun isTopVisible(): Boolean {
        // view != null is checked before binding is read, so this returns false instead of
        // throwing when the view is gone.
        return isAdded && !isRemoving && view != null && binding.root.isShown &&
            ActivityStack.getMainActivity()?.currentFragment == this
    }

    private fun updateKeyboardState() {
        if (!isTopVisible()) return
        val windowInsets = ViewCompat.getRootWindowInsets(binding.root)
        val isVisible = windowInsets?.isVisible(WindowInsetsCompat.Type.ime()) == true
        val visibleHeight = KeyboardUtil.getKeyboardCoverage(binding.root, binding.webView)
        // Notifies when either value changes; for example, a keyboard that reports coverage 0 and
        // then 300 while staying visible sends two events.
        if (isVisible == imeVisible && visibleHeight == lastVisibleHeight) return
        imeVisible = isVisible
        lastVisibleHeight = visibleHeight
        jsBridgeHandler?.notifyKeyboardStatus(isVisible, visibleHeight)
    }

    private fun showLoadError() {
        // Only one error overlay exists at a time; a second main-frame error while it is showing
        // is ignored.
        if (loadErrorView != null) return
        val context = context ?: return
        val errorView = LoadErrorView(context).apply {
            showBackButton = false
            onRefreshClick = {
                removeLoadError()
                binding.webView.loadUrl(url)
            }
        }
        binding.root.addView(errorView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        loadErrorView = errorView
    }

    private fun removeLoadError() {
        loadErrorView?.let { binding.root.removeView(it) }
        loadErrorView = null
    }

    private fun showSkeleton() {
        if (skeletonView != null) return
        val sv = WebSkeletonView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        binding.root.addView(sv)
        sv.hideLater()
        skeletonView = sv
    }

    private fun hideSkeletonLater() {
        val sv = skeletonView ?: return
        // The field is cleared at once, so a later finish or error call finds nothing and
        // schedules no second fade; the fade runs 300 ms later on the root's queue.
        skeletonView = null
        skeletonDismissed = true
        binding.root.postDelayed({
            sv.fadeOutAndRemove()
        }, 300)
    }

    private fun setupWebView() {
        jsBridgeHandler = JsBridgeHandler(binding.webView, requireActivity(), this)
        jsBridgeHandler?.setupWebView()

        binding.webView.setWebViewClient(object : BridgeWebViewClient(binding.webView) {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The super calls keep BridgeWebViewClient's own handling in place before the
                // fragment's UI changes.
                super.onPageStarted(view, url, favicon)
                removeLoadError()
                binding.progressBar.visibility = View.VISIBLE
                if (!skeletonDismissed && tabIndex == 0) {
                    showSkeleton()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                binding.progressBar.visibility = View.GONE
                hideSkeletonLater()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Errors from subresources such as images are ignored; only a failed main document
                // shows the overlay.
                if (request?.isForMainFrame != true) return
                binding.progressBar.visibility = View.GONE
                hideSkeletonLater()
                showLoadError()
            }

            @Suppress("DEPRECATION")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // From API 23 the request-based overload above handles errors, and its super call
                // can route main-frame errors here too; returning early stops the overlay logic
                // from running twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return
                }

                super.onReceivedError(view, errorCode, description, failingUrl)
                binding.progressBar.visibility = View.GONE
                hideSkeletonLater()
                showLoadError()
            }
        })

        if (needsInitialLoad && url.isNotEmpty()) {
            binding.webView.loadUrl(url)
            needsInitialLoad = false
        }
    }

    private fun setupInsetsListener() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            binding.root.post { updateKeyboardState() }
            insets
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments give an empty URL, which skips the initial load, and tab 0.
        url = arguments?.getString(ARG_URL) ?: ""
        tabIndex = arguments?.getInt(ARG_TAB_INDEX, 0) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WebFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebView()
        setupInsetsListener()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Show and hide transactions do not trigger onPause or onResume, so the WebView and
            // the page are paused and resumed here instead.
            binding.webView.onPause()
            jsBridgeHandler?.notifyAppPause()
        } else {
            binding.webView.onResume()
            jsBridgeHandler?.notifyAppAppear()
            jsBridgeHandler?.notifyAppResume()
        }
    }

    override fun onPause() {
        super.onPause()
        // A fragment that is being removed skips pausing, because its WebView is about to be
        // destroyed in onDestroyView.
        if (isRemoving) return
        binding.webView.onPause()
        jsBridgeHandler?.notifyAppPause()
    }

    override fun onResume() {
        super.onResume()
        if (isRemoving) return
        binding.webView.onResume()
        jsBridgeHandler?.notifyAppAppear()
        if (hasResumed) {
            jsBridgeHandler?.notifyAppResume()
        }
        hasResumed = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadErrorView = null
        skeletonView = null
        // The overlay references are dropped because they belong to the view tree being torn down;
        // the WebView is destroyed before the binding is cleared, while it is still reachable.
        binding.webView.destroy()
        _binding = null
    }

    /**
     * 处理返回键：WebView 可后退时后退，返回是否已消耗该事件。
     */
    fun handleBackPress(): Boolean {
        return if (binding.webView.canGoBack()) {
            binding.webView.goBack()
            true
        } else false
    }

    // --- CustomAdapt：使用 AutoSize 进行设计稿自适应 ---

    override fun isBaseOnWidth(): Boolean = true

    /**
     * AutoSize scales this fragment's layout against the design width that ScreenUtils returns for
     * the current context.
     */
    override fun getSizeInDp(): Float = ScreenUtils.getDesignWidth(requireContext())

    companion object {
        private const val ARG_URL = "arg_url"
        private const val ARG_TAB_INDEX = "arg_tab_index"

        // Passing values as arguments rather than constructor parameters means the framework can
        // rebuild the fragment with the same URL and tab index.
        fun newInstance(url: String, tabIndex: Int): WebFragment {
            return WebFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putInt(ARG_TAB_INDEX, tabIndex)
                }
            }
        }
    }
}
