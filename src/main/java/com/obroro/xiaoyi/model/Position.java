package com.obroro.xiaoyi.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obroro.xiaoyi.App;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the records kept in the local database: one table per subclass, one column per public
 * field (double or String), rows in the order they were saved.
 */
public class Position implements Serializable {
    private static SQLiteDatabase db;

    Long id;

    public static <T extends Position> List<T> listAll(Class<T> type) {
        return find(type, null);
    }

    public static <T extends Position> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
        List<T> list = new ArrayList<>();
        List<Field> columns = columns(type);
        Cursor cursor = table(type).query(type.getSimpleName(), null, whereClause, whereArgs, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T item = type.newInstance();
                item.id = cursor.getLong(cursor.getColumnIndex("id"));
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    field.set(item, field.getType() == double.class ? cursor.getDouble(index) : cursor.getString(index));
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public static <T extends Position> int deleteAll(Class<T> type) {
        return table(type).delete(type.getSimpleName(), null, null);
    }

    public long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value instanceof Double) {
                    values.put(field.getName(), (Double) value);
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        SQLiteDatabase database = table(getClass());
        if (id == null) {
            id = database.insert(getClass().getSimpleName(), null, values);
        } else {
            database.update(getClass().getSimpleName(), values, "id = ?", new String[]{String.valueOf(id)});
        }
        return id;
    }

    public boolean delete() {
        if (id == null) {
            return false;
        }
        return table(getClass()).delete(getClass().getSimpleName(), "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                columns.add(field);
            }
        }
        return columns;
    }

    private static synchronized SQLiteDatabase table(Class<?> type) {
        if (db == null) {
            db = App.self().openOrCreateDatabase("position.db", Context.MODE_PRIVATE, null);
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName())
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            sql.append(", ").append(field.getName()).append(field.getType() == double.class ? " REAL" : " TEXT");
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }
}
