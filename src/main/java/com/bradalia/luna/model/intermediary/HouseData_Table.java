package com.bradalia.luna.model.intermediary;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * The columns of HouseData that queries name, as DBFlow would generate them.
 */
public final class HouseData_Table {

    public static final Property<String> houseID = new Property<>(HouseData.class, "houseID");

    public static final Property<String> name = new Property<>(HouseData.class, "name");

    private HouseData_Table() {
    }
}
