package com.bradalia.luna.viewmodel;

import androidx.lifecycle.ViewModel;

import com.bradalia.luna.model.House;

/**
 * The house whose entry code is managed, shared by the house screen and its entry-code screen.
 */
public class ManageEntryCodeViewModel extends ViewModel {

    private House house;

    public House getHouse() {
        return house;
    }

    public void setHouse(House house) {
        this.house = house;
    }
}
