package com.bradalia.luna.ui.settings.accessManagement

/**
 * Action when back button is clicked.
 */
internal class BackClickAction(
    private val onBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Delegates to the callback given by the screen's caller.
        onBack()
    }
}
