/*
 * Full-screen onboarding screen that shows three image pages in a ViewPager2, with a bar indicator
 * and skip/start buttons that follow the current page. initView pushes the buttons and indicator
 * clear of the system bars. It then connects page changes to the presenter and to the two update
 * helpers, and sets the page-0 state without animation. Both buttons call presenter.onComplete().
 * navigateToLogin opens the login screen and finishes this activity so it is not left on the back
 * stack.
 */
package com.lorvino.qxai.activity.guide.view

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.binding.GuideBinding
import com.lorvino.qxai.R
import guidepresenter.GuidePresenter
import guideview.GuideView
import com.lorvino.qxai.activity.login.view.LoginActivity
import com.lorvino.qxai.base.BaseActivity

class GuideActivity : BaseActivity<GuideView, GuidePresenter, GuideBinding>(), GuideView {

    /**
     * Holds one drawable resource id per pager page.
     */
    data class GuidePage(val imageRes: Int)

    /**
     * List order is pager order; the last index (2 here) is the page where the start button
     * replaces skip.
     */
    private val pages = listOf(
        GuidePage(R.drawable.guide_bg_1),
        GuidePage(R.drawable.guide_bg_2),
        GuidePage(R.drawable.guide_bg_3),
    )

    override fun createPresenter(): GuidePresenter = GuidePresenter()

    override fun createBinding(): GuideBinding = GuideBinding.inflate(layoutInflater)

    override fun isStatusBarTransparent(): Boolean = true

    override fun shouldLimitTabletWidth(): Boolean = true

    override fun initView() {
        // Bar heights are read once and added to fixed dimens, so the skip button sits below the
        // status bar and the bottom controls sit above the navigation bar.
        val statusBarH = statusBarHeight
        val navBarH = navigationBarHeight

        // 跳过按钮：状态栏高度 + 固定间距
        (binding.btnSkip.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            statusBarH + resources.getDimensionPixelSize(R.dimen.guide_skip_top_offset)

        // 指示条容器：导航栏高度 + 固定间距
        (binding.indicatorContainer.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
            navBarH + resources.getDimensionPixelSize(R.dimen.guide_indicator_bottom_offset)

        // 开始按钮：导航栏高度 + 固定间距
        (binding.btnStart.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
            navBarH + resources.getDimensionPixelSize(R.dimen.guide_start_bottom_offset)

        binding.viewPager.adapter = PageAdapter(pages)
        // Each page change goes to the presenter and then animates both the indicator and the
        // buttons to the new page.
        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                presenter.onPageSelected(position)
                updateIndicators(position, animate = true)
                updateSkipNextButtons(position, animate = true)
            }
        })

        // Skip and start end the guide the same way, through the presenter.
        binding.btnSkip.setOnClickListener { presenter.onComplete() }
        binding.btnStart.setOnClickListener { presenter.onComplete() }

        // 跳过按钮样式：白色文字 + 背景
        binding.btnSkip.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        binding.btnSkip.textSize = 14f
        binding.btnSkip.setBackgroundResource(R.drawable.bg_skip_button)
        binding.btnSkip.includeFontPadding = false

        // The first page is applied without animation, so it starts in its final state: indicator
        // visible, skip shown, start hidden.
        updateIndicators(0, animate = false)
        updateSkipNextButtons(0, animate = false)
    }

    override fun initData() {}

    override fun navigateToLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    private fun updateIndicators(currentPage: Int, animate: Boolean) {
        // The three bars are fixed; bar index i stands for page i, so the bar count must match
        // pages.
        val bars = listOf(binding.dot0, binding.dot1, binding.dot2)
        val isLastPage = currentPage == pages.lastIndex
        val activeWidth = resources.getDimensionPixelSize(R.dimen.guide_bar_active_width)
        val inactiveWidth = resources.getDimensionPixelSize(R.dimen.guide_bar_inactive_width)
        // The whole indicator row fades out on the last page and fades back in on any earlier
        // page.
        val targetAlpha = if (isLastPage) 0f else 1f
        if (animate) {
            binding.indicatorContainer.animate()
                .alpha(targetAlpha)
                .setDuration(250)
                .start()
        } else {
            binding.indicatorContainer.alpha = targetAlpha
        }
        bars.forEachIndexed { index, bar ->
            val isActive = index == currentPage
            val targetW = if (isActive) activeWidth else inactiveWidth
            val bgColor = if (isActive) {
                ContextCompat.getColor(this, R.color.guide_indicator_active)
            } else {
                ContextCompat.getColor(this, R.color.guide_indicator_inactive)
            }

            // A new rounded background is built on every call, so each bar's color is set again
            // for both active and inactive states.
            val drawable = GradientDrawable().apply {
                setColor(bgColor)
                // Half the bar height as radius gives pill-shaped ends, e.g. a 6px bar gets a 3px
                // radius.
                cornerRadius = resources.getDimensionPixelSize(R.dimen.guide_bar_height).toFloat() / 2
            }
            bar.background = drawable

            if (animate) {
                // The animation starts from the bar's current laid-out width, so a bar that is
                // mid-resize continues from where it is.
                val startW = bar.width
                ValueAnimator.ofInt(startW, targetW).apply {
                    duration = 200
                    addUpdateListener { anim ->
                        val lp = bar.layoutParams
                        // Assigning layoutParams back requests a relayout; changing lp.width alone
                        // would not resize the bar on screen.
                        lp.width = anim.animatedValue as Int
                        bar.layoutParams = lp
                    }
                }.start()
            } else {
                val lp = bar.layoutParams
                lp.width = targetW
                bar.layoutParams = lp
            }
        }
    }

    /**
     * Skip and start swap places on the last page. Clickability is toggled with alpha because a
     * view at alpha 0 still receives taps.
     */
    private fun updateSkipNextButtons(currentPage: Int, animate: Boolean) {
        val isLastPage = currentPage == pages.lastIndex

        // 最后一页：开始按钮 alpha=1，跳过按钮 alpha=0
        // 其他页：跳过按钮 alpha=1，开始按钮 alpha=0
        val skipTargetAlpha = if (isLastPage) 0f else 1f
        val nextTargetAlpha = if (isLastPage) 1f else 0f

        // 更新点击状态
        binding.btnSkip.isClickable = !isLastPage
        binding.btnStart.isClickable = isLastPage

        if (animate) {
            binding.btnSkip.animate().alpha(skipTargetAlpha).setDuration(250).start()
            binding.btnStart.animate().alpha(nextTargetAlpha).setDuration(250).start()
        } else {
            binding.btnSkip.alpha = skipTargetAlpha
            binding.btnStart.alpha = nextTargetAlpha
        }
    }

    /**
     * Inner adapter that inflates one page layout per item and shows that page's image.
     */
    inner class PageAdapter(private val pages: List<GuidePage>) :
        RecyclerView.Adapter<PageAdapter.PageViewHolder>() {

    inner class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindImage(page: GuidePage) {
            // Nullable lookup: if the item layout has no ivGuide, binding does nothing.
            itemView.findViewById<ImageView?>(R.id.ivGuide)
                ?.setImageResource(page.imageRes)
        }
    }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_guide_page, parent, false)
            return PageViewHolder(view)
        }

        override fun getItemCount(): Int = pages.size

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        holder.bindImage(pages[position])
    }
    }
}
