/*
 * Base class for table DAOs that share one open database and one table definition. add inserts a
 * list in a single transaction, deleteAll empties the table, and getAll reads every row.
 * Subclasses supply the row mapping in getAddValues and getEntity.
 */
package com.melsatro.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsatro.db.tableDefinition.BaseTable;
import com.melsatro.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao {
    private static String TAG = "BaseDao";

	protected SQLiteDatabase db;
	protected BaseTable table;

	public BaseDao(SQLiteDatabase db, BaseTable table) {
		this.db = db;
		this.table =table;
	}

	public void add(List list){

		// A read-only database is rejected before any transaction starts.
		if(db.isReadOnly()){
			throw new UnsupportedOperationException("DB is in ReadMode");
		}

		db.beginTransaction();
		try {
			for (Object entity : list) {
				ContentValues values = getAddValues(entity);
				// SQLiteDatabase.insert returns -1 instead of throwing when a row breaks a
				// constraint, so such rows are skipped without notice.
				db.insert(table.getTableName(), null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex){
            AppLog.e(TAG, "Error Mass insert", ex);
			throw ex;
		} finally{
			// If setTransactionSuccessful was not reached, ending the transaction rolls back every
			// insert made by this call.
			db.endTransaction();
		}
	}

	public abstract ContentValues getAddValues(Object entity);

	public void deleteAll(){
		if(db.isReadOnly()){
			throw new UnsupportedOperationException("DB is in ReadMode");
		}

		db.beginTransaction();
		try {
			db.delete(table.getTableName(), null, null);
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	public List getAll(){
		List resultList = new ArrayList();
		Cursor cursor = null;
		try {
			// No ordering is requested, so row order is up to SQLite. An empty table yields an
			// empty list, never null.
			cursor = db.query(table.getTableName(), null, null, null, null, null, null, null);
			if(cursor != null && cursor.getCount() != 0){
				while(cursor.moveToNext()){
					Object entity = getEntity(cursor);
					resultList.add(entity);
				}
			}
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return resultList;
	}
	
	protected abstract Object getEntity(Cursor cursor);
}
