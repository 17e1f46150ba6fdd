package com.bradalia.luna.ui.main.house.activityFeed

import com.chad.library.adapter.base.entity.node.BaseExpandNode

/**
 * A top-level row of the house's activity feed. The adapter shows the row's child nodes below it
 * while the row is expanded.
 */
abstract class LockActivity : BaseExpandNode()
