/*
 * Wraps a retry callback as a function object that simply calls it.
 */
package com.bradalia.luna.ui.settings.otasetting.view

internal class RetryClickAction(private val onRetry: () -> Unit) : () -> Unit {
    override fun invoke() {
        onRetry()
    }
}
