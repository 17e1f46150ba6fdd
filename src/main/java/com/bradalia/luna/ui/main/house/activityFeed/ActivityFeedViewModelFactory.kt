package com.bradalia.luna.ui.main.house.activityFeed

import android.app.Application
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the ActivityFeedViewModel with the application.
 */
class ActivityFeedViewModelFactory(application: Application) : ViewModelProvider.AndroidViewModelFactory(application)
