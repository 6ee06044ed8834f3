package com.lorvino.qxai.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.viewbinding.ViewBinding
import com.lorvino.qxai.util.KeyboardUtil
import com.lorvino.qxai.util.ScreenUtils
import io.reactivex.disposables.CompositeDisposable
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.internal.CustomAdapt
import app.util.WeakHolder
import app.ui.feedback.ToastHelper

/**
 * V is the view type handed to the presenter, P the presenter type, T the view binding inflated in
 * onCreate.
 */
abstract class BaseActivity<V, P : WeakHolder, T : ViewBinding> : AppCompatActivity(), CustomAdapt {
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    protected val disposables: CompositeDisposable? get() = compositeDisposable

    lateinit var binding: T

    lateinit var mPresenter: P

    val presenter: P get() = mPresenter

    /**
     * Subclasses override to cap the content width on tablets at 9/16 of the screen
     * height, centered horizontally. Defaults to fill the screen.
     */
    open fun shouldLimitTabletWidth(): Boolean = false

    /**
     * Subclasses override to opt into transparent status and navigation bars with
     * dark status-bar icons. Defaults to dark status-bar icons on the normal bars.
     */
    open fun isStatusBarTransparent(): Boolean = false

    /**
     * Subclasses override to disable the double-press-to-exit prompt. Defaults to enabled.
     */
    open fun shouldConfirmExit(): Boolean = true

    /**
     * On tablets only (width of at least 600dp), limits the content width to 9/16 of the
     * screen height and centers it over a black background.
     */
    private fun limitWidthOnTablet() {
        // Prefer the density AutoSizeConfig recorded at start so the 600dp test uses the device's
        // own density, not the one AutoSize adapts. Fall back to the current density when it is 0
        // or less.
        val density = AutoSizeConfig.getInstance().initDensity.takeIf { it > 0f }
            ?: resources.displayMetrics.density
        // Example: 1600px wide at density 2 is 800dp, so it continues. 1080px at 2.75 is about
        // 393dp, so it returns here.
        if (resources.displayMetrics.widthPixels / density < 600f) return

        // Black background shows as bars on both sides of the narrowed content.
        window.setBackgroundDrawable(ColorDrawable(Color.BLACK))

        // Example: a 2560px screen height gives 2560 * 9 / 16 = 1440px of content width.
        val targetWidthPx = (resources.displayMetrics.heightPixels * 9f / 16f).toInt()

        // Shrink the content container's width once it is attached and shift it to the horizontal center.
        val content = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        // Posted so it runs after the content view has its child. content can be null, in which
        // case nothing is resized.
        content?.post { applyContentWidth(content, targetWidthPx) }
    }

    /**
     * Does nothing when the content has no child or the child has no layout params.
     */
    private fun applyContentWidth(content: ViewGroup, widthPx: Int) {
        val layout = content.getChildAt(0) ?: return
        val params = layout.layoutParams ?: return
        params.width = widthPx
        layout.layoutParams = params
        val screenWidth = resources.displayMetrics.widthPixels
        // Shifts where the child is drawn without moving its layout slot. Example: screen 2560px,
        // width 1440px gives a shift of 560px.
        layout.translationX = (screenWidth - widthPx) / 2f
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Runs on every touch before normal dispatch, so the keyboard check never consumes the
        // event.
        KeyboardUtil.hideKeyboardOnTouch(this, ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun getSizeInDp(): Float = ScreenUtils.getDesignWidth(this)

    override fun isBaseOnWidth(): Boolean = true

    abstract fun createBinding(): T

    abstract fun createPresenter(): P

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the AutoSize density after a configuration change so sizes stay based on
        // getSizeInDp().
        AutoSize.autoConvertDensityOfCustomAdapt(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window flags are set before setContentView so the first layout already uses them.
        if (isStatusBarTransparent()) {
            setTransparentStatusBar()
        } else {
            setLightStatusBar(false)
        }
        binding = createBinding()
        setContentView(binding.root)
        // Runs after setContentView because the content child only exists from then on.
        if (isStatusBarTransparent()) clearContentPadding()
        if (shouldLimitTabletWidth()) limitWidthOnTablet()
        // The presenter is created after the binding so initView and initData can use both binding
        // and mPresenter.
        mPresenter = createPresenter()
        // V is erased, so this cast is unchecked. The subclass must itself be a V.
        mPresenter.set(this as V)
        initView()
        initData()
    }

    /** Clears the padding of the content view and its first child so edge-to-edge content fills the window. */
    protected fun clearContentPadding() {
        val content = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        content?.setPadding(0, 0, 0, 0)
        content?.getChildAt(0)?.setPadding(0, 0, 0, 0)
    }

    /**
     * Transparent edge-to-edge status and navigation bars with content laid out behind them,
     * and dark status-bar icons from API 23. Pair with [clearContentPadding].
     */
    protected fun setTransparentStatusBar() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * Sets the status-bar icon colour: [light] true = light icons (for dark content/headers),
     * false = dark icons (for light content).
     */
    protected fun setLightStatusBar(light: Boolean) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            val flags = window.decorView.systemUiVisibility
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = if (light)
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            else
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCreate may have thrown before createPresenter, leaving mPresenter unset.
        if (this::mPresenter.isInitialized) {
            mPresenter.clear()
        }
        compositeDisposable?.dispose()
        // After destroy, disposables returns null, so late callers must handle null.
        compositeDisposable = null
    }

    abstract fun initView()

    abstract fun initData()

    override fun onBackPressed() {
        if (!shouldConfirmExit()) {
            super.onBackPressed()
            return
        }
        val now = System.currentTimeMillis()
        // Two presses within 2000 ms exit. Resetting to 0 means the next exit again needs two
        // presses.
        if (now - lastBackPressTime <= EXIT_CONFIRM_WINDOW_MS) {
            lastBackPressTime = 0L
            super.onBackPressed()
        } else {
            lastBackPressTime = now
            ToastHelper.show("再按一次退出程序~")
        }
    }

    override fun onResume() {
        super.onResume()
        // Reads the latest launch intent, kept up to date by onNewIntent, and skips the transition
        // when an existing activity is reordered to front.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            overridePendingTransition(0, 0)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, getIntent() would keep returning the first launch intent and its flags.
        setIntent(intent)
    }

    protected val navigationBarHeight: Int
        get() {
            // Returns 0 when the system dimen is not found. The value does not tell whether the
            // bar is currently shown.
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        }

    protected val statusBarHeight: Int
        get() {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        }

    fun Context.registerReceiverCompat(receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a flag is required. NOT_EXPORTED keeps other apps from sending to this
            // receiver.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(receiver, filter)
        }
    }

    companion object {
        private const val EXIT_CONFIRM_WINDOW_MS = 2000L
        /**
         * Kept in the companion, so it is shared by every BaseActivity subclass. A press in one
         * activity counts toward exit in another within the window.
         */
        private var lastBackPressTime = 0L
    }
}
