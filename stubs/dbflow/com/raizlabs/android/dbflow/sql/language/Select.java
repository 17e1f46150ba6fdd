// A small stand-in for DBFlow (not served by Maven Central), written for this app.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {
    private final IProperty[] properties;

    Select(IProperty[] properties) {
        this.properties = properties;
    }

    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>(properties, table);
    }
}
