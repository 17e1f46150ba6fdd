package com.bradalia.luna.ui.main.house.activityFeed.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The load-more row at the end of the feed. It shows nothing, because the fragment's foot view
 * shows the load status; binding it asks for the next page.
 */
class CustomLoadMoreView : BaseLoadMoreView() {

    override fun getRootView(parent: ViewGroup): View =
        FrameLayout(parent.context).apply { repeat(4) { addView(View(context)) } }

    private fun child(holder: BaseViewHolder, index: Int) = (holder.itemView as ViewGroup).getChildAt(index)

    override fun getLoadingView(holder: BaseViewHolder): View = child(holder, 0)

    override fun getLoadComplete(holder: BaseViewHolder): View = child(holder, 1)

    override fun getLoadEndView(holder: BaseViewHolder): View = child(holder, 2)

    override fun getLoadFailView(holder: BaseViewHolder): View = child(holder, 3)
}
