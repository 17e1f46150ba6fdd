/*
 * Lists three credential rows for each lock of the house. On a tap, it asks the activity's
 * AccessControlBaseViewModel to open the matching credential screen for that lock. A row position
 * maps back to a lock and a credential by division and remainder over the credentials list.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.lifecycle.ViewModelProvider
import com.bradalia.luna.R
import com.bradalia.luna.model.House
import com.bradalia.luna.ui.main.house.HouseTabFragment
import com.bradalia.luna.ui.settings.accessManagement.viewmodel.AccessControlBaseViewModel
import com.bradalia.luna.ui.settings.accessManagement.viewmodel.AccessControlBaseViewModel.Wrapper
import com.bradalia.luna.ui.settings.accessManagement.viewmodel.AccessControlViewModelArgs

/**
 * The ACCESS tab of guest management version 2: for each lock of the house, the entry code, the distress code and
 * the fingerprints, each opened by the host through AccessControlBaseViewModel.
 */
class AccessControlFragmentV2 : HouseTabFragment() {

    private val credentials = listOf(R.string.access_entry_code, R.string.access_distress_code, R.string.access_fingerprints)

    /**
     * Rows are in lock-major order: two locks give six rows, lock 0's three credentials and then
     * lock 1's.
     */
    override fun rows(house: House): List<String> = house.locks.flatMap { lock ->
        credentials.map { getString(R.string.access_lock_row, lock.name, getString(it)) }
    }

    override fun onRowClicked(house: House, index: Int) {
        // Example: index 4 gives lock 4 / 3 = 1 and credential 4 % 3 = 1, which is the distress
        // code.
        val deviceId = house.locks[index / credentials.size].id
        val wrapper = when (index % credentials.size) {
            0 -> Wrapper.AccessEntryCodeWrapper(deviceId)
            1 -> Wrapper.AccessDistressCodeWrapper(deviceId)
            else -> Wrapper.AccessFingerListRegisteredWrapper(deviceId)
        }
        // This view model is shared with the activity.
        ViewModelProvider(requireActivity())[AccessControlBaseViewModel::class.java].openCurrentFragment(wrapper)
    }

    companion object {
        @JvmStatic
        fun newInstance(args: AccessControlViewModelArgs.RegisteredUserArgs): AccessControlFragmentV2 =
            withHouseId(AccessControlFragmentV2(), args.houseId)
    }
}
