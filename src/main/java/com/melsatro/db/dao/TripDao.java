/*
 * Maps Trip objects to rows of the Trip table and back, and keeps each trip's passengers in the
 * TripPerson table through TripPersonDao. On write, add turns each trip into a row with
 * getAddValues and stamps the new row id on the trip's passengers before inserting them, all in
 * one transaction. On read, getAll builds a trip from each cursor row with getEntity, then loads
 * all passengers once and splits them among the trips by TripId. Departure and arrival places are
 * stored as columns on the trip row, not as references.
 */
package com.melsatro.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsatro.db.tableDefinition.TripTable;
import com.melsatro.entities.CompanyImage;
import com.melsatro.entities.Parada;
import com.melsatro.entities.Trip;
import com.melsatro.entities.TripPerson;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class TripDao extends BaseDao {
	public TripDao(SQLiteDatabase db) {
		super(db, new TripTable());
	}

	/**
	 * Builds the column values for one trip. Id is not set here, so the table's autoincrement key
	 * assigns it. DeparturePlace and ArrivalPlace must be non-null, or the getter chains throw
	 * NullPointerException.
	 */
	public ContentValues getAddValues(Trip trip) {
		ContentValues values = new ContentValues();

		values.put("TicketId", trip.getTicketId());

		values.put("DeparturePlaceId", trip.getDeparturePlace().getId());
		values.put("DeparturePlaceName", trip.getDeparturePlace()
				.getDescripcion());
		values.put("DeparturePlaceLatitude", trip.getDeparturePlace()
				.getLatitude());
		values.put("DeparturePlaceLongitude", trip.getDeparturePlace()
				.getLongitude());
		
		// A missing date is written as 0 rather than NULL, so such a trip reads back through
		// getDateFromMilis(0).
		values.put(
				"DepartureDate",
				trip.getDepartureDate() != null ? trip.getDepartureDate()
						.getTimeInMillis() : 0);

		values.put("ArrivalPlaceId", trip.getArrivalPlace().getId());
		
		values.put(
				"ArrivalDate",
				trip.getArrivalDate() != null ? trip.getArrivalDate()
						.getTimeInMillis() : 0);
		
		values.put("ArrivalPlaceName", trip.getArrivalPlace()
				.getDescripcion());
		values.put("ArrivalPlaceLatitude", trip.getArrivalPlace()
				.getLatitude());
		values.put("ArrivalPlaceLongitude", trip.getArrivalPlace()
				.getLongitude());
		// With no company image, the CompanyImage column is left out of the insert entirely.
		if(trip.getCompanyImage()!=null)
			values.put("CompanyImage", trip.getCompanyImage().getImageKey());
		values.put("CompanyImageURL", trip.getCompanyImageURL());
		values.put("ServiceId", trip.getServiceId());
		values.put("Quality", trip.getQuality());
		values.put("Status", trip.getStatus());
		values.put("MercadoPagoCode", trip.getMercadoPagoCode());
		values.put("RefundEnabled", trip.getRefundEnabled());
		values.put("AcceptEticket", trip.getAcceptEticket());
		return values;
	}

	/**
	 * Rebuilds a trip from the cursor's current row without moving the cursor; passengers are not
	 * read here. Two Parada objects are rebuilt from the place columns, and a CompanyImage object
	 * is always attached, even for rows written without one.
	 */
	@Override
	protected Trip getEntity(Cursor c) {
		Trip trip = new Trip();
		trip.setId(c.getLong(c.getColumnIndex("Id")));
		trip.setTicketId(c.getLong(c.getColumnIndex("TicketId")));

		Parada departurePlace = new Parada();
		departurePlace.setId(c.getLong(c
				.getColumnIndex("DeparturePlaceId")));
		departurePlace.setDescripcion(c.getString(c
				.getColumnIndex("DeparturePlaceName")));
		departurePlace.setLatitude(c.getDouble(c
				.getColumnIndex("DeparturePlaceLatitude")));
		departurePlace.setLongitude(c.getDouble(c.getColumnIndex("DeparturePlaceLongitude")));
		trip.setDeparturePlace(departurePlace);

		Parada arrivalPlace = new Parada();
		arrivalPlace.setId(c.getLong(c.getColumnIndex("ArrivalPlaceId")));
		arrivalPlace.setDescripcion(c.getString(c
				.getColumnIndex("ArrivalPlaceName")));
		arrivalPlace.setLatitude(c.getDouble(c
				.getColumnIndex("ArrivalPlaceLatitude")));
		arrivalPlace.setLongitude(c.getDouble(c
				.getColumnIndex("ArrivalPlaceLongitude")));
		trip.setArrivalPlace(arrivalPlace);
		
		trip.setDepartureDate(DateUtils.getDateFromMilis(c.getLong(c.getColumnIndex("DepartureDate"))));
		trip.setArrivalDate(DateUtils.getDateFromMilis(c.getLong(c.getColumnIndex("ArrivalDate"))));
		
		CompanyImage companyImage = new CompanyImage();
		companyImage.setImageKey(c.getString(c.getColumnIndex("CompanyImage")));
		trip.setCompanyImage(companyImage);
		trip.setCompanyImageURL(c.getString(c.getColumnIndex("CompanyImageURL")));
		trip.setServiceId(c.getLong(c.getColumnIndex("ServiceId")));
		trip.setQuality(c.getString(c.getColumnIndex("Quality")));
		trip.setMercadoPagoCode(c.getString(c.getColumnIndex("MercadoPagoCode")));
		// Boolean flags are stored as integers, so any non-zero value reads back as true.
		trip.setRefundEnabled(c.getInt(c.getColumnIndex("RefundEnabled")) != 0);
		trip.setAcceptEticket(c.getInt(c.getColumnIndex("AcceptEticket")) != 0);
		return trip;
	}

	@Override
	public void add(List list) {
		// This check runs before the transaction starts, so a read-only database fails at once and
		// no rows are touched.
		if (db.isReadOnly())
			throw new UnsupportedOperationException("DB is in ReadMode");
		db.beginTransaction();
		try {
			TripPersonDao tripPersonDao = new TripPersonDao(db);
			List<TripPerson> tripPersons;
			// Each element is cast to Trip. Any other type raises ClassCastException, which is
			// logged and rethrown, and the rows from this call are rolled back.
			for (Object obj : list) {
				Trip trip = (Trip) obj;
				// insertOrThrow returns the new row id, which becomes TripId for each of this trip's
				// passengers; a failed insert throws and rolls the whole call back.
				long tripId = db.insertOrThrow(table.getTableName(), null,
						getAddValues(trip));

				// Passenger rows need the parent id, so TripId is set on each passenger before
				// tripPersonDao.add is called. A null or empty passenger list skips the child
				// insert.
				if (trip.getPassengers() != null
						&& trip.getPassengers().size() > 0) {
					tripPersons = trip.getPassengers();
					for (TripPerson tripPerson : tripPersons)
						tripPerson.setTripId(tripId);
					tripPersonDao.add(tripPersons);
				}
			}

			// This line is reached only when every insert succeeded. The endTransaction in finally
			// then commits; on any other path it rolls back.
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			AppLog.e("TripDao", "Error Mass insert", ex);
			throw ex;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public List getAll() {
		List list = new ArrayList();
		Cursor c = null;
		try {
			String dateColumn = "DepartureDate";
			// Sorts by newest departure first. Trips stored with a missing date (0) sort after any
			// trip with a positive timestamp.
			c = db.query(table.getTableName(), null, null, null, null, null,
					dateColumn + " DESC", null);
			if (c == null || c.getCount() == 0)
				return list;

			TripPersonDao tripPersonDao = new TripPersonDao(db);
			// All passenger rows are loaded once, up front. Each trip then scans this whole list,
			// so the cost grows with trips × passengers.
			List<TripPerson> tripPersons = tripPersonDao.getAll();

			while (c.moveToNext()) {
				Trip trip = getEntity(c);

				// attach the passengers stored for this trip
				if (tripPersons != null && tripPersons.size() > 0) {
					List<TripPerson> selectedTripPersons = new ArrayList();
					for (TripPerson tripPerson : tripPersons) {
						if (tripPerson.getTripId() == trip.getId())
							selectedTripPersons.add(tripPerson);
					}

					trip.setPassengers(selectedTripPersons);
				}
				list.add(trip);
			}
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}	
	
	/**
	 * Casts and delegates to the Trip overload, so a non-Trip argument throws ClassCastException.
	 */
	@Override
	public ContentValues getAddValues(Object obj) {
		return getAddValues((Trip) obj);
	}
}
