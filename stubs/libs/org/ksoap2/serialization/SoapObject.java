/*
 * Stand-in for ksoap2's SoapObject: an element with its namespace and name and its named
 * properties in order. A property is a String (an element's text) or a SoapObject (an element
 * with children; an empty element is the empty object "anyType", printed "anyType{}").
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final ArrayList<String> property_names = new ArrayList<String>();
	private final ArrayList<Object> property_values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		property_names.add(name);
		property_values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return property_values.size();
	}

	public String getPropertyName(int index) {
		return property_names.get(index);
	}

	public Object getProperty(int index) {
		return property_values.get(index);
	}

	/**
	 * For example "getItemsCartResponse{return=00:Exitoso; }", or "anyType{}" when empty.
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (int i = 0; i < property_values.size(); i++) {
			text.append(property_names.get(i)).append('=').append(property_values.get(i)).append("; ");
		}
		return text.append('}').toString();
	}
}
