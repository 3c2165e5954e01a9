/*
 * Defines the Parada table: an integer id primary key, text columns for codigo, descripcion,
 * partido, provincia and pais, integer orden and lastSearch, and REAL coordinates. All columns
 * after id are marked nullable explicitly; id keeps the default.
 */
package com.melsatro.db.tableDefinition;

import java.util.ArrayList;
import java.util.List;

public class ParadaTable extends BaseTable {
	
	public ParadaTable()
	{
		super("Parada");
	}
	@Override
	public List getParameters() {
		ArrayList parameters = new ArrayList();
		// Unlike the Id keys of Trip and TripPerson, id is not flagged autoIncrement.
		parameters.add(new TableParameter()
		.setFieldName("id")
		.setIsPrimaryKey(true)
		.setFieldType(DB_INTEGER));
		
		parameters.add(new TableParameter()
		.setFieldName("codigo")
		.setAllowNulls(true)
		.setFieldType(DB_TEXT));

		parameters.add(new TableParameter()
		.setFieldName("descripcion")
		.setAllowNulls(true)
		.setFieldType(DB_TEXT));

		parameters.add(new TableParameter()
		.setFieldName("partido")
		.setAllowNulls(true)
		.setFieldType(DB_TEXT));
		
		parameters.add(new TableParameter()
		.setFieldName("provincia")
		.setAllowNulls(true)
		.setFieldType(DB_TEXT));

		parameters.add(new TableParameter()
		.setFieldName("pais")
		.setAllowNulls(true)
		.setFieldType(DB_TEXT));

		parameters.add(new TableParameter()
		.setFieldName("orden")
		.setAllowNulls(true)
		.setFieldType(DB_INTEGER));
		
		
		parameters.add(new TableParameter()
		.setFieldName("lastSearch")
		.setAllowNulls(true)
		.setFieldType(DB_INTEGER));
		
		
		// latitud and longitud are REAL columns, matching the double values the Parada coordinates
		// are read as.
		parameters.add(new TableParameter()
		.setFieldName("latitud")
		.setAllowNulls(true)
		.setFieldType(DB_REAL));
		
		parameters.add(new TableParameter()
		.setFieldName("longitud")
		.setAllowNulls(true)
		.setFieldType(DB_REAL));
		
		return parameters;
	}

}
