/*
 * Pull-to-refresh handler: it reloads with getFingerprintList(true), whereas the reload after a
 * visibility change in the screen passes no argument.
 */
package com.bradalia.luna.ui.settings.accessManagement

import com.bradalia.luna.ui.settings.accessManagement.fingerprint.FingerprintListViewModel

/**
 * Action when refreshing the fingerprint list.
 */
internal class RefreshFingerprintListAction(
    private val viewModel: FingerprintListViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.getFingerprintList(true)
    }
}
