/*
 * Lets one view switch between content and state screens. Each state view is inflated once, on its
 * first show, added as a child and cached in stateViews by layout id. show hides every cached
 * view, makes the requested one visible, and makes the content INVISIBLE so its size is kept.
 * Content is switched only after wrap has set it. config changes ids for later shows; a view
 * inflated under an old id stays cached and hidden. showError wires its retry target to show
 * loading and then run retryAction.
 */
package com.lanmedex.common_base.state

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.lanmedex.common_base.R

/**
 * Wraps a content view and switches between it and a loading, empty or error view. The state views
 * are inflated on first use from the sl_* attributes or the config() ids.
 */
class StateLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var loadingLayoutId = R.layout._loading_layout_loading
    private var emptyLayoutId = R.layout._loading_layout_empty
    private var errorLayoutId = R.layout._loading_layout_error
    /**
     * When null, the empty layout keeps the text from its own XML.
     */
    private var emptyText: CharSequence? = null
    private var showErrorTitle = true
    private var retryAction: ((View) -> Unit)? = null
    private var content: View? = null
    private val stateViews = HashMap<Int, View>()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.StateLayout)
        // getResourceId returns the current default when the attribute is missing, so only the
        // given sl_* ids are replaced.
        loadingLayoutId = a.getResourceId(R.styleable.StateLayout_sl_loadingLayoutId, loadingLayoutId)
        emptyLayoutId = a.getResourceId(R.styleable.StateLayout_sl_emptyLayoutId, emptyLayoutId)
        errorLayoutId = a.getResourceId(R.styleable.StateLayout_sl_errorLayoutId, errorLayoutId)
        emptyText = a.getText(R.styleable.StateLayout_sl_emptyText)
        a.recycle()
    }

    /**
     * Puts this layout where the view stood in its parent, with the view's layout params, and the
     * view inside it.
     */
    fun wrap(view: View): StateLayout {
        // A view that has no parent yet is only adopted, with nothing replaced.
        val parent = view.parent as? ViewGroup
        if (parent != null) {
            val index = parent.indexOfChild(view)
            val params = view.layoutParams
            // The view is removed before this layout is inserted, because a view can have only one
            // parent. The same index and params keep the siblings' order and the slot's size.
            parent.removeView(view)
            parent.addView(this, index, params)
        }
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        content = view
        return this
    }

    /**
     * A null argument leaves that setting unchanged. When both actions are given, retryAction wins
     * over mRetryAction.
     */
    fun config(
        loadResId: Int? = null,
        errorResId: Int? = null,
        errorTitle: Boolean? = null,
        retryAction: ((View) -> Unit)? = null,
        mRetryAction: ((View) -> Unit)? = null
    ): StateLayout {
        loadResId?.let { loadingLayoutId = it }
        errorResId?.let { errorLayoutId = it }
        errorTitle?.let { showErrorTitle = it }
        (retryAction ?: mRetryAction)?.let { this.retryAction = it }
        return this
    }

    fun showLoading(): StateLayout = show(loadingLayoutId)

    /**
     * A null id means that no state view is shown.
     */
    fun showContent(): StateLayout = show(null)

    fun showEmpty(): StateLayout {
        show(emptyLayoutId)
        // The text is set after show so the view exists. If the layout has no tvNoDataText,
        // nothing changes.
        emptyText?.let { stateViews[emptyLayoutId]?.findViewById<TextView>(R.id.tvNoDataText)?.text = it }
        return this
    }

    fun showError(): StateLayout {
        val view = show(errorLayoutId).stateViews[errorLayoutId]
        // The error title can be switched off with config(errorTitle = false).
        view?.findViewById<TextView>(R.id.tvNoDataText)?.visibility = if (showErrorTitle) VISIBLE else GONE
        // If there is no btn_retry, the whole error view acts as the retry target.
        val retry = view?.findViewById<View>(R.id.btn_retry) ?: view
        // Each showError replaces the previous listener. The click shows loading before it runs
        // the action, so the action can later call showContent or showError.
        retry?.setOnClickListener { v ->
            showLoading()
            retryAction?.invoke(v)
        }
        return this
    }

    private fun show(layoutId: Int?): StateLayout {
        // INVISIBLE rather than GONE keeps the content measured and laid out while it is hidden.
        content?.visibility = if (layoutId == null) VISIBLE else INVISIBLE
        stateViews.values.forEach { it.visibility = GONE }
        if (layoutId != null) {
            // Inflating with this layout as the root but not attached gives the view this layout's
            // params from its XML; addView then attaches it once.
            val view = stateViews.getOrPut(layoutId) {
                LayoutInflater.from(context).inflate(layoutId, this, false).also { addView(it) }
            }
            view.visibility = VISIBLE
            // A clickable state view consumes taps, so they do not fall through to views behind
            // this layout.
            view.isClickable = true
        }
        return this
    }
}
