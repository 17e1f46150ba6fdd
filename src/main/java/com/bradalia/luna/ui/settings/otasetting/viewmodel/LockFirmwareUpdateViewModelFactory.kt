/*
 * Builds LockFirmwareUpdateViewModel for the lock id and optional event it was given. It passes in
 * repositories injected into this factory and Dispatchers.IO for the view model's coroutines.
 */
package com.bradalia.luna.ui.settings.otasetting.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bradalia.luna.Injector
import com.bradalia.luna.model.repository.LockRepository
import com.bradalia.luna.ui.settings.otasetting.repo.OTARepository
import com.bradalia.luna.utils.busEvents.FirmwareUpgradeEvent
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers

class LockFirmwareUpdateViewModelFactory(
    val lockId: String,
    private val firmwareUpgradeEvent: FirmwareUpgradeEvent?
): ViewModelProvider.Factory {

    /**
     * Injection runs at construction, so both lateinit repositories are set before create reads
     * them.
     */
    init {
        Injector.get().inject(this)
    }

    @Inject
    lateinit var lockRepository: LockRepository

    @Inject
    lateinit var otaRepository: OTARepository

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LockFirmwareUpdateViewModel(
            lockId,
            firmwareUpgradeEvent,
            lockRepository,
            otaRepository,
            Dispatchers.IO
        ) as T
    }
}
