package com.melsatro.entities;

/**
 * Defaults are not selected and value -1 until set.
 */
public class OptionButtonTag 
{
	private Boolean _selected = false;  // si nació seleccionado
	private int _value = -1;            // algun valor numerico
	
	public void setSelected(Boolean bo) {
		_selected = bo;
	}
	public Boolean getSelected() {
		return _selected;
	}
	
	public void setValue(int va) {
		_value = va;
	}
	public int getValue() {
		return _value;
	}
}
