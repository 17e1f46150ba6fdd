/*
 * Supplies HouseTabFragment with a row for each user of the house whom hasOwner does not report as
 * an owner. Each row is the house_user_name string filled with the user's first and last name, and
 * newInstance attaches the house id through withHouseId.
 */
package com.bradalia.luna.ui.main.house;

import com.bradalia.luna.R;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The INVITE tab: the house's guests, everyone in it who is not an owner.
 */
public class GuestListFragment extends HouseTabFragment {

    public static GuestListFragment newInstance(String houseId) {
        return withHouseId(new GuestListFragment(), houseId);
    }

    @Override
    protected List<String> rows(House house) {
        List<String> rows = new ArrayList<>();
        for (User user : house.getUsers()) {
            // Owners are skipped, so a house whose users are all owners gives no rows.
            if (!house.hasOwner(user)) {
                rows.add(getString(R.string.house_user_name, user.getFirstName(), user.getLastName()));
            }
        }
        return rows;
    }
}
