/*
 * Defines the Trip table used by TripDao: the Id key plus one column for each value that
 * getAddValues writes. Departure and arrival places are copied into the row as id, name and
 * coordinates rather than linked by a foreign key. Passengers live in the TripPerson table, which
 * points back to Id.
 */
package com.melsatro.db.tableDefinition;

import java.util.ArrayList;
import java.util.List;

public class TripTable extends BaseTable {

	public TripTable() {
		super("Trip");
	}

	@Override
	public List getParameters() {
		ArrayList parameters = new ArrayList();
		// Id is left out of inserts; the new value is what TripDao hands to each passenger as
		// TripId.
		parameters.add(new TableParameter().setFieldName("Id")
				.setAutoIncrement(true).setIsPrimaryKey(true)
				.setFieldType(DB_INTEGER));
		
		parameters
				.add(new TableParameter().setFieldName("TicketId").setFieldType(DB_INTEGER));
		
		parameters.add(new TableParameter().setFieldName("DeparturePlaceId")
				.setFieldType(DB_INTEGER));
		
		parameters.add(new TableParameter().setFieldName("DeparturePlaceName")
				.setFieldType(DB_TEXT));
		
		parameters.add(new TableParameter().setFieldName("DeparturePlaceLatitude")
				.setFieldType(DB_REAL));
		
		parameters.add(new TableParameter().setFieldName("DeparturePlaceLongitude")
				.setFieldType(DB_REAL));
		
		// Dates are stored as epoch milliseconds in INTEGER columns, with 0 written for a missing
		// date. DepartureDate is also the sort key for getAll.
		parameters.add(new TableParameter().setFieldName("DepartureDate")
				.setFieldType(DB_INTEGER));
		
		parameters.add(new TableParameter().setFieldName("ArrivalPlaceId")
				.setFieldType(DB_INTEGER));
		
		parameters.add(new TableParameter().setFieldName("ArrivalDate")
				.setFieldType(DB_INTEGER));
		
		
		parameters.add(new TableParameter().setFieldName("ArrivalPlaceName")
				.setFieldType(DB_TEXT));
		
		parameters.add(new TableParameter().setFieldName("ArrivalPlaceLatitude")
				.setFieldType(DB_REAL));
		
		parameters.add(new TableParameter().setFieldName("ArrivalPlaceLongitude")
				.setFieldType(DB_REAL));
		
		// CompanyImage stores only the image key; the URL has its own column.
		parameters
				.add(new TableParameter().setFieldName("CompanyImage").setFieldType(DB_TEXT));
		
		
		parameters
				.add(new TableParameter().setFieldName("CompanyImageURL").setFieldType(DB_TEXT));

		parameters
				.add(new TableParameter().setFieldName("ServiceId").setFieldType(DB_INTEGER));

		parameters
				.add(new TableParameter().setFieldName("Quality").setFieldType(DB_TEXT));
		
		parameters
				.add(new TableParameter().setFieldName("Status").setFieldType(DB_TEXT));

		parameters
				.add(new TableParameter().setFieldName("MercadoPagoCode").setFieldType(DB_TEXT));

		// RefundEnabled and AcceptEticket hold booleans as integers; TripDao reads any non-zero
		// value as true.
		parameters
				.add(new TableParameter().setFieldName("RefundEnabled").setFieldType(DB_INTEGER));

		parameters
				.add(new TableParameter().setFieldName("AcceptEticket").setFieldType(DB_INTEGER));
		
		return parameters;
	}

}
