package com.bradalia.luna.model.intermediary;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * The columns of AppFeaturesModel that queries name, as DBFlow would generate them.
 */
public final class AppFeaturesModel_Table {

    public static final Property<Integer> feature = new Property<>(AppFeaturesModel.class, "feature");

    private AppFeaturesModel_Table() {
    }
}
