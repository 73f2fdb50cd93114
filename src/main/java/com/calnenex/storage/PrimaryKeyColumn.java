package com.calnenex.storage;

/**
 * Integer primary key column; with autoIncrement set it is written as "autoincrement" too.
 */
public class PrimaryKeyColumn extends ColumnDef {
	boolean autoIncrement = false;

	public PrimaryKeyColumn(String columnName) {
		super(columnName, ColumnType.INTEGER);
		primaryKey = true;
	}

	@Override
	public String toSql() {
		String sql = super.toSql();
		if (autoIncrement) {
			sql += " autoincrement";
		}
		return sql;
	}
}
