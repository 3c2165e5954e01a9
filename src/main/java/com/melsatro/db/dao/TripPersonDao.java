/*
 * Maps TripPerson objects to rows of the TripPerson table and back. Every column lookup goes
 * through getColumnIndex, which prepends _prefix when it is set. getAddValues writes the same
 * columns that getEntity reads, except Id.
 */
package com.melsatro.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsatro.db.tableDefinition.TripPersonTable;
import com.melsatro.entities.TripPerson;

public class TripPersonDao extends BaseDao {

	/**
	 * When non-null, this is prepended to every column name in lookups; null means plain column
	 * names are used.
	 */
	private String _prefix;

	public TripPersonDao(SQLiteDatabase db) {
		super(db, new TripPersonTable());
	}

	/**
	 * Reads only the cursor's current row. The Seat column fills seatNumber, and CanResend is true
	 * for any non-zero value.
	 */
	protected TripPerson getEntity(Cursor c) {
		TripPerson tripPerson = new TripPerson();
		tripPerson
				.setId(c.getLong(getColumnIndex(c, "Id")));
		tripPerson.setTripId(c.getLong(getColumnIndex(c, "TripId")));
		tripPerson.setExternalId(c.getLong(getColumnIndex(c,
				"ExternalId")));

		tripPerson
				.setDniType(c.getInt(getColumnIndex(c, "DniType")));
		tripPerson.setDniTypeDescription(c.getString(getColumnIndex(c,
				"DniTypeDescription")));
		tripPerson.setDni(c.getString(getColumnIndex(c, "Dni")));
		tripPerson.setFirstName(c.getString(getColumnIndex(c,
				"FirstName")));
		tripPerson.setLastName(c.getString(getColumnIndex(c,
				"LastName")));
		tripPerson
				.setSeatNumber(c.getString(getColumnIndex(c, "Seat")));
		tripPerson.setStatus(c.getString(getColumnIndex(c, "Status")));
		tripPerson.setTicketIdentifier(c.getString(getColumnIndex(c,
				"TicketIdentifier")));
		tripPerson.setCanResend(c.getInt(getColumnIndex(c, "CanResend")) != 0);
		tripPerson.setNationality(c.getString(getColumnIndex(c,
				"Nationality")));
		return tripPerson;
	}

	// columns may be looked up with an optional prefix
	private int getColumnIndex(Cursor c, String columnName) {
		// Example: with _prefix "p_", a lookup of "Dni" asks the cursor for "p_Dni". A name the
		// cursor lacks gives getColumnIndex's -1.
		if (_prefix == null)
			return c.getColumnIndex(columnName);

		return c.getColumnIndex(_prefix + columnName);
	}

	/**
	 * TripId must already hold the parent trip's row id, as TripDao.add sets it. Id is omitted so
	 * the autoincrement key assigns it. CanResend is put as a boolean, which SQLite stores as 1 or
	 * 0.
	 */
	public ContentValues getAddValues(TripPerson tripPerson) {
		ContentValues values = new ContentValues();
		values.put("TripId", tripPerson.getTripId());
		values.put("ExternalId", tripPerson.getExternalId());
		values.put("DniType", tripPerson.getDniType());
		values.put("DniTypeDescription",
				tripPerson.getDniTypeDescription());
		values.put("Dni", tripPerson.getDni());
		values.put("FirstName", tripPerson.getFirstName());
		values.put("LastName", tripPerson.getLastName());
		values.put("Seat", tripPerson.getSeatNumber());
		values.put("Status", tripPerson.getStatus());
		values.put("TicketIdentifier", tripPerson.getTicketIdentifier());
		values.put("CanResend", tripPerson.isCanResend());
		values.put("Nationality", tripPerson.getNationality());
		return values;
	}

	/**
	 * Casts and delegates, so a non-TripPerson argument throws ClassCastException.
	 */
	@Override
	public ContentValues getAddValues(Object entity) {
		return getAddValues((TripPerson) entity);
	}
}
