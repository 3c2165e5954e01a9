/*
 * Counts how often each stop code is searched, using the ParadaFrecuente table. add tries to
 * insert each entry. When an insert throws, add instead increments the existing row's quantity and
 * sets its lastSearch to now, all in one transaction. getAll lists entries most recent first and
 * can leave out one code. Unlike the other DAOs it does not extend BaseDao, and keeps its own db
 * and table fields.
 */
package com.melsatro.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsatro.db.tableDefinition.BaseTable;
import com.melsatro.db.tableDefinition.ParadaFrecuenteTable;
import com.melsatro.entities.ParadaFrecuente;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ParadaFrecuenteDao {

	protected SQLiteDatabase db;
	protected BaseTable table;

	public ParadaFrecuenteDao(SQLiteDatabase db) {
		this.db = db;
		this.table =new ParadaFrecuenteTable();
	}

	public void add(List list){

		if(db.isReadOnly()){
			throw new UnsupportedOperationException("DB is in ReadMode");
		}

		db.beginTransaction();
		try {
			for (ParadaFrecuente parada : (List<ParadaFrecuente>) list) {
				try {
					ContentValues values = getAddValues(parada);
					// With CONFLICT_NONE, insertWithOnConflict throws on a constraint violation
					// instead of returning -1. That throw is what sends a repeated code to the
					// catch below.
					db.insertWithOnConflict("ParadaFrecuente", null, values, SQLiteDatabase.CONFLICT_NONE);
				}catch (Exception e){
					// Insert failed: bump the existing row's counter and last search time instead
					String update = String.format("UPDATE %s SET %s = %<s + 1, %s = ? WHERE %s = ?", "ParadaFrecuente", "quantity", "lastSearch", "codigo");
					db.execSQL(update, new Object[]{DateUtils.getActualDateTime().getTimeInMillis(), parada.getCodigo()});
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception ex){
			AppLog.e("ParadaFrecuenteDao", "Error Mass insert", ex);
			// If the fallback update itself fails, the error is logged and rethrown, and the whole
			// batch rolls back.
			throw ex;
		} finally{
			db.endTransaction();
		}
	}

	public List getAll(String exclude){
		List resultList = new ArrayList();
		Cursor cursor = null;
		try {
			// A null exclude returns every row; otherwise rows whose codigo equals exclude are
			// left out.
			String selection = exclude == null ? null : String.format("%s != ?", "codigo");
			String[] selectionArgs = exclude == null ? null : new String[]{exclude};
			// Example: rows A (lastSearch 200, quantity 1), B (100, 5) and C (200, 3) return as C,
			// A, B, since quantity only breaks ties in lastSearch.
			cursor = db.query(table.getTableName(), null, selection, selectionArgs, null, null, "lastSearch DESC,quantity DESC", null);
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

	public ContentValues getAddValues(ParadaFrecuente parada) {
		ContentValues values = new ContentValues();

		values.put("codigo", parada.getCodigo());
		values.put("lastSearch", parada.getLastSearch());
		values.put("quantity", parada.getQuantity());

		return values;
	}

	protected ParadaFrecuente getEntity(Cursor cursor) {
		ParadaFrecuente parada = new ParadaFrecuente();

		parada.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
		parada.setLastSearch(cursor.getLong(cursor.getColumnIndex("lastSearch")));
		parada.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));

		return parada;
	}

}
