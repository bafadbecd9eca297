// Stand-in for xUtils' database part: maps plain classes to SQLite tables by convention.
// The table is the class name with dots as underscores; the columns are the non-static fields,
// superclass fields included; a field "id" is the autoincrement key, written back on insert.
// Values always go to SQLite as bound parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbUtils {
    private static final HashMap<String, DbUtils> instances = new HashMap<>();
    private final SQLiteDatabase database;

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext();
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener listener) {
            this.dbUpgradeListener = listener;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens each database file once. A database made at an older version is handed to the
     * upgrade listener; a new one just gets the version.
     */
    public static synchronized DbUtils create(DaoConfig config) {
        String path = config.context.getDatabasePath(config.dbName).getPath();
        DbUtils dao = instances.get(path);
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null));
            instances.put(path, dao);
        }
        int oldVersion = dao.database.getVersion();
        if (oldVersion != config.dbVersion) {
            // With no listener, the tables are kept as they are and only the version changes;
            // xUtils drops every table in that case.
            if (oldVersion != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(dao, oldVersion, config.dbVersion);
            }
            dao.database.setVersion(config.dbVersion);
        }
        return dao;
    }

    /**
     * Ignored in this stub; in xUtils this chooses whether writes run inside transactions.
     */
    public DbUtils configAllowTransaction(boolean allow) {
        return this;
    }

    public synchronized void createTableIfNotExist(Class<?> type) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type)).append(" (");
        String sep = "";
        for (Field f : columns(type)) {
            sql.append(sep).append(f.getName()).append(' ');
            sql.append(f.getName().equals("id") ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
            sep = ", ";
        }
        execNonQuery(sql.append(')').toString());
    }

    public synchronized void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        try {
            ContentValues values = values(entity);
            Field id = idField(entity.getClass());
            if (id != null && ((Number) id.get(entity)).longValue() == 0) {
                values.remove("id");
            }
            long rowId = database.insertOrThrow(table(entity.getClass()), null, values);
            if (id != null) {
                // The new row id is written into the entity, which xUtils does in saveBindingId
                // rather than in save.
                setValue(entity, id, rowId);
            }
        } catch (SQLiteException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Inserts an entity whose id is still 0; replaces the row of one that has an id. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        try {
            if (id == null || ((Number) id.get(entity)).longValue() == 0) {
                save(entity);
            } else {
                createTableIfNotExist(entity.getClass());
                database.replaceOrThrow(table(entity.getClass()), null, values(entity));
            }
        } catch (SQLiteException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        try {
            delete(entity.getClass(), WhereBuilder.b("id", "=", id.get(entity)));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Class<?> type, WhereBuilder where) throws DbException {
        if (tableExists(type)) {
            try {
                database.delete(table(type), where.toString(), where.args());
            } catch (SQLiteException e) {
                throw new DbException(e);
            }
        }
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> all = findAll(selector);
        return all.isEmpty() ? null : all.get(0);
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return findAll(Selector.from(type));
    }

    /** Never null: a missing table gives an empty list. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        List<T> result = new ArrayList<>();
        // xUtils returns null for a missing table rather than this empty list.
        if (!tableExists(type)) {
            return result;
        }
        WhereBuilder where = selector.getWhere();
        Cursor cursor = null;
        try {
            cursor = database.query(table(type), null, where == null ? null : where.toString(),
                    where == null ? null : where.args(), null, null, selector.getOrderBy());
            List<Field> columns = columns(type);
            while (cursor.moveToNext()) {
                T entity = type.newInstance();
                for (Field f : columns) {
                    int index = cursor.getColumnIndex(f.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        setValue(entity, f, f.getType() == String.class ? cursor.getString(index) : cursor.getLong(index));
                    }
                }
                result.add(entity);
            }
        } catch (SQLiteException | ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public synchronized Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (SQLiteException e) {
            throw new DbException(e);
        }
    }

    public synchronized void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (SQLiteException e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(Class<?> type) {
        Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table(type)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            // Only a field named exactly id is taken as the key; xUtils also accepts _id or a
            // field marked with its @Id annotation.
            if (f.getName().equals("id")) {
                return f;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        // Fields of any other type, such as float, double or Date, get no column and are skipped
        // without error, while xUtils stores them too.
        return null;
    }

    private static ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            Object v = f.get(entity);
            if (v == null) {
                values.putNull(f.getName());
            } else if (v instanceof Boolean) {
                values.put(f.getName(), (Boolean) v ? 1 : 0);
            } else if (v instanceof Number) {
                values.put(f.getName(), ((Number) v).longValue());
            } else {
                values.put(f.getName(), v.toString());
            }
        }
        return values;
    }

    /** Sets a field from a TEXT or INTEGER column value, converting the number to the field's type. */
    private static void setValue(Object entity, Field f, Object v) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (v instanceof Long) {
            long n = (Long) v;
            if (t == int.class || t == Integer.class) {
                v = (int) n;
            } else if (t == short.class || t == Short.class) {
                v = (short) n;
            } else if (t == byte.class || t == Byte.class) {
                v = (byte) n;
            } else if (t == boolean.class || t == Boolean.class) {
                v = n != 0;
            }
        }
        f.set(entity, v);
    }
}
