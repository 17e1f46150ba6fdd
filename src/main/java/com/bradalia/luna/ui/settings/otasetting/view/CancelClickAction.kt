/*
 * Wraps a finish callback as a function object that simply calls it.
 */
package com.bradalia.luna.ui.settings.otasetting.view

internal class CancelClickAction(private val onFinish: () -> Unit) : () -> Unit {
    override fun invoke() {
        onFinish()
    }
}
