/**
 * Stand-in for the xUtils 2 library (not served by any registry): stores entity objects in an
 * Android SQLite database. Each entity class is one table named after the class
 * (com_x_Outer$Inner); its non-static fields of type String, int, long and float are the
 * columns, and the @Id field is the primary key (an int or long id is auto-increment and is
 * filled in on save). All values go in as SQL parameters. One instance is kept per database file.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or reuses) the database of the config. When the stored version differs from the
     * config's, the upgrade listener runs (not for a new file) and the new version is stored.
     */
    public static synchronized DbUtils create(DaoConfig config) {
        File file = config.dbDir != null ? new File(config.dbDir, config.dbName)
                : config.context.getDatabasePath(config.dbName);
        String key = file.getAbsolutePath();
        DbUtils db = INSTANCES.get(key);
        if (db == null) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            INSTANCES.put(key, db);
        }
        int oldVersion = db.database.getVersion();
        if (oldVersion != config.dbVersion) {
            // With no upgrade listener this stub only stores the new version; xUtils 2 instead
            // drops every table (dropDb) when an existing file's version changes and no listener
            // is set.
            if (oldVersion != 0 && config.upgradeListener != null) {
                config.upgradeListener.onUpgrade(db, oldVersion, config.dbVersion);
            }
            db.database.setVersion(config.dbVersion);
        }
        return db;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(table.name)).append(" (").append(quote(table.id.getName()));
        if (table.autoIncrement) {
            sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        } else {
            sql.append(' ').append(sqlType(table.id.getType())).append(" PRIMARY KEY");
        }
        for (Field column : table.columns) {
            sql.append(", ").append(quote(column.getName())).append(' ')
                    .append(sqlType(column.getType()));
        }
        sql.append(')');
        execute(sql.toString(), new ArrayList<Object>(), false);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execute("DROP TABLE IF EXISTS " + quote(table(entityType).name), new ArrayList<Object>(),
                false);
    }

    /** Drops every table of this database. */
    public void dropDb() throws DbException {
        List<String> names = new ArrayList<String>();
        Cursor cursor = query("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name <> 'sqlite_sequence' AND name <> 'android_metadata'", new String[0]);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            execute("DROP TABLE IF EXISTS " + quote(name), new ArrayList<Object>(), false);
        }
    }

    /** Inserts the entity; a duplicate primary key fails. An auto-increment id is set back. */
    public void save(Object entity) throws DbException {
        // Unlike xUtils 2, whose save first creates the entity's table when it is missing, this
        // stub inserts straight away, so saving before createTableIfNotExist fails with
        // DbException.
        Table table = table(entity.getClass());
        List<Field> fields = new ArrayList<Field>();
        if (!table.autoIncrement) {
            fields.add(table.id);
        }
        fields.addAll(table.columns);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field field : fields) {
            if (names.length() > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append(quote(field.getName()));
            marks.append('?');
            args.add(get(field, entity));
        }
        long rowId = execute("INSERT INTO " + quote(table.name) + " (" + names + ") VALUES ("
                + marks + ")", args, true);
        if (table.autoIncrement) {
            try {
                if (table.id.getType() == int.class) {
                    table.id.setInt(entity, (int) rowId);
                } else {
                    table.id.setLong(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Updates the row with the entity's id: the named columns, or all when none are named. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        Table table = table(entity.getClass());
        update(entity, table, idWhere(table, entity), updateColumnNames);
    }

    /** Updates every row matching the where clause; the id column is never written. */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames)
            throws DbException {
        update(entity, table(entity.getClass()), whereBuilder, updateColumnNames);
    }

    public void updateAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                update(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private void update(Object entity, Table table, WhereBuilder whereBuilder,
            String[] updateColumnNames) throws DbException {
        StringBuilder sets = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field field : table.columns) {
            if (updateColumnNames.length > 0 && !contains(updateColumnNames, field.getName())) {
                continue;
            }
            if (sets.length() > 0) {
                sets.append(", ");
            }
            sets.append(quote(field.getName())).append(" = ?");
            args.add(get(field, entity));
        }
        if (sets.length() == 0) {
            return;
        }
        for (String arg : whereBuilder.getArgs()) {
            args.add(arg);
        }
        execute("UPDATE " + quote(table.name) + " SET " + sets + " WHERE "
                + whereBuilder.getWhereSql(), args, false);
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        Table table = table(entity.getClass());
        delete(table, idWhere(table, entity));
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        delete(table(entityType), whereBuilder);
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        Table table = table(entityType);
        if (idValue == null) {
            throw new DbException("id value is null: " + table.name);
        }
        delete(table, WhereBuilder.b(table.id.getName(), "=", idValue));
    }

    /** Deletes each entity by its id; a null or empty list does nothing. */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Deletes every row of the entity's table. */
    public void deleteAll(Class<?> entityType) throws DbException {
        execute("DELETE FROM " + quote(table(entityType).name), new ArrayList<Object>(), false);
    }

    private void delete(Table table, WhereBuilder whereBuilder) throws DbException {
        List<Object> args = new ArrayList<Object>();
        for (String arg : whereBuilder.getArgs()) {
            args.add(arg);
        }
        execute("DELETE FROM " + quote(table.name) + " WHERE " + whereBuilder.getWhereSql(),
                args, false);
    }

    public long count(Class<?> entityType) throws DbException {
        Cursor cursor = query("SELECT COUNT(*) FROM " + quote(table(entityType).name),
                new String[0]);
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /** The row with this id, or null. */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table table = table(entityType);
        List<T> list = find(entityType, table,
                WhereBuilder.b(table.id.getName(), "=", idValue), true);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first matching row, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        List<T> list = find(entityType, table(entityType), selector.getWhereBuilder(), true);
        return list.isEmpty() ? null : list.get(0);
    }

    /** All matching rows (an empty list when none). */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        return find(entityType, table(entityType), selector.getWhereBuilder(), false);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return find(entityType, table(entityType), null, false);
    }

    /**
     * Runs the selector's column expressions (see Selector.select) and returns the first row, or
     * null when there is none. An aggregate over no rows gives one row of NULLs.
     */
    public DbModel findDbModelFirst(Selector selector) throws DbException {
        String[] expressions = selector.getColumnExpressions();
        StringBuilder sql = new StringBuilder("SELECT ");
        if (expressions == null || expressions.length == 0) {
            sql.append('*');
        } else {
            for (int i = 0; i < expressions.length; i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(expressions[i]);
            }
        }
        sql.append(" FROM ").append(quote(table(selector.getEntityType()).name));
        String[] args = appendWhere(sql, selector.getWhereBuilder());
        sql.append(" LIMIT 1");
        Cursor cursor = query(sql.toString(), args);
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            DbModel model = new DbModel();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String value;
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        value = null;
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        value = String.valueOf(cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        value = String.valueOf(cursor.getDouble(i));
                        break;
                    default:
                        value = cursor.getString(i);
                        break;
                }
                model.add(cursor.getColumnName(i), value);
            }
            return model;
        } finally {
            cursor.close();
        }
    }

    /** Runs a raw query without parameters; the caller closes the cursor. */
    public Cursor execQuery(String sql) throws DbException {
        return query(sql, new String[0]);
    }

    private <T> List<T> find(Class<T> entityType, Table table, WhereBuilder whereBuilder,
            boolean firstOnly) throws DbException {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
        String[] args = appendWhere(sql, whereBuilder);
        if (firstOnly) {
            sql.append(" LIMIT 1");
        }
        List<T> list = new ArrayList<T>();
        // A missing table makes this query throw DbException here, whereas xUtils 2's findById,
        // findFirst and findAll return null for a table that does not exist.
        Cursor cursor = query(sql.toString(), args);
        try {
            while (cursor.moveToNext()) {
                list.add(read(entityType, table, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String[] appendWhere(StringBuilder sql, WhereBuilder whereBuilder) {
        if (whereBuilder == null) {
            return new String[0];
        }
        sql.append(" WHERE ").append(whereBuilder.getWhereSql());
        return whereBuilder.getArgs();
    }

    private static <T> T read(Class<T> entityType, Table table, Cursor cursor)
            throws DbException {
        try {
            java.lang.reflect.Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field field = table.byName.get(cursor.getColumnName(i));
                if (field == null) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(entity, cursor.getString(i));
                } else if (type == int.class) {
                    field.setInt(entity, cursor.getInt(i));
                } else if (type == long.class) {
                    field.setLong(entity, cursor.getLong(i));
                } else {
                    field.setFloat(entity, cursor.getFloat(i));
                }
            }
            return entity;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static WhereBuilder idWhere(Table table, Object entity) throws DbException {
        Object idValue = get(table.id, entity);
        if (idValue == null) {
            throw new DbException("id value is null: " + entity);
        }
        return WhereBuilder.b(table.id.getName(), "=", idValue);
    }

    /** Runs the query at once (getCount), so that an SQL error surfaces here as DbException. */
    private Cursor query(String sql, String[] args) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            cursor.getCount();
            return cursor;
        } catch (SQLException e) {
            if (cursor != null) {
                cursor.close();
            }
            throw new DbException(e);
        }
    }

    /** Runs one statement with typed parameters; returns the new row id for an insert. */
    private long execute(String sql, List<Object> args, boolean insert) throws DbException {
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql);
            for (int i = 0; i < args.size(); i++) {
                Object value = args.get(i);
                if (value == null) {
                    statement.bindNull(i + 1);
                } else if (value instanceof String) {
                    statement.bindString(i + 1, (String) value);
                } else if (value instanceof Float) {
                    statement.bindDouble(i + 1, (Float) value);
                } else {
                    statement.bindLong(i + 1, ((Number) value).longValue());
                }
            }
            if (insert) {
                long rowId = statement.executeInsert();
                if (rowId == -1) {
                    throw new DbException("insert failed: " + sql);
                }
                return rowId;
            }
            statement.execute();
            return 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    private static Object get(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (n.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static boolean isColumnType(Class<?> type) {
        return type == String.class || type == int.class || type == long.class
                || type == float.class;
    }

    private static synchronized Table table(Class<?> entityType) throws DbException {
        Table table = TABLES.get(entityType);
        if (table == null) {
            table = new Table(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    /** Column layout of one entity class. */
    private static class Table {
        final String name;
        Field id;
        final boolean autoIncrement;
        final List<Field> columns = new ArrayList<Field>();
        final Map<String, Field> byName = new HashMap<String, Field>();

        Table(Class<?> entityType) throws DbException {
            name = entityType.getName().replace('.', '_');
            for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Fields of any other type, such as boolean or Date, are skipped without
                    // notice here, while xUtils 2 stores them through its column converters.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || !isColumnType(field.getType())
                            || byName.containsKey(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    byName.put(field.getName(), field);
                    if (field.getAnnotation(Id.class) != null) {
                        id = field;
                    } else {
                        columns.add(field);
                    }
                }
            }
            if (id == null) {
                throw new DbException("no @Id field in " + entityType.getName());
            }
            autoIncrement = id.getType() == int.class || id.getType() == long.class;
        }
    }

    /** Where the database lives, its version, and what runs when the version changes. */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private String dbDir;
        private DbUpgradeListener upgradeListener;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        /** Directory of the database file; by default the app's databases directory. */
        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }

        public void setDbUpgradeListener(DbUpgradeListener upgradeListener) {
            this.upgradeListener = upgradeListener;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
