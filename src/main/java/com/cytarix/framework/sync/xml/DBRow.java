package com.cytarix.framework.sync.xml;

import java.util.List;

/**
 * 同步 xml 中的一行
 */
public class DBRow {
	private String tableName;
	private List<DBColumn> columns;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<DBColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<DBColumn> columns) {
		this.columns = columns;
	}
}
