package com.calnenex.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * A database table described by its name and columns, turned into its create statement.
 */
public class Table {
	private String name;
	private List<ColumnDef> columns = new ArrayList<ColumnDef>();

	public Table(String name) {
		this.name = name;
	}

	public Table addColumn(ColumnDef column) {
		columns.add(column);
		return this;
	}

	/**
	 * "create table if not exists name (col1, col2, ...)" with each column written by its toSql().
	 */
	public String toCreateSql() {
		StringBuilder sql = new StringBuilder("create table if not exists ");
		sql.append(name).append(" (");
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(columns.get(i).toSql());
		}
		sql.append(")");
		return sql.toString();
	}
}
