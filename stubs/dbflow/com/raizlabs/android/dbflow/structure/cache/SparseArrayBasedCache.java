// A small stand-in for DBFlow (not served by Maven Central), written for this app.
package com.raizlabs.android.dbflow.structure.cache;

import android.util.SparseArray;

public class SparseArrayBasedCache<TModel> extends ModelCache<TModel, SparseArray<TModel>> {

    public SparseArrayBasedCache(int initialCapacity) {
        super(new SparseArray<>(initialCapacity));
    }
}
