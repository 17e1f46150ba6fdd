package com.bradalia.luna.ui.main.house.activityFeed

/**
 * Where loading the feed stands. A refresh shows the swipe indicator; loading more, a failure and
 * the end each show their own foot view; LOADED shows neither.
 */
enum class LoadStatus(val isRefreshing: Boolean) {
    REFRESHING(true),
    ON_LOADING_MORE(false),
    LOADED(false),
    FAILURE(false),
    LOADING_END(false)
}
