/*
 * Records a stop code together with the time of its last search and a search count.
 */
package com.melsatro.entities;

public class ParadaFrecuente
{
	private String codigo;
	private long lastSearch;
	private int quantity;
	
	public ParadaFrecuente() {}
	/**
	 * Starts the count at 1 for a first search. The no-arg constructor leaves it at 0 for the
	 * setters to fill.
	 */
	public ParadaFrecuente(String codigo, long lastSearch) {
		this.codigo = codigo;
		this.lastSearch = lastSearch;
		quantity = 1;
	}
	
	public String getCodigo() {
		return this.codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	
	public long getLastSearch() {
		return this.lastSearch;
	}
	public void setLastSearch(long lastSearch) {
		this.lastSearch = lastSearch;
	}
	
	public int getQuantity() {
		return this.quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
