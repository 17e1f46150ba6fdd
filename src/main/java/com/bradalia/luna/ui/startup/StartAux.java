package com.bradalia.luna.ui.startup;

import android.content.Context;

/**
 * What the app remembers for its next start.
 */
public class StartAux {

    /**
     * The house last shown, the one to open first.
     */
    public static void setFavoriteHouseId(Context context, String houseId) {
        context.getSharedPreferences("luna_start", Context.MODE_PRIVATE).edit().putString("favoriteHouseId", houseId).apply();
    }
}
