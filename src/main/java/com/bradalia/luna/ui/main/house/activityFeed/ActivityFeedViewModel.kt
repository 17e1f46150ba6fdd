package com.bradalia.luna.ui.main.house.activityFeed

import android.app.Application
import android.text.format.DateUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.augustsdk.network.model.Event
import com.bradalia.luna.network.http.AugustAPIClient
import com.bradalia.luna.ui.main.house.activityFeed.adapter.data.DateNode
import com.bradalia.luna.ui.main.house.activityFeed.adapter.data.EventNode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.slf4j.LoggerFactory

/**
 * Loads a house's activity from the server in pages, newest first, and groups the events under one
 * date row per day.
 */
class ActivityFeedViewModel(application: Application) : AndroidViewModel(application) {

    private val days = mutableListOf<DateNode>()
    private var nextPage = 0
    private var request: Disposable? = null

    private val mutableNewData = MutableLiveData<List<LockActivity>>()
    val newData: LiveData<List<LockActivity>> = mutableNewData
    private val mutableLoadStatus = MutableLiveData<LoadStatus>()
    val loadStatus: LiveData<LoadStatus> = mutableLoadStatus

    /** Loads the first page again; on success the feed holds that page only. */
    fun refreshData(houseId: String) = load(houseId, 0, LoadStatus.REFRESHING)

    /** Appends the page after the last one loaded (the first page when none has loaded yet). */
    fun loadMoreData(houseId: String) = load(houseId, nextPage, LoadStatus.ON_LOADING_MORE)

    private fun load(houseId: String, page: Int, status: LoadStatus) {
        request?.dispose()
        mutableLoadStatus.value = status
        request = AugustAPIClient.getHouseActivities(houseId, page, PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ events -> onPage(page, events) }, { error ->
                logger.error("Loading page {} of the activity of {} failed", page, houseId, error)
                mutableLoadStatus.value = LoadStatus.FAILURE
            })
    }

    private fun onPage(page: Int, events: List<Event.EventData>) {
        if (page == 0) {
            days.clear()
        }
        events.forEach(::add)
        nextPage = page + 1
        mutableNewData.value = days.toList()
        // A page shorter than the page size is the last one.
        mutableLoadStatus.value = if (events.size < PAGE_SIZE) LoadStatus.LOADING_END else LoadStatus.LOADED
    }

    /** Events come newest first, so a day already shown can only be the last one. */
    private fun add(event: Event.EventData) {
        val title = DateUtils.formatDateTime(getApplication(), event.timestamp,
            DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
        val day = days.lastOrNull()?.takeIf { it.dataTitle == title } ?: DateNode(title).also { days += it }
        (day.childNode.lastOrNull() as EventNode?)?.isLast = false
        day.childNode += EventNode(title, event, day.childNode.isEmpty())
    }

    override fun onCleared() {
        request?.dispose()
    }

    companion object {
        const val PAGE_SIZE = 10
        private val logger = LoggerFactory.getLogger(ActivityFeedViewModel::class.java)
    }
}
