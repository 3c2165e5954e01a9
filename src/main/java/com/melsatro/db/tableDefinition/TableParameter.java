/*
 * Describes one column of a table definition: its name, SQLite type, nullability, primary key and
 * autoincrement flags, and an optional foreign key. Every setter returns this, so table classes
 * can build a column in a single chained expression.
 */
package com.melsatro.db.tableDefinition;

public class TableParameter {
	private String fieldName;
	private Object fieldType;
	/**
	 * Unset options keep these defaults: nullable, not a key, not autoincrement, and no foreign
	 * key.
	 */
	private boolean allowNulls = true;
	private boolean isPrimaryKey = false;
	private TableForeingKey foreingKey = null;
	private boolean autoIncrement = false;

	public String getFieldName() {
		return fieldName;
	}

	public Object getFieldType() {
		return fieldType;
	}

	public boolean allowNulls() {
		return allowNulls;
	}

	public boolean isPrimaryKey() {
		return isPrimaryKey;
	}

	/**
	 * True only after SetForeingKey has been given a non-null key.
	 */
	public boolean hasForeingKeys() {
		return foreingKey != null;
	}

	public TableForeingKey getForeingKey() {
		return foreingKey;
	}

	public TableParameter SetForeingKey(TableForeingKey foreingKey) {
		this.foreingKey = foreingKey;
		return this;
	}

	public TableParameter setAllowNulls(boolean allowNulls) {
		this.allowNulls = allowNulls;
		return this;
	}

	public TableParameter setFieldType(String fieldType) {
		this.fieldType = fieldType;
		return this;
	}

	public TableParameter setFieldName(String fieldName) {
		this.fieldName = fieldName;
		return this;
	}

	public TableParameter setIsPrimaryKey(boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
		return this;
	}

	public boolean isAutoIncrement() {
		return this.autoIncrement;
	}

	public TableParameter setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
		return this;
	}
}
