/*
 * Shows four rows in a fixed order, each formatted through a string resource: the house name and
 * the counts of its locks, doorbells and users.
 */
package com.bradalia.luna.ui.main.house;

import com.bradalia.luna.R;
import com.bradalia.luna.model.House;

import java.util.Arrays;
import java.util.List;

/**
 * The SETTINGS tab: the house's name and what it holds.
 */
public class SettingsTabFragment extends HouseTabFragment {

    public static SettingsTabFragment newInstance(String houseId) {
        return withHouseId(new SettingsTabFragment(), houseId);
    }

    @Override
    protected List<String> rows(House house) {
        // There is no onRowClicked override, so taps on these rows do nothing; the rows are
        // rebuilt on each house update.
        return Arrays.asList(
                getString(R.string.house_settings_name, house.getName()),
                getString(R.string.house_settings_locks, house.getLocks().size()),
                getString(R.string.house_settings_doorbells, house.getDoorbells().size()),
                getString(R.string.house_settings_people, house.getUsers().size()));
    }
}
