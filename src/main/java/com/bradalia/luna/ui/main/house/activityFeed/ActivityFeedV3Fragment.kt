/*
 * Shows a house's lock activity as a scrolling list with pull-to-refresh and paged loading,
 * picking its layout and adapter style from the feed version. The view model's newData stream
 * replaces the adapter's list. Its loadStatus stream drives the refresh spinner, which footer
 * child is visible and whether load-more may fire. initViews must run after the views are bound,
 * and it starts the first refresh. While scrolling, a date label is copied from the tag on the
 * first visible row.
 */
package com.bradalia.luna.ui.main.house.activityFeed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bradalia.luna.R
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.main.house.activityFeed.adapter.ActivityFeedAdapter
import com.bradalia.luna.ui.main.house.activityFeed.adapter.CustomLoadMoreView
import com.bradalia.luna.utils.features.ActivityFeed

class ActivityFeedV3Fragment : BaseFragment() {

    /**
     * Read once per fragment instance; it picks both the adapter variant and the inflated layout.
     */
    private val version = ActivityFeed().getVersion()

    private lateinit var footView: View
    private val houseId: String? by lazy { arguments?.getString(HOUSE_ID_KEY) }
    private lateinit var activityFeedDateIndicator: TextView
    private lateinit var activityFeedRecyclerView: RecyclerView
    private lateinit var activityFeedSwipeRefresh: SwipeRefreshLayout
    private val adapter: ActivityFeedAdapter by lazy {
        ActivityFeedAdapter(version)
    }

    private val layoutManager = LinearLayoutManager(context)

    /**
     * Each status maps to one footer child; a status not listed here hides all three.
     */
    private val footViewIdsByStatus = mapOf(
        LoadStatus.ON_LOADING_MORE to R.id.load_more_loading_view_foot,
        LoadStatus.FAILURE to R.id.load_more_load_fail_view_foot,
        LoadStatus.LOADING_END to R.id.load_more_load_end_view_foot
    )

    private val viewModel: ActivityFeedViewModel by lazy {
        ViewModelProviders.of(
            this,
            ActivityFeedViewModelFactory(requireActivity().application)
        ).get(
            ActivityFeedViewModel::class.java
        )
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Rows carry their date text as a tag stored under the indicator's id; a row with no
            // String tag leaves the label unchanged.
            layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition())?.apply {
                (getTag(R.id.activity_feed_date_indicator) as? String)?.let { indicator ->
                    activityFeedDateIndicator.text = indicator
                }
            }
        }
    }

    private val layoutId by lazy {
        // Only V4 has its own layout; every other version falls back to the default one.
        when (version) {
            ActivityFeed.Version.V4 -> R.layout.fragment_activity_feed_v4
            else -> R.layout.fragment_activtiy_feed
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activityFeedDateIndicator = view.findViewById(R.id.activity_feed_date_indicator)
        activityFeedRecyclerView = view.findViewById(R.id.rv_activity_feed)
        activityFeedSwipeRefresh = view.findViewById(R.id.activity_feed_swipe_refresh)
        initViews()

        viewModel.newData.observe(viewLifecycleOwner) { data ->
            onNewData(data)
        }
        viewModel.loadStatus.observe(viewLifecycleOwner) { loadStatus ->
            onLoadStatusChanged(loadStatus)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with no parent here and kept in a field so initViews can attach it as the
        // adapter footer and updateFootVisibility can toggle its children.
        footView = inflater.inflate(R.layout.activity_feed_load_more_foot, null)
        return inflater.inflate(layoutId, container, false)
    }

    override fun onDestroyView() {
        activityFeedRecyclerView.removeOnScrollListener(scrollListener)
        // The layout manager is a field too: the next view's list can take it only once this one lets it go.
        activityFeedRecyclerView.layoutManager = null

        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("com.bradalia.house_extras_key", houseId)
    }

    private fun onRefresh() {
        // An earlier LOADING_END turned load-more off, so a refresh turns it back on before paging
        // restarts.
        adapter.loadMoreModule?.isEnableLoadMore = true
        // Without a house id, refreshing does nothing and the spinner is never cleared by a status
        // change.
        houseId?.let {
            viewModel.refreshData(it)
        }
    }

    private fun onLoadMore() {
        houseId?.let {
            viewModel.loadMoreData(it)
        }
    }

    /**
     * Retrying repeats the load-more request; the clicked view is not used.
     */
    private fun onRetryClick(view: View) {
        houseId?.let {
            viewModel.loadMoreData(it)
        }
    }

    private fun onNewData(data: List<LockActivity>) {
        // Each emission replaces the whole adapter contents rather than appending.
        adapter.setList(data)
    }

    private fun onLoadStatusChanged(loadStatus: LoadStatus) {
        activityFeedSwipeRefresh.isRefreshing = loadStatus.isRefreshing
        updateFootVisibility(loadStatus)

        // The order of these two checks matters: LOADING_END with no refresh first enables
        // load-more, then the next check disables it, so it ends off.
        if (!loadStatus.isRefreshing) {
            adapter.loadMoreModule?.isEnableLoadMore = true
        }

        if (loadStatus == LoadStatus.LOADING_END) {
            adapter.loadMoreModule?.isEnableLoadMore = false
        }
    }

    private fun initViews() {
        adapter.loadMoreModule?.run {
            isAutoLoadMore = true
            isEnableLoadMore = true
            setOnLoadMoreListener {
                onLoadMore()
            }
        }
        // Only the failure child is clickable; tapping it retries the page load.
        footView.findViewById<View>(R.id.load_more_load_fail_view_foot).setOnClickListener(::onRetryClick)
        // The custom load-more view is set before the footer is added and the adapter is attached.
        adapter.loadMoreModule?.loadMoreView = CustomLoadMoreView()
        adapter.setFooterView(footView)
        activityFeedRecyclerView.layoutManager = layoutManager
        activityFeedRecyclerView.adapter = adapter
        activityFeedRecyclerView.addOnScrollListener(scrollListener)
        activityFeedSwipeRefresh.setOnRefreshListener {
            onRefresh()
        }

        // Runs on every view creation, so recreating the view reloads from the first page.
        houseId?.let {
            viewModel.refreshData(it)
        }
    }

    // Shows only the foot view matching the current status.
    private fun updateFootVisibility(loadStatus: LoadStatus) {
        // For example, FAILURE makes the fail view VISIBLE and sets the loading and end views to
        // GONE.
        footViewIdsByStatus.forEach { entry ->
            footView.findViewById<View>(entry.value).visibility =
                if (entry.key == loadStatus) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /**
         * The same key is written by newInstance and read by the houseId lazy property.
         */
        private const val HOUSE_ID_KEY = "houseId"

        @JvmStatic
        fun newInstance(houseId: String): ActivityFeedV3Fragment {
            return ActivityFeedV3Fragment().apply {
                arguments = Bundle().apply { putString(HOUSE_ID_KEY, houseId) }
            }
        }
    }
}
