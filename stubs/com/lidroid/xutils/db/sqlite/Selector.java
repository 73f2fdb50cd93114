/**
 * Stand-in for the xUtils 2 library (not served by any registry): a query on one entity table,
 * with WHERE terms (see WhereBuilder) and, after select(...), a list of column expressions such
 * as "sum(stepValue)" for DbUtils.findDbModelFirst.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private String[] columnExpressions;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        whereBuilder.or(columnName, op, value);
        return this;
    }

    public Selector select(String... columnExpressions) {
        this.columnExpressions = columnExpressions;
        return this;
    }

    /** Used by DbUtils. */
    public Class<?> getEntityType() {
        return entityType;
    }

    /** Null when no WHERE term was given; used by DbUtils. */
    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    /** Null when all columns are selected; used by DbUtils. */
    public String[] getColumnExpressions() {
        return columnExpressions;
    }
}
