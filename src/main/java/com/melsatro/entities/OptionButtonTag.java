/*
 * Small tag object that pairs a selected flag, false by default, with an int value that stays -1
 * until set.
 */
package com.melsatro.entities;

public class OptionButtonTag 
{
	private Boolean _selected = false;  // si nació seleccionado
	private int _value = -1;            // algun valor numerico
	
	public void setSelected(Boolean selected) {
		_selected = selected;
	}
	public Boolean getSelected() {
		return _selected;
	}
	
	public void setValue(int value) {
		_value = value;
	}
	public int getValue() {
		return _value;
	}
}
