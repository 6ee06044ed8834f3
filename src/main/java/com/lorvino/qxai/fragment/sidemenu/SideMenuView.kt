/*
 * Lists the user's past chat sessions page by page and turns taps into JSON actions for its owner.
 * Paging state changes only in loadPage: loadFirstPage starts it, scrolling near the end asks for
 * the next page, and reset returns to the unloaded state while dropping any request in flight.
 * Touches are tracked alongside. A mostly horizontal move past the touch slop becomes a drag, and
 * its positions and release velocity go to panListener rather than moving the view here.
 */
package com.lorvino.qxai.fragment.sidemenu

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lorvino.qxai.R
import com.lorvino.qxai.api.ApiManager
import com.lorvino.qxai.model.ApiResponse
import com.lorvino.qxai.model.HisSessionItem
import com.lorvino.qxai.model.HisSessionsModel
import com.lorvino.qxai.util.LogUtil
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.abs

/**
 * 历史对话侧滑菜单：分页加载会话列表，选中会话或新建对话时经 onAction 回传 JSON，
 * 横向拖拽交给 panListener（由 SideMenuService 决定位置、收起或回弹）。
 */
class SideMenuView(context: Context) : FrameLayout(context) {

    interface PanListener {
        /**
         * translationX is the translation at touch down plus the finger's horizontal travel since
         * then.
         */
        fun onDrag(translationX: Float)
        /**
         * velocityX is in px per second; a negative value means the finger was moving left.
         */
        fun onRelease(translationX: Float, velocityX: Float)
    }

    /**
     * Receives {"type":"new"} or {"type":"history","sessionId":…,"title":…} as JSON text; while
     * null, taps are dropped.
     */
    var onAction: ((String) -> Unit)? = null
    var panListener: PanListener? = null

    private val adapter = SessionAdapter { item ->
        onAction?.invoke(Gson().toJson(mapOf("type" to "history", "sessionId" to item.sessionId, "title" to item.title)))
    }
    private val recyclerView: RecyclerView
    private val emptyStateView: View
    private val disposables = CompositeDisposable()
    /**
     * Last page that loaded successfully, 0 before any. A failed load leaves it as it is, so the
     * next scroll retries the same page.
     */
    private var page = 0
    /**
     * Cleared by an empty page or by reaching the server's total; while false, loadPage returns at
     * once.
     */
    private var hasMore = true
    /**
     * Allows one page request at a time, since onScrolled fires many times while a request is in
     * flight.
     */
    private var loading = false

    /**
     * Travel in px a move must exceed before it counts as a drag, so taps and small jitter still
     * reach the rows.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var velocityTracker: VelocityTracker? = null
    private var downX = 0f
    private var downY = 0f
    private var startTranslationX = 0f
    private var dragging = false

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_side_menu, this, true)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        emptyStateView = findViewById<View>(R.id.emptyStateView)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // 距列表末尾不足 PRELOAD 条时加载下一页
                val last = (rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Example: with 20 items and PRELOAD 3, page 2 is requested once row 17 or later
                // is visible. With no items last is -1, which would pass the check, so the guard
                // leaves the first page to loadFirstPage.
                if (adapter.itemCount > 0 && last >= adapter.itemCount - PRELOAD) loadPage(page + 1)
            }
        })
        val newChat = OnClickListener { onAction?.invoke(Gson().toJson(mapOf("type" to "new"))) }
        findViewById<View>(R.id.btnNewChat)!!.setOnClickListener(newChat)
        findViewById<View>(R.id.btnEmptyNewChat)!!.setOnClickListener(newChat)
        // 菜单叠加在 decorView 上，内容让出状态栏
        ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
            v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, 0, 0)
            // Returned unconsumed, so child views still receive the insets.
            insets
        }
    }

    /** 回到未加载状态：丢弃请求、清空列表、隐藏空态，分页从头开始。 */
    fun reset() {
        // Disposing comes first so that a late reply for the old list cannot be appended after the
        // list is cleared.
        clearRequests()
        page = 0
        hasMore = true
        adapter.submit(emptyList())
        emptyStateView.visibility = GONE
    }

    fun loadFirstPage() = loadPage(1)

