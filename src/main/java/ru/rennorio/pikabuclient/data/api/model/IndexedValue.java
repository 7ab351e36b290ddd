/*
 * Immutable pairing of an integer index with a string value.
 */
package ru.rennorio.pikabuclient.data.api.model;

public class IndexedValue {
	
	public final int index;
	public final String value;
	
	public IndexedValue(int index, String value) {
		super();
		this.index = index;
		this.value = value;
	}

}
