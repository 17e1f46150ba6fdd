/*
 * Lists the house's locks by name, in the order the house returns them, and marks the one whose id
 * equals the lock id in the arguments with the house_selected_lock text.
 */
package com.bradalia.luna.ui.main.house;

import com.bradalia.luna.R;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;

import java.util.ArrayList;
import java.util.List;

/**
 * The LOCK tab: the house's locks, the chosen one marked.
 */
public class LockManagerFragment extends HouseTabFragment {

    private static final String LOCK_ID = "lockId";

    public static LockManagerFragment newInstance(String houseId, String lockId) {
        LockManagerFragment fragment = withHouseId(new LockManagerFragment(), houseId);
        // Added after withHouseId, which replaces the arguments with a new bundle.
        fragment.requireArguments().putString(LOCK_ID, lockId);
        return fragment;
    }

    @Override
    protected List<String> rows(House house) {
        String lockId = requireArguments().getString(LOCK_ID);
        List<String> rows = new ArrayList<>();
        for (Lock lock : house.getLocks()) {
            rows.add(lock.getID().equals(lockId) ? getString(R.string.house_selected_lock, lock.getName()) : lock.getName());
        }
        return rows;
    }
}
