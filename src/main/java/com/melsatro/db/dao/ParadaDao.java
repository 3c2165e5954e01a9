/*
 * Maps rows of the Parada table to and from Parada entities on top of BaseDao. add is overridden
 * so rows that clash with existing keys are skipped, and getAll is overridden so results come back
 * sorted by orden. getAddValues and getEntity handle the same ten columns, so a column added to
 * one must be added to the other.
 */
package com.melsatro.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsatro.db.tableDefinition.ParadaTable;
import com.melsatro.entities.Parada;
import com.melsatro.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class ParadaDao extends BaseDao {

	@Override
	public ContentValues getAddValues(Object entity) {
		// Sends any element to the Parada overload. An argument that is not a Parada throws
		// ClassCastException.
		return getAddValues((Parada) entity);
	}

	public ParadaDao(SQLiteDatabase db) {
		super(db, new ParadaTable());
	}

	@Override
	public void add(List entityList){
		if(db.isReadOnly()){
			throw new UnsupportedOperationException("DB is in ReadMode");
		}

		db.beginTransaction();
		try {
			for (Object entity : entityList) {
				ContentValues values = getAddValues((Parada) entity);
				// CONFLICT_IGNORE keeps the existing row when an insert breaks a constraint, and
				// the loop goes on. The table name is written out here rather than taken from
				// table.
				db.insertWithOnConflict("Parada", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex){
			AppLog.e("ParadaDao", "Error Mass insert", ex);
			throw ex;
		} finally{
			db.endTransaction();
		}
	}

	@Override
	public List getAll(){
		List resultList = new ArrayList();
		Cursor cursor = null;
		try {
			// Rows come back ordered by orden ascending, which is the ORDER BY default.
			cursor = db.query(table.getTableName(), null, null, null, null, null, "orden", null);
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

	public ContentValues getAddValues(Parada parada) {
		ContentValues values = new ContentValues();

		values.put("id", parada.getId());
		values.put("codigo", parada.getCodigo());
		values.put("descripcion", parada.getDescripcion());
		values.put("pais", parada.getPais());
		values.put("partido", parada.getPartido());
		values.put("provincia", parada.getProvincia());
		values.put("orden", parada.getOrden());
		values.put("lastSearch", parada.getLastSearch());
		// The entity's latitude and longitude are stored in the columns latitud and longitud.
		values.put("latitud", parada.getLatitude());
		values.put("longitud", parada.getLongitude());

		return values;
	}

	@Override
	protected Parada getEntity(Cursor cursor) {
		Parada parada = new Parada();

		// getColumnIndex returns -1 for an absent column, so these reads need the table to hold
		// every column that getAddValues writes.
		parada.setId(cursor.getLong(cursor.getColumnIndex("id")));
		parada.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
		parada.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
		parada.setPais(cursor.getString(cursor.getColumnIndex("pais")));
		parada.setPartido(cursor.getString(cursor.getColumnIndex("partido")));
		parada.setProvincia(cursor.getString(cursor.getColumnIndex("provincia")));
		parada.setOrden(cursor.getInt(cursor.getColumnIndex("orden")));
		parada.setLastSearch(cursor.getLong(cursor.getColumnIndex("lastSearch")));
		parada.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitud")));
		parada.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitud")));

		return parada;
	}

}
