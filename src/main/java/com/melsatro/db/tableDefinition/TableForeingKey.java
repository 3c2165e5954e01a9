/*
 * Names the column and the table that a foreign key points to. Setters return this so a key can be
 * built in one chain, as TripPersonTable does for Trip.Id.
 */
package com.melsatro.db.tableDefinition;

public class TableForeingKey {
	private String fieldName;
	private String tableName;
	public TableForeingKey setFieldName(String fieldName){
		this.fieldName = fieldName;
		return this;
	}
	
	public TableForeingKey setTableName(String tableName){
		this.tableName = tableName;
		return this;
	}
	
	public String getTableName()
	{
		return tableName;
	}
	
	public String getFieldName(){
		return fieldName;
	}
}
