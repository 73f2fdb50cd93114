/**
 * Stand-in for the xUtils 2 library (not served by any registry): builds a WHERE clause of
 * "column op ?" terms joined by AND / OR; the values stay apart as SQL parameters. "!=" is
 * written as "<>", and a null value with "=" / "!=" becomes IS NULL / IS NOT NULL.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(null, columnName, op, value);
        return builder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append("AND", columnName, op, value);
        return this;
    }

    WhereBuilder or(String columnName, String op, Object value) {
        append("OR", columnName, op, value);
        return this;
    }

    private void append(String conj, String columnName, String op, Object value) {
        if (conj != null) {
            sql.append(' ').append(conj).append(' ');
        }
        sql.append('"').append(columnName).append('"');
        String trimmed = op.trim();
        if (value == null) {
            if ("=".equals(trimmed)) {
                sql.append(" IS NULL");
                return;
            }
            if ("!=".equals(trimmed) || "<>".equals(trimmed)) {
                sql.append(" IS NOT NULL");
                return;
            }
        }
        if ("!=".equals(trimmed)) {
            trimmed = "<>";
        }
        sql.append(' ').append(trimmed).append(" ?");
        args.add(String.valueOf(value));
    }

    /** The clause without the WHERE keyword; used by DbUtils. */
    public String getWhereSql() {
        return sql.toString();
    }

    /** The parameter values in the order of the clause's '?'; used by DbUtils. */
    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
