/**
 * Stand-in for the xUtils 2 library (not served by any registry): one result row of
 * DbUtils.findDbModelFirst, keyed by the column name the query gave (e.g. "sum(stepValue)").
 * A NULL value reads as null from getString.
 */
package com.lidroid.xutils.db.table;

import java.util.HashMap;

public class DbModel {

    private final HashMap<String, String> values = new HashMap<String, String>();

    /** Used by DbUtils while reading the row. */
    public void add(String columnName, String value) {
        values.put(columnName, value);
    }

    public String getString(String columnName) {
        return values.get(columnName);
    }

    public int getInt(String columnName) {
        return Integer.parseInt(values.get(columnName));
    }

    public long getLong(String columnName) {
        return Long.parseLong(values.get(columnName));
    }

    public float getFloat(String columnName) {
        return Float.parseFloat(values.get(columnName));
    }
}
