// A small stand-in for DBFlow (not served by Maven Central), written for this app.
package com.raizlabs.android.dbflow.sql.language;

/**
 * column = value.
 */
public class Operator<T> implements SQLOperator {
    private final String columnName;
    private final T value;

    public Operator(String columnName, T value) {
        this.columnName = columnName;
        this.value = value;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
