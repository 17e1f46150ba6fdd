package com.bradalia.luna.model.intermediary;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A house of the signed-in user as stored on the phone.
 */
@Table(database = MyDatabase.class)
public class HouseData extends BaseModel {

    @PrimaryKey
    public String houseID;

    @Column
    public String name;

    public String getHouseName() {
        return name;
    }
}
