/*
 * Stand-in for org.ksoap2.serialization.PropertyInfo (ksoap2-android): name of one property.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	public String name;
}
