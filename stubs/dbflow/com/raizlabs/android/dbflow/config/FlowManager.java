// A small stand-in for DBFlow (not served by Maven Central), written for this app.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Opens one SQLite file per @Database class (its simple name + ".db") and creates a model's table
 * on first use from its public @Column/@PrimaryKey fields.
 */
public final class FlowManager {
    private static final List<Class<?>> TYPES = Arrays.asList(String.class,
        int.class, Integer.class, long.class, Long.class, boolean.class, Boolean.class);
    private static final Map<Class<?>, SQLiteDatabase> databases = new HashMap<>();
    private static final Set<Class<?>> tables = new HashSet<>();
    private static Context context;

    private FlowManager() {}

    /**
     * Called once by the Application. A later call forgets the databases opened before it.
     */
    public static synchronized void init(Context context) {
        FlowManager.context = context.getApplicationContext();
        databases.clear();
        tables.clear();
    }

    /**
     * The database named by the model's @Table, with the model's table created if missing.
     */
    public static synchronized SQLiteDatabase getDatabaseForTable(Class<?> model) {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init(Context) was not called");
        }
        Class<?> database = model.getAnnotation(Table.class).database();
        SQLiteDatabase db = databases.get(database);
        if (db == null) {
            db = context.openOrCreateDatabase(database.getSimpleName() + ".db", Context.MODE_PRIVATE, null);
            databases.put(database, db);
        }
        if (tables.add(model)) {
            // names are quoted: a column may be named like an SQL keyword (group)
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `" + model.getSimpleName() + "` (");
            StringBuilder keys = new StringBuilder();
            for (Field field : getColumns(model)) {
                sql.append('`').append(field.getName()).append(field.getType() == String.class ? "` TEXT, " : "` INTEGER, ");
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    keys.append(keys.length() == 0 ? "`" : ", `").append(field.getName()).append('`');
                }
            }
            db.execSQL(sql.append("PRIMARY KEY (").append(keys).append("))").toString());
        }
        return db;
    }

    /**
     * The model's public @Column and @PrimaryKey fields.
     */
    public static List<Field> getColumns(Class<?> model) {
        List<Field> columns = new ArrayList<>();
        for (Field field : model.getFields()) {
            if (field.isAnnotationPresent(Column.class) || field.isAnnotationPresent(PrimaryKey.class)) {
                if (!TYPES.contains(field.getType())) {
                    throw new IllegalArgumentException("Unsupported column type: " + field);
                }
                columns.add(field);
            }
        }
        return columns;
    }
}