    /**
     * Disposed requests never call back, so loading is cleared here; otherwise every later
     * loadPage would return early.
     */
    fun clearRequests() {
        disposables.clear()
        loading = false
    }

    private fun loadPage(target: Int) {
        if (loading || !hasMore) return
        loading = true
        val body = ApiManager.buildEncryptedBody(mapOf("current" to target, "size" to PAGE_SIZE))
        disposables.add(ApiManager.applySchedulers<ApiResponse<HisSessionsModel>>()
            .invoke(ApiManager.getService().getHisSessions(body))
            .subscribe({ response ->
                loading = false
                val model = response.data
                // A failed envelope or missing data changes neither page nor hasMore, so scrolling
                // retries the same page.
                if (!response.isSuccess || model == null) return@subscribe
                val records = model.records.orEmpty()
                page = target
                // Pages are appended, never replaced.
                adapter.submit(adapter.items + records)
                // Example: with a total of 45 and PAGE_SIZE 20, pages 1, 2 and 3 leave 20, 40 and
                // 45 items, and the third sets hasMore false. An empty page also stops paging,
                // whatever the total.
                hasMore = records.isNotEmpty() && adapter.itemCount < model.getTotalCount()
                // The empty state shows only after a successful load that leaves the list with no
                // rows.
                emptyStateView.visibility = if (adapter.itemCount == 0) VISIBLE else GONE
            }, { error ->
                loading = false
                // Errors are only logged; clearing loading lets a later scroll try again.
                LogUtil.error(TAG, "历史对话加载失败: ${error.message}")
            }))
    }

    // 拖拽用屏幕坐标：菜单本身随手指移动
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = trackPan(ev)

    /**
     * Always true, so the view keeps getting the gesture even when no child took the down event.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        trackPan(event)
        return true
    }

    private fun trackPan(ev: MotionEvent): Boolean {
        // One tracker per gesture: obtained on its first event and recycled at up or cancel.
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        // The view moves with the finger, so its local coordinates lag behind the finger. Adding
        // translationX gives positions as if the view had not moved, which keeps the measured
        // velocity true. The shift is undone at once because children still receive this same
        // event.
        ev.offsetLocation(translationX, 0f)
        tracker.addMovement(ev)
        ev.offsetLocation(-translationX, 0f)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates ignore the view's own translation, so the drag distance
                // is measured from them.
                downX = ev.rawX
                downY = ev.rawY
                startTranslationX = translationX
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.rawX - downX
                // Example with a 24 px slop: 30 px right and 10 px down starts a drag, while 30 px
                // right and 40 px down does not, so vertical list scrolling is left alone.
                if (!dragging && abs(dx) > touchSlop && abs(dx) > abs(ev.rawY - downY)) {
                    dragging = true
                    // Stops ancestors from taking the gesture once the menu has claimed it.
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                if (dragging) panListener?.onDrag(startTranslationX + dx)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    // A unit of 1000 gives the velocity in px per second.
                    tracker.computeCurrentVelocity(1000)
                    // A tap that never became a drag reports no release.
                    panListener?.onRelease(translationX, tracker.xVelocity)
                }
                dragging = false
                tracker.recycle()
                velocityTracker = null
            }
        }
        // From onInterceptTouchEvent, true takes the rest of the gesture from the rows, and they
        // receive a cancel.
        return dragging
    }

    private class SessionAdapter(private val onClick: (HisSessionItem) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var items: List<HisSessionItem> = emptyList()
            private set

        /**
         * Replaces the whole list and redraws every row; callers pass the full list, e.g. old
         * items plus the new page.
         */
        fun submit(list: List<HisSessionItem>) {
            items = list
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_his_session, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.tvTitle)!!.text = item.title
            // Shows lastMessageTime when it is present, otherwise updateTime.
            holder.itemView.findViewById<TextView>(R.id.tvTime)!!.text = item.lastMessageTime ?: item.updateTime
            // Set again on every bind, so a recycled row reports the item it shows now.
            holder.itemView.setOnClickListener { onClick(item) }
        }
    }

    private companion object {
        const val TAG = "SideMenuView"
        /**
         * Rows requested per page.
         */
        const val PAGE_SIZE = 20
        /**
         * How many rows before the end of the list trigger the next page.
         */
        const val PRELOAD = 3
    }
}
