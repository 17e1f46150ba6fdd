/*
 * Maps a set of table classes to server fetches: performSync checks the set for HouseData,
 * subscribes to the house fetch on the io scheduler and writes rows as results arrive, while
 * allTables gives the full set for a complete refresh.
 */
package com.bradalia.luna.database;

import android.content.Context;

import com.bradalia.luna.model.House;
import com.bradalia.luna.model.intermediary.HouseData;
import com.bradalia.luna.network.http.AugustAPIClient;

import java.util.Collections;
import java.util.Set;

import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Refreshes the phone's tables from the server, in the background.
 */
public class DatabaseSyncService {
    private static final Logger LOG = LoggerFactory.getLogger(DatabaseSyncService.class);

    public static Set<Class<?>> allTables() {
        return Collections.singleton(HouseData.class);
    }

    public static void performSync(Context context, Set<Class<?>> tables) {
        if (tables.contains(HouseData.class)) {
            AugustAPIClient.getHouses()
                    .subscribeOn(Schedulers.io())
                    .subscribe(houses -> {
                        // Each house becomes a new HouseData row, saved on its own; performSync
                        // returns without waiting for the fetch, and a failure is only logged.
                        for (House house : houses) {
                            HouseData row = new HouseData();
                            row.houseID = house.getHouseID();
                            row.name = house.getName();
                            row.save();
                        }
                    }, error -> LOG.error("Syncing the houses failed", error));
        }
    }
}
