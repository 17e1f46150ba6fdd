// A small stand-in for DBFlow (not served by Maven Central), written for this app.
package com.raizlabs.android.dbflow.structure.cache;

public abstract class ModelCache<TModel, CacheClass> {
    protected final CacheClass cache;

    public ModelCache(CacheClass cache) {
        this.cache = cache;
    }
}
