// A small stand-in for DBFlow (not served by Maven Central), written for this app.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.lang.reflect.Field;

/**
 * Runs the query itself through reflection, unlike DBFlow, where generated model adapters build
 * the SQL and load the row: querySingle always adds LIMIT 1, matches conditions only by equality
 * joined with AND, and binds each value as a string, with booleans as 1 or 0.
 */
public class Where<TModel> {
    private final IProperty[] properties;
    private final Class<TModel> table;
    private final SQLOperator[] conditions;

    Where(IProperty[] properties, Class<TModel> table, SQLOperator[] conditions) {
        this.properties = properties;
        this.table = table;
        this.conditions = conditions;
    }

    /**
     * The first matching row in a new instance (only the selected columns set), or null.
     */
    public TModel querySingle() {
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < properties.length; i++) {
            sql.append(i > 0 ? ", `" : "`").append(properties[i].getColumnName()).append('`');
        }
        sql.append(properties.length == 0 ? "* FROM `" : " FROM `").append(table.getSimpleName()).append('`');
        String[] args = new String[conditions.length];
        for (int i = 0; i < conditions.length; i++) {
            sql.append(i > 0 ? " AND `" : " WHERE `").append(conditions[i].getColumnName()).append("` = ?");
            Object value = conditions[i].getValue();
            args[i] = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
        }
        try (Cursor cursor = FlowManager.getDatabaseForTable(table).rawQuery(sql.append(" LIMIT 1").toString(), args)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            TModel model = table.getDeclaredConstructor().newInstance();
            for (Field field : FlowManager.getColumns(table)) {
                int i = cursor.getColumnIndex(field.getName());
                Class<?> type = field.getType();
                if (i < 0 || (cursor.isNull(i) && type.isPrimitive())) {
                    continue;
                }
                if (cursor.isNull(i)) {
                    field.set(model, null);
                } else if (type == String.class) {
                    field.set(model, cursor.getString(i));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(i) != 0);
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(i));
                } else {
                    field.set(model, cursor.getLong(i));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
