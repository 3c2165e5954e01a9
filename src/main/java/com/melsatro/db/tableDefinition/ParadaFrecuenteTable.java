/*
 * Defines the ParadaFrecuente table: a text codigo as primary key, an integer lastSearch, and an
 * integer quantity, which is the only column declared non-null.
 */
package com.melsatro.db.tableDefinition;

import java.util.ArrayList;
import java.util.List;

public class ParadaFrecuenteTable extends BaseTable {
	
	public ParadaFrecuenteTable()
	{
		super("ParadaFrecuente");
	}
	@Override
	public List getParameters() {
		ArrayList parameters = new ArrayList();
		parameters.add(new TableParameter()
		.setFieldName("codigo")
		.setAllowNulls(true)
		.setFieldType(DB_TEXT)
		.setIsPrimaryKey(true));
		
		parameters.add(new TableParameter()
		.setFieldName("lastSearch")
		.setAllowNulls(true)
		.setFieldType(DB_INTEGER));
		
		parameters.add(new TableParameter()
		.setFieldName("quantity")
		.setAllowNulls(false)
		.setFieldType(DB_INTEGER));
		return parameters;
	}

}
