/*
 * Defines the TripPerson table that holds each trip's passengers. Its column names are the ones
 * TripPersonDao reads and writes. Id is an autoincrement primary key, and TripId refers to Id in
 * the Trip table, tying each passenger to the row id that TripDao.add gets back.
 */
package com.melsatro.db.tableDefinition;

import java.util.ArrayList;
import java.util.List;

public class TripPersonTable extends BaseTable {

	public TripPersonTable() {
		super("TripPerson");
	}

	@Override
	public List getParameters() {
		ArrayList parameters = new ArrayList();
		parameters.add(new TableParameter().setFieldName("Id")
				.setAutoIncrement(true).setIsPrimaryKey(true)
				.setFieldType(DB_INTEGER));

		// No column here sets allowNulls, so all keep the nullable default, TripId included.
		parameters.add(new TableParameter().setFieldName("TripId")
				.SetForeingKey(new TableForeingKey().setFieldName("Id").setTableName("Trip"))
				.setFieldType(DB_INTEGER));

		parameters.add(new TableParameter().setFieldName("ExternalId")
				.setFieldType(DB_INTEGER));

		parameters.add(new TableParameter().setFieldName("DniType")
				.setFieldType(DB_INTEGER));

		parameters.add(new TableParameter()
				.setFieldName("DniTypeDescription").setFieldType(DB_TEXT));

		parameters
				.add(new TableParameter().setFieldName("Dni").setFieldType(DB_TEXT));

		parameters.add(new TableParameter().setFieldName("FirstName")
				.setFieldType(DB_TEXT));

		parameters.add(new TableParameter().setFieldName("LastName")
				.setFieldType(DB_TEXT));

		// Seat holds the value that TripPersonDao maps to seatNumber.
		parameters.add(new TableParameter().setFieldName("Seat")
				.setFieldType(DB_TEXT));

		parameters
				.add(new TableParameter().setFieldName("Status").setFieldType(DB_TEXT));

		parameters.add(new TableParameter().setFieldName("TicketIdentifier")
				.setFieldType(DB_TEXT));

		// CanResend holds a boolean as 1 or 0.
		parameters.add(new TableParameter().setFieldName("CanResend")
				.setFieldType(DB_INTEGER));

		parameters.add(new TableParameter().setFieldName("Nationality")
				.setFieldType(DB_TEXT));

		return parameters;
	}

}
