// A small stand-in for DBFlow (not served by Maven Central), written for this app.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.lang.reflect.Field;

public class BaseModel {

    /**
     * Inserts this row, or replaces the stored row with the same primary key, on this thread.
     */
    public boolean save() {
        return upsert();
    }

    /**
     * The same write, queued on a background thread.
     */
    public AsyncModel async() {
        return new AsyncModel(this);
    }

    // Not save(): a subclass may override save() to call async().save().
    final boolean upsert() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : FlowManager.getColumns(getClass())) {
                // quoted as in the CREATE TABLE: insert() puts the keys into its SQL as they are
                String key = "`" + field.getName() + "`";
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(key);
                } else if (value instanceof String) {
                    values.put(key, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value ? 1 : 0);
                } else {
                    values.put(key, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return FlowManager.getDatabaseForTable(getClass()).insertWithOnConflict(
            "`" + getClass().getSimpleName() + "`", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
