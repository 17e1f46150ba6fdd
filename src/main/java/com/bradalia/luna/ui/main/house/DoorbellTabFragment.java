/*
 * Supplies HouseTabFragment with one row per doorbell of the house, its name, in the order
 * getDoorbells returns them. newInstance attaches the house id through withHouseId.
 */
package com.bradalia.luna.ui.main.house;

import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.House;

import java.util.ArrayList;
import java.util.List;

/**
 * The DOORBELL tab: the house's doorbells.
 */
public class DoorbellTabFragment extends HouseTabFragment {

    public static DoorbellTabFragment newInstance(String houseId) {
        return withHouseId(new DoorbellTabFragment(), houseId);
    }

    @Override
    protected List<String> rows(House house) {
        List<String> rows = new ArrayList<>();
        for (Doorbell doorbell : house.getDoorbells()) {
            rows.add(doorbell.getName());
        }
        return rows;
    }
}
