/*
 * Base for table definitions: a table name plus a column list from getParameters, with SQLite type
 * names kept as constants for subclasses.
 */
package com.melsatro.db.tableDefinition;

import java.util.List;

public abstract class BaseTable {
	private String tableName;
	protected final String DB_INTEGER = "INTEGER";
	protected final String DB_NULL = "NULL";
	protected final String DB_REAL = "REAL";
	protected final String DB_TEXT = "TEXT";
	protected final String DB_BLOB = "BLOB";
	
	
	public BaseTable(String tableName){
		this.tableName = tableName;
	}
	
	public String getTableName(){
		return tableName;
	}
	
	public abstract List getParameters();
	
	/**
	 * Null means no unique keys; none of the table classes here override this.
	 */
	public List uniqueKeyNames(){
		return null;
	}
}
