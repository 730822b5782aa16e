/*
 * Stand-in for org.ksoap2.serialization.SoapObject (ksoap2-android): a named element with ordered
 * properties. A property value is a String, a nested SoapObject, null (xsi:nil) or, on the request
 * side, any object whose toString is sent (byte[] as base64).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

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
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return values.size();
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	/** 按名称取值，没有该属性时抛出 RuntimeException（与 ksoap2 相同） */
	public Object getProperty(String name) {
		int i = names.indexOf(name);
		if (i < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return values.get(i);
	}

	public boolean hasProperty(String name) {
		return names.contains(name);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name == null ? "anyType" : name).append("{");
		for (int i = 0; i < values.size(); i++) {
			sb.append(names.get(i)).append("=").append(values.get(i)).append("; ");
		}
		return sb.append("}").toString();
	}
}
