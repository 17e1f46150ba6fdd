/*
 * Wraps the view model's checkSlotForFP as a () -> Unit, which serves as the add-fingerprint
 * button's click handler.
 */
package com.bradalia.luna.ui.settings.accessManagement

import com.bradalia.luna.ui.settings.accessManagement.fingerprint.FingerprintListViewModel

/**
 * Action when checking slot availability for fingerprint.
 */
internal class CheckSlotForFingerprintAction(
    private val viewModel: FingerprintListViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.checkSlotForFP()
    }
}
