// A small stand-in for DBFlow (not served by Maven Central), written for this app.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public final class SQLite {

    private SQLite() {}

    /**
     * No properties selects every column.
     */
    public static Select select(IProperty... properties) {
        return new Select(properties);
    }
}
