package com.bradalia.luna.ui.settings.accessManagement.guestlist.view

import com.bradalia.luna.ui.main.house.GuestListFragment
import com.bradalia.luna.ui.main.house.HouseTabFragment

/**
 * The INVITE tab of guest management version 2: the house's guests.
 */
class GuestListV2Fragment : GuestListFragment() {
    companion object {
        @JvmStatic
        fun newInstance(houseId: String): GuestListV2Fragment = HouseTabFragment.withHouseId(GuestListV2Fragment(), houseId)
    }
}
