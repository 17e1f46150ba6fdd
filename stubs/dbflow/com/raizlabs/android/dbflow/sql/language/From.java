// A small stand-in for DBFlow (not served by Maven Central), written for this app.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class From<TModel> {
    private final IProperty[] properties;
    private final Class<TModel> table;

    From(IProperty[] properties, Class<TModel> table) {
        this.properties = properties;
        this.table = table;
    }

    /**
     * The conditions are joined with AND.
     */
    public Where<TModel> where(SQLOperator... conditions) {
        return new Where<>(properties, table, conditions);
    }
}
