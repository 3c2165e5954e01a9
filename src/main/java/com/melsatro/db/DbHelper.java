/*
 * Creates and upgrades the app's SQLite schema from table definition objects. onCreate builds four
 * tables through createTable, which turns a BaseTable's parameters and unique keys into one CREATE
 * TABLE statement. onUpgrade drops all four tables and calls onCreate again, so every upgrade
 * discards stored rows. The static helpers open the database through a new helper on each call.
 */
package com.melsatro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melsatro.db.tableDefinition.BaseTable;
import com.melsatro.db.tableDefinition.ParadaFrecuenteTable;
import com.melsatro.db.tableDefinition.ParadaTable;
import com.melsatro.db.tableDefinition.TableForeingKey;
import com.melsatro.db.tableDefinition.TableParameter;
import com.melsatro.db.tableDefinition.TripPersonTable;
import com.melsatro.db.tableDefinition.TripTable;

import java.util.List;

/**
 * Opens Melsatro.db at schema version 6 and builds each table's SQL from its BaseTable
 * definition.
 */
public class DbHelper extends SQLiteOpenHelper {
	
	public DbHelper(Context context) {
		super(context, "Melsatro.db", null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, new ParadaTable());
		createTable(db, new TripTable());
		createTable(db, new TripPersonTable());
		createTable(db, new ParadaFrecuenteTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets the drops succeed even for a table that was never created. Recreating
		// afterwards yields empty tables at the new version.
		db.execSQL(String.format("DROP TABLE IF EXISTS %s", "TripPerson"));
		db.execSQL(String.format("DROP TABLE IF EXISTS %s", "Trip"));
		db.execSQL(String.format("DROP TABLE IF EXISTS %s", "Parada"));
		db.execSQL(String.format("DROP TABLE IF EXISTS %s", "ParadaFrecuente"));
		onCreate(db);
	}
	
	private void createTable(SQLiteDatabase db, BaseTable table){
		StringBuilder builder = new StringBuilder();
		// For example, id INTEGER (not null, primary key, autoincrement) plus codigo TEXT, with
		// unique key codigo, yields "Create Table T (id INTEGER NOT NULL Primary Key
		// AUTOINCREMENT,codigo TEXT, UNIQUE (codigo) ON CONFLICT REPLACE )".
		builder.append("Create Table ").append(table.getTableName()).append(" (");
		boolean first = true;
		String constraints = "";
		for (TableParameter parameter : (List<TableParameter>) table.getParameters()) {
			if(!first) builder.append(",");
			
			builder.append(parameter.getFieldName()).append(" " + parameter.getFieldType());
			
			if(!parameter.allowNulls()) builder.append(" NOT NULL");
			if(parameter.isPrimaryKey()) builder.append(" Primary Key");
			if(parameter.isAutoIncrement()) builder.append(" AUTOINCREMENT");
			if(parameter.hasForeingKeys()){
				TableForeingKey foreingKey = parameter.getForeingKey();
				// Foreign keys are collected apart and appended after all columns, because SQLite
				// accepts table constraints only after the column definitions.
				constraints += String.format(", FOREIGN KEY (%s) REFERENCES %s(%s)", parameter.getFieldName(), foreingKey.getTableName(), foreingKey.getFieldName());
			}

			first = false;
		}
		builder.append(constraints);
		
		List<String> uniqueKeyNames = table.uniqueKeyNames();
		// A null or empty list adds no UNIQUE clause at all.
		if(uniqueKeyNames != null && uniqueKeyNames.size() > 0){
			builder.append(", UNIQUE (");
			
			boolean firstUnique = true;
			for (String keyName : uniqueKeyNames) {
				builder.append(firstUnique ? keyName : ", " + keyName);
				
				firstUnique = false;
			}
			
			// With ON CONFLICT REPLACE, an insert that repeats the unique key deletes the old row
			// and stores the new one.
			builder.append(") ON CONFLICT REPLACE ");
		}
		
		builder.append(")");
		db.execSQL(builder.toString());
	}
	
	public static SQLiteDatabase getWritableDb(Context context){
		return new DbHelper(context).getWritableDatabase();
	}
    public static SQLiteDatabase getReadableDb(Context context){
		return new DbHelper(context).getReadableDatabase();
	}
}
